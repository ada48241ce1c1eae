// Stands in for androidx.tracing's Trace under its shrunk name (A0.a_2), which is served only from Google's Maven: opens and closes a trace section.
package A0;

import android.os.Trace;

public final class a_2 {
    private a_2() {}

    public static void c(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void f() {
        Trace.endSection();
    }
}

// Stands in for Google Play services' location API token (LocationServices.API), under the name the collector probes.
package location;

import com.google.android.gms.common.api.a_2;

public final class LongRangeOpsKt {
    public static final a_2 API = new a_2();

    private LongRangeOpsKt() {
    }
}

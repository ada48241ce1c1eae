// Stands in for Fresco's ImageRequest under its shrunk name (e4.b_2): an image request built from its builder.
package e4;

import android.net.Uri;

public class b_2 {
    private final Uri sourceUri;

    protected b_2(c_2 builder) {
        this.sourceUri = builder.getSourceUri();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

// Stands in for Fresco's ImageRequestBuilder under its shrunk name (e4.c_2): what React Native's image loader fills in before it builds a request.
package e4;

import android.net.Uri;

public class c_2 {
    private final Uri sourceUri;

    public c_2(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

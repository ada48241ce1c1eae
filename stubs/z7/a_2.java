// Stands in for Google Play services' WebImage (shrunk name z7.a_2): an image URL and its size.
package z7;

import android.net.Uri;

public final class a_2 {
    private final Uri url;
    private final int width;
    private final int height;

    public a_2(Uri url) {
        this(url, 0, 0);
    }

    public a_2(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri getUrl() {
        return url;
    }
}

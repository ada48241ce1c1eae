// Stands in for Fresco's ImageRequest: an image request built from its builder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri sourceUri;

    protected ImageRequest(ImageRequestBuilder builder) {
        this.sourceUri = builder.getSourceUri();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

// Stands in for Fresco's ImageRequestBuilder: what React Native's image loader fills in before it builds a request.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final Uri sourceUri;

    public ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

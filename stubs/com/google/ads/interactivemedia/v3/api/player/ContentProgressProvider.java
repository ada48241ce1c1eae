// Stand-in for the Google IMA SDK's ContentProgressProvider: where the content is.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}

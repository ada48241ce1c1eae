// Stands in for the Google Cast SDK's MediaMetadata: a media type, string and date fields by key,
// and images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;

    private final int mediaType;
    private final Map<String, Object> fields = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata() {
        this(MEDIA_TYPE_GENERIC);
    }

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putDate(String key, Calendar value) {
        fields.put(key, value);
    }

    /**
     * Stores any key, unlike the Cast SDK, which throws IllegalArgumentException when the key
     * names a predefined field that is not a string field.
     */
    public void putString(String key, String value) {
        fields.put(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public List<WebImage> getImages() {
        return images;
    }
}

// Stands in for the Google Cast SDK's MediaMetadata (shrunk name p7.h_2): a media type, string and
// date fields by key, and images. Y is putDate, b0 putString, E addImage.
package p7;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class h_2 {
    public static final int MEDIA_TYPE_GENERIC = 0;

    private final int mediaType;
    private final Map<String, Object> fields = new HashMap<>();
    private final List<z7.a_2> images = new ArrayList<>();

    public h_2() {
        this(MEDIA_TYPE_GENERIC);
    }

    public h_2(int mediaType) {
        this.mediaType = mediaType;
    }

    public void Y(String key, Calendar value) {
        fields.put(key, value);
    }

    public void b0(String key, String value) {
        fields.put(key, value);
    }

    public void E(z7.a_2 image) {
        images.add(image);
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public List<z7.a_2> getImages() {
        return images;
    }
}

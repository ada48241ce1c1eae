// Stands in for the Google Cast SDK's MediaTrack and its Builder: id, type, subtype, name, language
// and content id.
package com.google.android.gms.cast;

public final class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    private final long id;
    private final int type;
    private final String contentId;
    private final String language;
    private final String name;
    private final int subtype;

    private MediaTrack(long id, int type, String contentId, String language, String name, int subtype) {
        this.id = id;
        this.type = type;
        this.contentId = contentId;
        this.language = language;
        this.name = name;
        this.subtype = subtype;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getContentId() {
        return contentId;
    }

    public static final class Builder {
        private final long id;
        private final int type;
        private String contentId;
        private String language;
        private String name;
        private int subtype = SUBTYPE_NONE;

        public Builder(long id, int type) {
            this.id = id;
            this.type = type;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Any subtype is accepted here for any track type; the Cast SDK throws
         * IllegalArgumentException when a subtype other than none is set on a track that is not
         * text.
         */
        public Builder setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public MediaTrack build() {
            return new MediaTrack(id, type, contentId, language, name, subtype);
        }
    }
}

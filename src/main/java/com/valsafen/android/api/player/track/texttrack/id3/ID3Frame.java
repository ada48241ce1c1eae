/*
 * Models one ID3 frame as an abstract base that holds the frame id, with a nested static subclass
 * for each supported frame kind that holds that kind's fields. All fields are private and exposed
 * by getters only, so to callers a frame is read-only. A caller holding an ID3Frame checks which
 * subclass it is with instanceof, then casts to reach the kind's fields. Chapter and ChapterToc
 * hold lists of further frames, so frames can nest into a tree.
 */
package com.valsafen.android.api.player.track.texttrack.id3;

import java.util.List;

/**
 * One ID3 frame of a metadata cue; the "id" decides which kind it is.
 */
public abstract class ID3Frame {
    /**
     * Shared by every subclass through getId, since the field itself is private to the base.
     */
    private String id;

    public String getId() {
        return id;
    }

    public static class Comments extends ID3Frame {
        private String language;
        private String description;
        private String text;

        public String getLanguage() {
            return language;
        }

        public String getDescription() {
            return description;
        }

        public String getText() {
            return text;
        }
    }

    public static class GeneralEncapsulatedObject extends ID3Frame {
        private String mimeType;
        private String filename;
        private String description;
        /**
         * Frame payloads are held as String rather than as bytes, here and in several other
         * subclasses.
         */
        private String data;

        public String getMimeType() {
            return mimeType;
        }

        public String getFilename() {
            return filename;
        }

        public String getDescription() {
            return description;
        }

        public String getData() {
            return data;
        }
    }

    public static class AttachedPicture extends ID3Frame {
        private String mimeType;
        /**
         * Kept as a plain int, and no named values are defined for it here.
         */
        private int pictureType;
        private String description;
        private String data;

        public String getMimeType() {
            return mimeType;
        }

        public int getPictureType() {
            return pictureType;
        }

        public String getDescription() {
            return description;
        }

        public String getData() {
            return data;
        }
    }

    public static class Chapter extends ID3Frame {
        private String elementId;
        private double startTime;
        private double endTime;
        /**
         * Frames nested inside this chapter. Each element may itself be a Chapter or ChapterToc,
         * so walking them can recurse.
         */
        private List<ID3Frame> frames;

        public String getElementId() {
            return elementId;
        }

        public double getStartTime() {
            return startTime;
        }

        public double getEndTime() {
            return endTime;
        }

        public List<ID3Frame> getFrames() {
            return frames;
        }
    }

    public static class ChapterToc extends ID3Frame {
        private String elementId;
        private boolean topLevel;
        private boolean ordered;
        /**
         * Under the ID3 chapter frame rules, these name the elementId values of the chapters or
         * tables of contents that this entry lists, in order when isOrdered is true.
         */
        private List<String> childElementIds;
        private List<ID3Frame> frames;

        public String getElementId() {
            return elementId;
        }

        public boolean isTopLevel() {
            return topLevel;
        }

        public boolean isOrdered() {
            return ordered;
        }

        public List<String> getChildElementIds() {
            return childElementIds;
        }

        public List<ID3Frame> getFrames() {
            return frames;
        }
    }

    public static class Private extends ID3Frame {
        private String ownerIdentifier;
        private String data;

        public String getOwnerIdentifier() {
            return ownerIdentifier;
        }

        public String getData() {
            return data;
        }
    }

    public static class Text extends ID3Frame {
        private String description;
        private String value;

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Url extends ID3Frame {
        private String description;
        private String url;

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Yospace extends ID3Frame {
        private String text;

        public String getText() {
            return text;
        }
    }

    public static class Unknown extends ID3Frame {
        private String data;

        public String getData() {
            return data;
        }
    }
}

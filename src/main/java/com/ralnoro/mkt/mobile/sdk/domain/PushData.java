/*
 * Holds a parsed mobile message as public fields that a JSON mapper fills by name: the top-level
 * IDs and event names, a Content with text, graphic and styling, and the list of Actions. Nothing
 * here checks that any field is present.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

/** A mobile message (in-app or push notification), parsed from its JSON. */
public class PushData {

    public String template;
    public String creativeId;
    public String taskId;
    public String eventId;
    public String dismissEvent;
    public Content content;
    public Action[] actions;

    public static class Content {
        public String title;
        public String body;
        public String graphic;
        public Font bodyFont;
        public Background background;
        public Border graphicBorder;
    }

    public static class Font {
        public String color;
        public int size;
        public String style;
    }

    public static class Border {
        public boolean border;
        public String borderColor;
    }

    /**
     * Background extends Border, so a background carries the border flag and border colour as well
     * as its own colour.
     */
    public static class Background extends Border {
        public String color;
    }

    public static class Action {
        public String link;
        public String event;
    }
}

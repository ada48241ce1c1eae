/*
 * Adds cast-receiver fields to the free key-value metadata of a source. The constructor hands the
 * map to the parent and keeps the typed fields itself, and none of them change after construction.
 */
package com.valsafen.android.api.source.metadata;

import java.util.List;
import java.util.Map;

/**
 * Metadata of a source for the cast receiver: its media type, title, subtitle, release date
 * (yyyy-MM-dd) and images.
 */
public class ChromecastMetadataDescription extends MetadataDescription {
    private final ChromecastMetadataType type;
    private final String title;
    private final String subtitle;
    private final String releaseDate;
    private final List<ChromecastMetadataImage> images;

    public ChromecastMetadataDescription(Map<String, Object> data, ChromecastMetadataType type, String title,
                                         String subtitle, String releaseDate, List<ChromecastMetadataImage> images) {
        // The free map goes to the parent, which declares it nullable.
        super(data);
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.releaseDate = releaseDate;
        this.images = images;
    }

    public ChromecastMetadataType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returned as stored; nothing here checks the yyyy-MM-dd form.
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Returns the list as passed in, which may be null.
     */
    public List<ChromecastMetadataImage> getImages() {
        return images;
    }
}

/*
 * Holds what the player should play, assembled through the nested Builder, which takes the sources
 * in its constructor and optional text tracks, ads, poster and metadata through setters. The
 * constructor stores the builder's references as they are, so the builder and the result share
 * their lists rather than copying them.
 */
package com.valsafen.android.api.source;

import com.valsafen.android.api.source.addescription.AdDescription;
import com.valsafen.android.api.source.metadata.MetadataDescription;

import java.util.Arrays;
import java.util.List;

/**
 * What the player plays: its sources, side-loaded text tracks, ads, poster and metadata.
 */
public class SourceDescription {
    private final List<TypedSource> sources;
    private final List<TextTrackDescription> textTracks;
    private final List<AdDescription> ads;
    private final String poster;
    private final MetadataDescription metadata;

    protected SourceDescription(List<TypedSource> sources, List<TextTrackDescription> textTracks,
                                List<AdDescription> ads, String poster, MetadataDescription metadata) {
        this.sources = sources;
        this.textTracks = textTracks;
        this.ads = ads;
        this.poster = poster;
        this.metadata = metadata;
    }

    public List<TypedSource> getSources() {
        return sources;
    }

    public List<TextTrackDescription> getTextTracks() {
        return textTracks;
    }

    public List<AdDescription> getAds() {
        return ads;
    }

    public String getPoster() {
        return poster;
    }

    public MetadataDescription getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final List<TypedSource> sources;
        /**
         * Text tracks and ads default to empty lists, while poster and metadata stay null unless
         * set.
         */
        private List<TextTrackDescription> textTracks = Arrays.asList();
        private List<AdDescription> ads = Arrays.asList();
        private String poster;
        private MetadataDescription metadata;

        public Builder(TypedSource... sources) {
            // Arrays.asList wraps the varargs array in a fixed-size list, so adds or removes
            // through getSources throw UnsupportedOperationException. With no arguments the list
            // is empty.
            this.sources = Arrays.asList(sources);
        }

        public Builder textTracks(TextTrackDescription... textTracks) {
            // Calling this again replaces the earlier list rather than adding to it.
            this.textTracks = Arrays.asList(textTracks);
            return this;
        }

        public Builder ads(AdDescription... ads) {
            this.ads = Arrays.asList(ads);
            return this;
        }

        public Builder poster(String poster) {
            this.poster = poster;
            return this;
        }

        public Builder metadata(MetadataDescription metadata) {
            this.metadata = metadata;
            return this;
        }

        public SourceDescription build() {
            // Building twice from one builder yields descriptions that share the same list
            // objects.
            return new SourceDescription(sources, textTracks, ads, poster, metadata);
        }
    }
}

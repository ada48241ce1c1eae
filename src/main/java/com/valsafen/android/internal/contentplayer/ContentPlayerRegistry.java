/*
 * Holds the registered content player factories and picks one for a source. Each registration
 * ignores duplicates and then re-sorts the list with PriorityComparator, so both lookups scan
 * factories in ascending priority value. The CopyOnWriteArrayList lets a lookup iterate a snapshot
 * while factories are registered or removed concurrently.
 */
package com.valsafen.android.internal.contentplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.collection.CollectionUtils;
import com.valsafen.android.internal.player.ContentPlayerFactory;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.CollectionsKt;

public final class ContentPlayerRegistry {
    private final CopyOnWriteArrayList<ContentPlayerFactory> factories = new CopyOnWriteArrayList<>();

    public void register(final ContentPlayerFactory factory) {
        factories.addIfAbsent(factory);

        CollectionUtils.sortWithSafe(factories, new PriorityComparator<>());
    }

    public void unregister(final ContentPlayerFactory factory) {
        factories.remove(factory);
    }

    @Nullable
    public ContentPlayerFactory getSupportedFactory(@NonNull final SourceDescription source) {
        // Returns the first factory in priority order that accepts the source, or null if no
        // factory accepts it.
        for (ContentPlayerFactory factory: factories) {
            if (factory.canPlaySource(source)) {
                return factory;
            }
        }
        return null;
    }

    @NonNull
    public ContentPlayerFactory getDefaultFactory() {
        // First factory in priority order that is an fmp4 or media3 player
        ContentPlayerFactory contentPlayerFactory = null;
        for (ContentPlayerFactory factory : factories) {
            if (factory.getContentPlayerType() == ContentPlayerType.FMP4 ||
                    factory.getContentPlayerType() == ContentPlayerType.MEDIA3) {
                contentPlayerFactory = factory;
                break;
            }
        }

        // Otherwise fall back to the last registered factory
        return contentPlayerFactory != null? contentPlayerFactory : CollectionsKt.last(factories);
    }
}

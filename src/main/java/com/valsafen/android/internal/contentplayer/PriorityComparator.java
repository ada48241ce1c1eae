/*
 * Orders ContentPlayerFactory objects by their content player type's priority, in ascending order,
 * using Kotlin's compareValues. Both arguments must be factories, or the casts throw
 * ClassCastException.
 */
package com.valsafen.android.internal.contentplayer;

import com.valsafen.android.internal.player.ContentPlayerFactory;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator<T> implements Comparator {
    @Override
    public final int compare(final Object a, final Object b) {
        return ComparisonsKt.compareValues(((ContentPlayerFactory) a).getContentPlayerType().getPriority(), ((ContentPlayerFactory) b).getContentPlayerType().getPriority());
    }
}

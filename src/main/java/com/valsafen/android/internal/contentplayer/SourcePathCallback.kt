/*
 * Receives the result of the persistent-storage path lookup started by ProgressivePlayer.setSource
 * and carries on with loading. With a stored path, the first typed source is swapped for a copy
 * that points at that path, and it is loaded with needReapply true. With no path or a failed
 * lookup, the description is loaded unchanged with needReapply false.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.sourcecopy.SourceDescriptionCopier
import com.valsafen.android.internal.sourcecopy.TypedSourceCopier
import com.valsafen.android.internal.util.ResultCallback

internal class SourcePathCallback internal constructor(private val typedSource: TypedSource, private val newSource: SourceDescription, private val player: ProgressivePlayer, private val callback: ResultCallback<Void>?) : Callback<String?> {
    /**
     * A failed lookup is not reported; loading falls back to the original description.
     */
    override fun onError(errorCode: ErrorCode, errorDescription: String) {
        player.loadSource(newSource, false, callback)
    }

    override fun onSuccess(pathOrNull: String?) {
        if (pathOrNull != null) {
            val local = TypedSourceCopier.createCopyWithOtherSource(typedSource, pathOrNull)

            // connect the copy to the source description
            val newList = ArrayList<TypedSource>(newSource.sources.size)
            // Built in a new list, so the original description's sources stay unchanged and only
            // index 0 differs.
            newList.addAll(newSource.sources)
            newList[0] = local
            val newSources = newList.toList()
            // Copies the description this lookup was started for, even if another source was set
            // on the player meanwhile.
            val newDescription = SourceDescriptionCopier.createCopyWithOtherSources(newSource, newSources)
            player.loadSource(newDescription!!, true, callback)
        } else {
            player.loadSource(newSource, false, callback)
        }
    }
}

package com.valsafen.android.internal.omid

import com.valsafen.android.api.ads.OmidFriendlyObstruction

/**
 * An ad integration told of the friendly obstructions added to the player's Omid.
 */
interface OmidListener {
    fun onFriendlyObstructionAdded(omidFriendlyObstruction: OmidFriendlyObstruction)

    fun onFriendlyObstructionsRemoved()
}

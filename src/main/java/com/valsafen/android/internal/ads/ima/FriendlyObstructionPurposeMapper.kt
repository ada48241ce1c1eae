package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose

/**
 * The IMA purpose of the same name as the player's.
 */
object FriendlyObstructionPurposeMapper {
    fun map(purpose: OmidFriendlyObstructionPurpose): FriendlyObstructionPurpose = FriendlyObstructionPurpose.valueOf(purpose.name)
}

package com.valsafen.android.api.ads;

import android.view.View;

/**
 * A view over the player, such as its controls, that ad measurement is to ignore.
 */
public class OmidFriendlyObstruction {
    private final View view;
    private final OmidFriendlyObstructionPurpose purpose;
    private final String reasonString;

    public OmidFriendlyObstruction(View view, OmidFriendlyObstructionPurpose purpose, String reasonString) {
        this.view = view;
        this.purpose = purpose;
        this.reasonString = reasonString;
    }

    public View getView() {
        return view;
    }

    public OmidFriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getReasonString() {
        return reasonString;
    }
}

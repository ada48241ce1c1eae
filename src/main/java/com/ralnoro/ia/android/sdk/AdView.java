/*
 * Abstract ad base whose getView returns the ad itself as an Android View.
 */
package com.ralnoro.ia.android.sdk;

import android.content.Context;
import android.view.View;

public abstract class AdView extends AbstractAd {
    public AdView(Context context) {
        super(context);
    }
    public View getView() {
        return this;
    }
}

/*
 * Shows the view of the Interstitial registered for this activity, with a close button in the
 * top-right corner. Both the button and the back key route through Interstitial.close, and the
 * activity attaches itself to the interstitial before applying its orientation and close icon.
 */
package com.ralnoro.ia.android.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InterstitialActivity extends LaggingActivity {
    private Interstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = (Interstitial) getRegistered();
        RelativeLayout container = new RelativeLayout(this);
        container.addView(interstitial.view);
        ImageView closeButton = new ImageView(this);
        // Fifty dp converted to pixels, so a density of 2.0 gives a 100-pixel square button.
        int size = Math.round(50 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                interstitial.close();
            }
        });
        container.addView(closeButton, params);
        setContentView(container);
        // Must come before updateCloseIcon, which returns early while the interstitial has no
        // activity and then writes to the attached button.
        interstitial.attach(this, container, closeButton);
        setRequestedOrientation(interstitial.orientation);
        interstitial.updateCloseIcon();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself. close decides,
        // either through the listener or through the default dismiss.
        interstitial.close();
    }
}

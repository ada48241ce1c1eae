package com.ralnoro.ia.android.sdk;

/**
 * Activity that Interstitial.show starts, passing the registered interstitial's id.
 */
public abstract class InterstitialActivity extends LaggingActivity {
}

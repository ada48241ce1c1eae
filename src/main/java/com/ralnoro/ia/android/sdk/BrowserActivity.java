package com.ralnoro.ia.android.sdk;

/**
 * Activity that AdLauncher.start opens, passing the registered launcher's id.
 */
public abstract class BrowserActivity  extends LaggingActivity {
}

package com.valsafen.android.api.source.addescription;

/**
 * An ad to schedule with a source; each ad integration has its own kind.
 */
public class AdDescription {
}

// Stands in for the Google Cast SDK's OptionsProvider, the class an app names in its manifest.
package com.google.android.gms.cast.framework;

public interface OptionsProvider {
}

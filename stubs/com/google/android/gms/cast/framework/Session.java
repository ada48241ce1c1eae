// Stands in for the Google Cast SDK's Session: a connection to one receiver.
package com.google.android.gms.cast.framework;

public abstract class Session {
}

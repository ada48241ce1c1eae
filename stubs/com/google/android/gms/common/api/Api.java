// Stands in for Google Play services' Api type, the token that names a Play services API (here the location API's).
package com.google.android.gms.common.api;

public final class Api {
}

// Stands in for Google Play services' Api token type (shrunk name a_2), here the location API's token.
package com.google.android.gms.common.api;

public final class a_2 {
}

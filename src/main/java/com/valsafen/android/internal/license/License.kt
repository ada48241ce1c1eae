/*
 * Makes the license2 License class usable under this package's name as well.
 */
package com.valsafen.android.internal.license

typealias License = com.valsafen.android.internal.license2.License

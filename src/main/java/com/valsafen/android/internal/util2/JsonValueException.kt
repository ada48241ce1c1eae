/*
 * Carries the JSON key whose value failed conversion, plus an optional cause.
 */
package com.valsafen.android.internal.util2

class JsonValueException(val key: String, cause: Throwable? = null): Exception("Failed to convert JSON value with key $key", cause)

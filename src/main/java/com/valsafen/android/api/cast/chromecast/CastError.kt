package com.valsafen.android.api.cast.chromecast

/**
 * A casting failure: its code and a readable description.
 */
class CastError(val errorCode: ErrorCode, val description: String)

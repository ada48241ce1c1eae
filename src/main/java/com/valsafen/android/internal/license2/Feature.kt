package com.valsafen.android.internal.license2

/**
 * The parts of the player that a licence must cover on their own.
 */
enum class Feature

package com.valsafen.android.internal.playerintegration

import com.valsafen.android.api.Integration

/**
 * Orders integrations by type, in the order IntegrationType declares them. Two integrations of
 * different types never compare equal.
 */
internal val compareIntegrationByPriority: Comparator<Integration> = compareBy { it.type.ordinal }

/*
 * Marks a stream for AWS MediaTailor by fixing its integration to MEDIATAILOR. Only the URL and
 * type are set; the other settings are null.
 */
package com.valsafen.android.api.source.mediatailor;

import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.internal.source.SourceIntegration;

/**
 * A source played through AWS MediaTailor.
 */
public class MediaTailorSource extends TypedSource {
    public MediaTailorSource(String src, SourceType type) {
        super(src, type, null, null, null, null, SourceIntegration.MEDIATAILOR);
    }
}

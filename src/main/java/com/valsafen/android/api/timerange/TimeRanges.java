package com.valsafen.android.api.timerange;

/**
 * Time ranges in seconds, read by index.
 */
public interface TimeRanges {
    int getLength();

    double getStart(int index);

    double getEnd(int index);
}

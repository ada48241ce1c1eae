// Stand-in for the native core engine's time-range type: the ranges the core reports.
package com.valsafen.android.core.player;

public interface TimeRanges {
    int getLength();

    double getStart(int index);

    double getEnd(int index);
}

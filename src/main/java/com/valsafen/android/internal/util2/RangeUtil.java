package com.valsafen.android.internal.util2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.LongRange;

public final class RangeUtil {

    // Check that the range is in sorted order
    public static void checkSorted(List<LongRange> ranges) {
        // All pairs are compared before any check, so an ordering error is reported before any
        // range with getFirst() above getLast(). Equal getFirst() values count as sorted. Empty and one-element lists
        // pass.
        List<Boolean> rangesSortedByStart = new ArrayList<>();
        Iterator<LongRange> iter = ranges.iterator();
        if (iter.hasNext()) {
            LongRange previous = iter.next();
            while (iter.hasNext()) {
                LongRange next = iter.next();
                rangesSortedByStart.add(previous.getFirst() <= next.getFirst());
                previous = next;
            }
        }
        for (boolean sorted : rangesSortedByStart) {
            if (!sorted) {
                throw new IllegalArgumentException("Must be sorted by start.");
            }
        }
        for (LongRange range : ranges) {
            if (range.getFirst() > range.getLast()) {
                throw new IllegalArgumentException("Start must be less than or equal to end of same range.");
            }
        }
    }

    // check that each range is greater than any of the earlier ranges
    public static void checkNormalized(List<LongRange> ranges) {
        int i = 0;
        for (LongRange range : ranges) {
            LongRange rangeBefore = i > 0 ? ranges.get(i - 1) : null;
            // The check is strict: a range whose getFirst() equals the previous getLast() is rejected.
            // Comparing only with the previous range suffices because each range also has getFirst() <=
            // getLast().
            if (rangeBefore != null && range.getFirst() <= rangeBefore.getLast()) {
                throw new IllegalArgumentException("The start of a range must be greater than the end of all earlier ranges.");
            }
            if (range.getFirst() > range.getLast()) {
                throw new IllegalArgumentException("The start of a range must be less than or equal to the end of that same range.");
            }
            i++;
        }
    }

    /**
     * Input must be sorted by getFirst(). Lists with fewer than two elements are returned as the same
     * instance; otherwise a new list is built.
     */
    public static List<LongRange> mergeOverlapping(List<LongRange> sortedRanges) {
        if (sortedRanges.size() < 2) {
            return sortedRanges;
        }
        List<LongRange> merged = new ArrayList<>(sortedRanges.size());
        final var iter = sortedRanges.iterator();
        LongRange curr = iter.next();
        while (iter.hasNext()) {
            LongRange next = iter.next();
            // Ranges inside curr are dropped. With sorted input, a range that is not contained
            // ends past curr.getLast(), so joining extends curr.
            if (!contains(curr, next)) {
                // Adjacent ranges join too: getFirst(), getLast() pairs (0,5) and (6,9) become (0,9).
                if (next.getFirst() <= curr.getLast() + 1L) {
                    curr = new LongRange(curr.getFirst(), next.getLast());
                } else {
                    merged.add(curr);
                    curr = next;
                }
            }
        }
        merged.add(curr);
        return merged;
    }

    public static boolean contains(LongRange self, LongRange other) {
        return self.getFirst() <= other.getFirst() && other.getLast() <= self.getLast();
    }

    // Shift a range by an amount
    public static LongRange shift(LongRange range, long by) {
        // Example: (2,5) shifted by 10 gives (12,15).
        return new LongRange(range.getFirst() + by, range.getLast() + by);
    }

    // Merge the two sorted ranges, if equal elements then the range from the second list will be first.
    public static List<LongRange> merge(List<LongRange> seekable1, List<LongRange> seekable2) {
        // Both inputs must be sorted by getFirst(), then getLast(). Ties go to seekable2 because range1 is
        // taken only when strictly smaller. The result can hold overlapping ranges.
        int counter1 = 0;
        int counter2 = 0;
        List<LongRange> mergedRanges = new ArrayList<>(seekable1.size() + seekable2.size());
        while (counter1 < seekable1.size() && counter2 < seekable2.size()) {
            LongRange range1 = seekable1.get(counter1);
            LongRange range2 = seekable2.get(counter2);
            if (range1.getFirst() < range2.getFirst() || range1.getFirst() == range2.getFirst() && range1.getLast() < range2.getLast()) {
                mergedRanges.add(range1);
                counter1++;
            } else {
                mergedRanges.add(range2);
                counter2++;
            }
        }
        mergedRanges.addAll(seekable1.subList(counter1, seekable1.size()));
        mergedRanges.addAll(seekable2.subList(counter2, seekable2.size()));
        return mergedRanges;
    }

}

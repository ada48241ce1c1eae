package com.valsafen.android.internal.util2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ud.j_2;

public final class RangeUtil {

    // Check that the range is in sorted order
    public static void checkSorted(List<j_2> ranges) {
        // All pairs are compared before any check, so an ordering error is reported before any
        // range with b() above f(). Equal b() values count as sorted. Empty and one-element lists
        // pass.
        List<Boolean> rangesSortedByStart = new ArrayList<>();
        Iterator<j_2> iter = ranges.iterator();
        if (iter.hasNext()) {
            j_2 previous = iter.next();
            while (iter.hasNext()) {
                j_2 next = iter.next();
                rangesSortedByStart.add(previous.b() <= next.b());
                previous = next;
            }
        }
        for (boolean sorted : rangesSortedByStart) {
            if (!sorted) {
                throw new IllegalArgumentException("Must be sorted by start.");
            }
        }
        for (j_2 range : ranges) {
            if (range.b() > range.f()) {
                throw new IllegalArgumentException("Start must be less than or equal to end of same range.");
            }
        }
    }

    // check that each range is greater than any of the earlier ranges
    public static void checkNormalized(List<j_2> ranges) {
        int i = 0;
        for (j_2 range : ranges) {
            j_2 rangeBefore = i > 0 ? ranges.get(i - 1) : null;
            // The check is strict: a range whose b() equals the previous f() is rejected.
            // Comparing only with the previous range suffices because each range also has b() <=
            // f().
            if (rangeBefore != null && range.b() <= rangeBefore.f()) {
                throw new IllegalArgumentException("The start of a range must be greater than the end of all earlier ranges.");
            }
            if (range.b() > range.f()) {
                throw new IllegalArgumentException("The start of a range must be less than or equal to the end of that same range.");
            }
            i++;
        }
    }

    /**
     * Input must be sorted by b(). Lists with fewer than two elements are returned as the same
     * instance; otherwise a new list is built.
     */
    public static List<j_2> mergeOverlapping(List<j_2> sortedRanges) {
        if (sortedRanges.size() < 2) {
            return sortedRanges;
        }
        List<j_2> merged = new ArrayList<>(sortedRanges.size());
        final var iter = sortedRanges.iterator();
        j_2 curr = iter.next();
        while (iter.hasNext()) {
            j_2 next = iter.next();
            // Ranges inside curr are dropped. With sorted input, a range that is not contained
            // ends past curr.f(), so joining extends curr.
            if (!contains(curr, next)) {
                // Adjacent ranges join too: b(), f() pairs (0,5) and (6,9) become (0,9).
                if (next.b() <= curr.f() + 1L) {
                    curr = new j_2(curr.b(), next.f());
                } else {
                    merged.add(curr);
                    curr = next;
                }
            }
        }
        merged.add(curr);
        return merged;
    }

    public static boolean contains(j_2 self, j_2 other) {
        return self.b() <= other.b() && other.f() <= self.f();
    }

    // Shift a range by an amount
    public static j_2 shift(j_2 range, long by) {
        // Example: (2,5) shifted by 10 gives (12,15).
        return new j_2(range.b() + by, range.f() + by);
    }

    // Merge the two sorted ranges, if equal elements then the range from the second list will be first.
    public static List<j_2> merge(List<j_2> seekable1, List<j_2> seekable2) {
        // Both inputs must be sorted by b(), then f(). Ties go to seekable2 because range1 is
        // taken only when strictly smaller. The result can hold overlapping ranges.
        int counter1 = 0;
        int counter2 = 0;
        List<j_2> mergedRanges = new ArrayList<>(seekable1.size() + seekable2.size());
        while (counter1 < seekable1.size() && counter2 < seekable2.size()) {
            j_2 range1 = seekable1.get(counter1);
            j_2 range2 = seekable2.get(counter2);
            if (range1.b() < range2.b() || range1.b() == range2.b() && range1.f() < range2.f()) {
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

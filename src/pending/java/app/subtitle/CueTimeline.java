/*
 * Answers subtitle queries from a fixed list of timed cues. Each entry's start and end times are
 * kept for lookups by time. All the times also form one sorted array, which serves as the
 * event-time list.
 */
package app.subtitle;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import text.Cue;
import text.Subtitle;

@Deprecated
public final class CueTimeline implements Subtitle {
    public final List<CueEntry> cueEntries;
    // start and end time of every entry, interleaved in entry order
    public final long[] cueTimes;
    /**
     * All start and end times in ascending order, with duplicates kept; for example, entries [0,5)
     * and [3,8) give 0, 3, 5, 8.
     */
    public final long[] sortedCueTimes;

    public static int compareByStartTime(CueEntry begin, CueEntry end) {
        return Long.compare(begin.startTime, end.startTime);
    }

    public CueTimeline(List<CueEntry> list) {
        // Copied into an unmodifiable list, so later changes to the caller's list have no effect
        // here.
        this.cueEntries = Collections.unmodifiableList(new ArrayList(list));
        this.cueTimes = new long[(list.size() * 2)];
        for (int i = 0; i < list.size(); i++) {
            CueEntry cueEntry = list.get(i);
            int i2 = i * 2;
            this.cueTimes[i2] = cueEntry.startTime;
            this.cueTimes[i2 + 1] = cueEntry.endTime;
        }
        this.sortedCueTimes = Arrays.copyOf(this.cueTimes, this.cueTimes.length);
        Arrays.sort(this.sortedCueTimes);
    }

    @Override
    public List<Cue> getCues(long j) {
        List<Cue> arrayList = new ArrayList();
        List<CueEntry> arrayList2 = new ArrayList();
        for (int i = 0; i < this.cueEntries.size(); i++) {
            // Start is inclusive and end exclusive, so an entry from 0 to 5 is active at time 0
            // but not at time 5.
            if (this.cueTimes[i * 2] <= j && j < this.cueTimes[(i * 2) + 1]) {
                CueEntry cueEntry = this.cueEntries.get(i);
                Cue cue = cueEntry.cue;
                // -3.4028235E38f equals -Float.MAX_VALUE. Cues whose line has that value are held
                // back to be stacked below.
                if (cue.line == -3.4028235E38f) {
                    arrayList2.add(cueEntry);
                } else {
                    arrayList.add(cue);
                }
            }
        }
        Collections.sort(arrayList2, (first, second) -> compareByStartTime(first, second));
        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
            // Held-back cues are ordered by start time, with equal starts keeping list order, and
            // given lines -1, -2 and so on. For example, cues starting at 2 and 5 get lines -1 and
            // -2, and they come after the cues that kept their own line.
            arrayList.add(arrayList2.get(i2).cue.buildUpon().setLine(-1 - i2, 1).build());
        }
        return arrayList;
    }

    @Override
    public long getEventTime(int i) {
        // Together these two checks require 0 <= i < getEventTimeCount().
        Assertions.a(i >= 0);
        Assertions.a(i < this.sortedCueTimes.length);
        return this.sortedCueTimes[i];
    }

    @Override
    public int getEventTimeCount() {
        return this.sortedCueTimes.length;
    }

    @Override
    public int getNextEventTimeIndex(long j) {
        int a = Util.e(this.sortedCueTimes, j, false, false);
        // An index at or past the end of the array becomes -1.
        return a < this.sortedCueTimes.length ? a : -1;
    }
}

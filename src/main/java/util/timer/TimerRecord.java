/*
 * Times named code sections in nanoseconds: start(tag) stamps a begin time, and stop(tag) appends
 * the elapsed time to that tag's sample list. Each stop may report its sample through onElapsed.
 * Once a tag's list reaches roundSize samples, stop may report the mean through onAverage and then
 * clears the list, so rounds do not overlap. Subclasses decide where reports go. Tags are
 * independent, and all of them share the two plain HashMaps.
 */
package util.timer;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TimerRecord {

    public int roundSize;
    public boolean logEach;
    public boolean reportAverage;

    public HashMap<String, List<Long>> samples = new HashMap<>();

    public HashMap<String, Long> startTimes = new HashMap<>();

    public boolean enabled = true;

    public TimerRecord() {
        this(2000, true, true);
    }

    public TimerRecord(int roundSize, boolean logEach, boolean reportAverage) {
        this.roundSize = roundSize;
        this.logEach = logEach;
        this.reportAverage = reportAverage;
    }

    public void start(String tag) {
        if(!enabled){
            return;
        }
        long now = System.nanoTime();
        // Calling start twice before stop overwrites the earlier stamp.
        startTimes.put(tag, now);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void stop(String tag) {
        if(!enabled){
            return;
        }
        // The stamp is kept after stop, so repeated stop calls each measure from that same start.
        Long start = startTimes.get(tag);
        if (start == null) {
            Log.i("TimerRecord", String.format("call record() with tag %s first", tag));
            return;
        }

        long elapsed = System.nanoTime() - start;

        List<Long> list = samples.get(tag);
        if (list == null) {
            list = new ArrayList<>(roundSize);
            samples.put(tag, list);
        }

        list.add(elapsed);

        if (logEach) {
            onElapsed(tag, elapsed);
        }

        if (list.size() == roundSize) {
            // round recorded, and it's time to report average time
            if(reportAverage) {
                double sum = 0;
                for (Long l : list) {
                    sum += l;
                }

                // For example, with roundSize 4 and samples of 1, 2, 3 and 6 ms, the reported mean
                // is 3 ms.
                onAverage(tag, sum / roundSize, roundSize);
            }

            list.clear();
        }
    }

    public abstract void onElapsed(String tag, long elapsed);

    public abstract void onAverage(String tag, double averageSpeedInNanos, int round);
}

/*
 * TimerRecord that writes each sample and each round average to Android's info log in
 * milliseconds.
 */
package util.timer;

import android.util.Log;

public class LogTimerRecord extends TimerRecord {
    @Override
    public void onElapsed(String tag, long elapsed) {
        // elapsed is in nanoseconds, so the 1E-6 factor turns 2,500,000 ns into 2.5 ms.
        Log.i("TimerRecord", String.format("%s %f", tag, elapsed * 1E-6));
    }

    @Override
    public void onAverage(String tag, double averageSpeedInNanos, int round) {
        Log.i("TimerRecord", String.format("%s average time is %f ms in %d round", tag, averageSpeedInNanos * 1E-6, round));
    }
}

/*
 * Recurring step on a GifDrawable. It takes a delay from drawable.h.u(drawable.g), stores the due
 * time, uptime plus delay, in d, and reschedules itself after that delay while the drawable is
 * visible, c is set and m is not. A negative delay clears c and sets d to Long.MIN_VALUE, which
 * ends the rescheduling.
 */
package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class i_2 extends j_2 {

    public i_2(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public void b() {
        final GifDrawable drawable = this.b;
        final long delay = drawable.h.u(drawable.g);

        if (delay >= 0) {
            drawable.d = SystemClock.uptimeMillis() + delay;
            if (drawable.isVisible() && drawable.c) {
                if (!drawable.m) {
                    // Any queued copy is removed first, so only one run of this task stays
                    // pending.
                    drawable.b.remove(this);
                    drawable.q = drawable.b.schedule(this, delay, TimeUnit.MILLISECONDS);
                }
            }
            if (!drawable.i.isEmpty() && drawable.j() == drawable.h.l() - 1) {
                drawable.n.sendEmptyMessageAtTime(drawable.k(), drawable.d);
            }
        } else {
            drawable.d = Long.MIN_VALUE;
            drawable.c = false;
        }
        // Time 0 is already due, so the -1 message is handled next. hasMessages keeps a second one
        // from queuing.
        if (drawable.isVisible() && !drawable.n.hasMessages(-1)) {
            drawable.n.sendEmptyMessageAtTime(-1, 0);
        }
    }
}

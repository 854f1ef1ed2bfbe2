/*
 * Main-thread handler for one GifDrawable, held only weakly so queued messages do not keep it
 * alive. Messages that arrive after it is collected are ignored.
 */
package pl.droidsonroids.gif;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class f_2 extends Handler {
    public final WeakReference<GifDrawable> a;

    public f_2(GifDrawable gifDrawable) {
        // The main looper makes invalidateSelf and listener calls run on the UI thread, whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        a = new WeakReference<>(gifDrawable);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        final GifDrawable drawable = a.get();
        if (drawable == null) {
            return;
        }

        // -1 requests a redraw, any other value is passed on to the listeners
        if (msg.what == -1) {
            drawable.invalidateSelf();
        } else {
            for (a_2 listener : drawable.i) {
                listener.a(msg.what);
            }
        }
    }
}

package cn.galvivo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvivo.R;
import app.util2.AppContext;

public class ToastUtils2 {

    /**
     * Shows on the calling thread with no thread switch. The caller must be on a looper thread,
     * normally the main one.
     */
    public static void showToast(Context context, CharSequence text, boolean longToast) {
        showToastView(context, text, longToast);
    }

    /**
     * Uses the custom layout centred on screen, and a null context shows nothing. The view is
     * inflated without a parent, so layout params on the XML root are not applied.
     */
    public static void showToastView(final Context context, CharSequence text, boolean longToast) {
        if (context == null) return;
        Toast toast = createToast(context, text);
        toast.setDuration(longToast?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A toast with the custom layout showing text, not yet shown; the caller sets its gravity and
     * duration and shows it.
     */
    public static Toast createToast(Context context, CharSequence text) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.utils_layout_toast, null);
        if (contentView != null) {
            TextView tvToast = (TextView) contentView.findViewById(R.id.tv_toast);
            if (tvToast != null) {
                tvToast.setText(text);
            }
        }
        Toast toast = new Toast(context);
        toast.setView(contentView);
        return toast;
    }

    /**
     * 延迟100毫秒在主线程显示短Toast
     */
    public static void showShortDelayed(final CharSequence text) {
        // Always posts to the main looper, so it can be called from any thread. The application
        // context is read when the toast fires, 100 ms later.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
              new Runnable() {
                  @Override
                  public void run() {
                      ToastUtils2.showToast(AppContext.INSTANCE.getContext(), text, false);
                  }
              }
        , 100);
    }

    public static void showShort(final Context context, final CharSequence text) {
        // On the main thread the toast shows at once; otherwise it is posted to the app's main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastView(context, text, false);
        } else {
            AppContext.INSTANCE.getMainHandler().post(
                  new Runnable() {
                      @Override
                      public void run() {
                          ToastUtils2.showToast(context, text, false);
                      }
                  }
            );
        }
    }

    /** A short toast in the context; from any thread (showShort). */
    public static void show(Context context, CharSequence text) {
        showShort(context, text);
    }

    /**
     * A short toast in the application context; from any thread.
     */
    public static void show(CharSequence text) {
        showShortApp(text);
    }

    /** A short toast in the application context; from any thread. */
    public static void showShort(CharSequence text) {
        showShortApp(text);
    }

    /** ChatDetailView's name for a short toast in the application context. */
    public static void showGlobal(CharSequence text) {
        showShortApp(text);
    }

    public static void showShortApp(CharSequence text) {
        showShort(AppContext.INSTANCE.getContext(), text);
    }

    public static void showShortToast(CharSequence text) {
        showShortApp(text);
    }

    public static void showLong(final Context context, final CharSequence text) {
        // Same thread routing as showShort, but with the long duration.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastView(context, text, true);
        } else {
            AppContext.INSTANCE.getMainHandler().post(
                  new Runnable() {
                      @Override
                      public void run() {
                          ToastUtils2.showToast(context, text, true);
                      }
                  }
            );
        }
    }

    public static void showLongApp(CharSequence text) {
        showLong(AppContext.INSTANCE.getContext(), text);
    }

    /** A developer message: written to the log and shown as a short toast (callers use it in debug builds). */
    public static void log(CharSequence text) {
        android.util.Log.d("ToastUtils2", String.valueOf(text));
        show(text);
    }

    /** A short toast in the application context; from any thread. */
    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(Context context, CharSequence text) {
        showShort(context, text);
    }

    /** The server's (or the app's) message as a short toast; from any thread. */
    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showShortToast(Context context, CharSequence text) {
        showShort(context, text);
    }
}

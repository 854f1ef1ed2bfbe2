/*
 * Abstract progress dialog whose subclasses supply the layout and the progress update. The
 * constructor inflates that layout, centers the window, and looks up the progress and message
 * views. Back presses and outside touches go through a cancel callback and two cancel flags
 * instead of the default Dialog handling.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cn.galvivo.R;

public abstract class CustomProgressDialog extends BaseDialog {
    public boolean backCancelable = false;
    public boolean touchCancelable = false;
    public Context context;
    public CancelCallback cancelCallback;
    public View progressView;
    public TextView messageView;

    @Override
    public String getPageTitle() {
        return "进度条弹窗";
    }

    public CustomProgressDialog(Context context, String msg) {
        // This shorter constructor also turns off cancelling by the back key and by outside touch
        // on the base Dialog.
        this(context, R.style.CustomProgressDialog, msg);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public CustomProgressDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.context = context;
        // getLayoutId is called from this constructor, before subclass field initializers run, so
        // implementations should return a constant.
        setContentView(getLayoutId());
        getWindow().getAttributes().gravity = Gravity.CENTER;

        progressView = findViewById(R.id.progress_view);
        messageView = ((TextView) findViewById(R.id.id_tv_loadingmsg));
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    public abstract int getLayoutId();

    public abstract void setProgress2(int progress);

    public final boolean isTouchOutside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the dialog window, so a touch counts as outside only beyond
        // the decor bounds plus the touch slop. With slop 16 and width 300, x = 320 is outside but
        // x = 310 is not.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < (-slop)) || (y < (-slop))
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    public void setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
    }

    @Override
    public void onBackPressed() {
        // A callback takes precedence, and the dialog is not cancelled here; that is left to the
        // callback. With neither a callback nor backCancelable, back does nothing.
        if (cancelCallback != null) {
            this.cancelCallback.call();
        } else if (backCancelable) {
            this.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cancelling on an outside touch needs both flags. In every other case the event is
        // reported as unhandled.
        if (backCancelable && touchCancelable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isTouchOutside(event)) {
                    this.cancel();
                    return true;
                }
            }
        }

        return false;
    }

    public interface CancelCallback {
        void call(Object... args);
    }
}

/*
 * Adapts BaseDialogHelper for use from an Activity by fixing some of the base class's arguments.
 * The constructors pass a type (default 0) and a fixed -1 to the base. The tip, prepare and play
 * methods forward their values and fill the base's extra parameters with empty strings or zeros.
 * setMessageCallback wraps a three-action callback in the base's five-action DialogCallback.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;

public class ActivityDialogHelper extends BaseDialogHelper {

    public ActivityDialogHelper(Activity activity) {
        this(activity, 0);
    }

    public ActivityDialogHelper(Activity activity, int type) {
        super(activity, type, -1);
    }

    public void showTips(String title, String content, String confirm) {
        super.showTipsDialog(title, content, confirm, "", "");
    }

    public void prepareWith(int total, int progress, int downloaded) {
        super.prepare(total, progress, downloaded);
    }

    public void playWith(int total, int progress, int downloaded) {
        super.play(total, progress, downloaded);
    }

    public void playWithOptions(int total, int progress, int downloaded) {
        super.playWithValues(total, progress, downloaded, 0, 0);
    }

    public void setMessageCallback(final MessageCallback callback) {

        // A null callback returns before anything is registered, so setDialogCallback is never
        // called.
        if (callback == null) {
            return;
        }
        super.setDialogCallback(new DialogCallback() {
            // The fourth and fifth actions have no counterpart in MessageCallback and are dropped.
            @Override
            public void onFourthAction(int what, String data) {

            }

            @Override
            public void onFifthAction(int what, String data) {

            }

            // The first three actions pass what and data through unchanged.
            @Override
            public void onFirstAction(int what, String data) {
                callback.onFirstAction(what, data);
            }

            @Override
            public void onSecondAction(int what, String data) {
                callback.onSecondAction(what, data);
            }

            @Override
            public void onThirdAction(int what, String data) {
                callback.onThirdAction(what, data);
            }
        });
    }

    public interface MessageCallback {

        public void onFirstAction(int what, String data);

        public void onSecondAction(int what, String data);

        public void onThirdAction(int what, String data);
    }
}

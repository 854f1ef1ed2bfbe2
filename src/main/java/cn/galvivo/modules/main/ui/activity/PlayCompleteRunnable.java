package cn.galvivo.modules.main.ui.activity;

import android.view.View;
import android.view.WindowManager;

/** Run on VideoPlayWithCommentActivity_C's handler when the work has played to its end. */
class PlayCompleteRunnable implements Runnable {
    private final VideoPlayWithCommentActivity_C activity;

    PlayCompleteRunnable(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The finish view exists once a full-screen mode has been entered (initShareView).
        if (activity.fullscreenContainer.getVisibility() == View.VISIBLE) {
            activity.finishShareView.setVisibility(View.VISIBLE);
        }
    }
}

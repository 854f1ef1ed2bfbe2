/*
 * An animation listener that acts only at the end of the animation: it calls dismissNow on the
 * dialog given to its constructor, so the dialog stays on screen while the slide-out runs.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.view.animation.Animation;

/**
 * Closes LiveOptionDialog when its slide-out animation ends (LiveOptionDialog.dismiss only starts
 * the animation).
 */
class DialogDismissListener implements Animation.AnimationListener {
    private final LiveOptionDialog dialog;

    DialogDismissListener(LiveOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismissNow();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

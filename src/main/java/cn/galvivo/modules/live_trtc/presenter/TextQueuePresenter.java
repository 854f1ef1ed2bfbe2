/*
 * Holds a text view, a queue of pending messages and the current animator. onDestroy() empties the
 * queue and cancels any running animation.
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.TextView;

import app.base.mvp.BaseViewModel;

import java.util.LinkedList;
import java.util.Queue;

public class TextQueuePresenter extends BaseViewModel {

    public TextView textView;
    public Queue<String> messageQueue = new LinkedList<>();
    public ObjectAnimator animator;

    public TextQueuePresenter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onDestroy() {
        clearQueue();
    }

    /**
     * Sets the animator to null after cancelling, so a second call does nothing.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void clearQueue() {
        messageQueue.clear();
        cancelAnimation();
    }
}

/*
 * Shows the overlay that runs while a voice message is recorded. The constructor inflates the
 * layout into this view, gives the microphone image an animated background and keeps that
 * drawable. The start and stop methods then run or halt that one animation. startRecording resets
 * the hint to its non-cancel text before starting, so a cancel hint left over from an earlier
 * gesture is not shown.
 */
package cn.galvivo.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;

public class VoiceSendingView extends RelativeLayout {

    private AnimationDrawable voiceAnimation;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        // This lookup only works after the inflate above, which attaches the layout's children to
        // this view.
        ImageView microphoneView = (ImageView) findViewById(R.id.microphone);
        microphoneView.setBackgroundResource(R.drawable.animation_voice);
        // The cast succeeds only if the background resource inflates as an AnimationDrawable.
        voiceAnimation = (AnimationDrawable) microphoneView.getBackground();
    }

    public void startVoiceAnimation() {
        voiceAnimation.start();
    }

    public void stopVoiceAnimation() {
        voiceAnimation.stop();
    }

    // What the newer chat (ChatDetailView) calls while a voice message is recorded.
    public void startRecording() {
        setCancel(false);
        startVoiceAnimation();
    }

    public void stopRecording() {
        stopVoiceAnimation();
    }

    /** The hint under the microphone: release to cancel, or slide up to cancel. */
    public void setCancel(boolean cancel) {
        ((android.widget.TextView) findViewById(R.id.voice_hint)).setText(cancel ? R.string.chat_voice_release_cancel : R.string.chat_voice_slide_cancel);
    }

}

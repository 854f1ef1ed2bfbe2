/*
 * Kotlin Function1 callback that gets a flag saying whether the honor pieces were all removed.
 * When the flag is true, it records the header end time, signals load end, rewinds the player to
 * zero, and may restart the video. It returns null in place of Unit.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class HonorPieceRemoveListener implements Function1<Boolean, Unit> {
    private final HonorInfoCallback honorInfoCallback;

    public HonorPieceRemoveListener(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke(Boolean allRemoved) {
        // Only true acts; false leaves timing and playback untouched.
        if (allRemoved) {
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setHeadTimeEnd(System.currentTimeMillis());
            if (honorInfoCallback.videoClickListener.videoAdapter.pageCallback != null) {
                honorInfoCallback.videoClickListener.videoAdapter.pageCallback.onLoadEnd();
            }
            // The player and its media interface are both checked before seeking, and the seek is
            // skipped when the position is already 0.
            if (honorInfoCallback.videoClickListener.videoHolder.videoPlayer != null && honorInfoCallback.videoClickListener.videoHolder.videoPlayer.mediaInterface != null) {
                if (honorInfoCallback.videoClickListener.videoHolder.videoPlayer.getCurrentPosition() != 0)
                    honorInfoCallback.videoClickListener.videoHolder.videoPlayer.mediaInterface.seekTo(0);
            }
            if (honorInfoCallback.videoClickListener.videoAdapter.bindingActive) {
                // Playback restarts only while the adapter binding is active and the timing info's
                // notReset flag is set; the start button is then made INVISIBLE, so it keeps its
                // layout space.
                if (honorInfoCallback.videoClickListener.timeInfo.isNotReset()) {
                    honorInfoCallback.videoClickListener.videoHolder.videoPlayer.startVideo();
                    honorInfoCallback.videoClickListener.videoHolder.videoPlayer.startButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        return null;
    }
}

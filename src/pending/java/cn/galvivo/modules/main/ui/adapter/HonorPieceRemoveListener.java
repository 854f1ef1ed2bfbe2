package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

import result.CallbackResult;

/**
 * Callback run by a header honor view once its pieces are removed; it resets head timing and
 * resumes the player.
 */
public class HonorPieceRemoveListener implements Function1<Boolean, CallbackResult> {
    private final HonorInfoCallback honorInfoCallback;

    public HonorPieceRemoveListener(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public CallbackResult invoke(Boolean allRemoved) {
        // Unboxing a null Boolean here throws, so the caller must always pass a value.
        if (allRemoved) {
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setHeadTimeEnd(System.currentTimeMillis());
            if (UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter) != null) {
                UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter).onHeaderHonorRemoved();
            }
            // The player and its media interface can both be absent; seeking only when not already
            // at 0 avoids a redundant seek.
            if (UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder) != null && UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder).mediaInterface != null) {
                if (UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder).getCurrentPosition() != 0)
                    UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder).mediaInterface.seekTo(0);
            }
            if (UserVideoAdapter.isBindingActive(honorInfoCallback.videoClickListener.adapter)) {
                // Playback restarts only while binding is active and the time info was not reset,
                // so a replay or reset in between leaves the player stopped.
                if (honorInfoCallback.videoClickListener.timeInfo.isNotReset()) {
                    UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder).startVideo();
                    UserVideoAdapter.MediaHolder.getVideoPlayer(honorInfoCallback.videoClickListener.holder).startButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        return null;
    }
}

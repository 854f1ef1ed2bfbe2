/*
 * Reacts to removal of the header honor piece by stamping the header end time, notifying the
 * adapter's callback, seeking the player back to 0 and, when allowed, starting the main video.
 * Each instance is built for one parent kind, either a VideoHonorPieceCallback or a
 * HonorInfoCallback. The other field stays null, and invoke picks the path from whichever is set.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

/**
 * Runs when the header honor piece reports removal; only a true argument acts. Always returns
 * null, so the Unit result carries nothing.
 */
public class HonorRemoveCallback implements Function1<Boolean, Unit> {
    /**
     * Null when this instance is built from a HonorInfoCallback.
     */
    public final VideoHonorPieceCallback parent;
    public final HonorInfoCallback infoCallback;

    public HonorRemoveCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.infoCallback = null;
    }

    public HonorRemoveCallback(HonorInfoCallback parent) {
        this.parent = null;
        this.infoCallback = parent;
    }


    @Override
    public Unit invoke(Boolean aBoolean) {
        // A non-null infoCallback means the feed path; parent is null in that case.
        if (infoCallback != null) {
            return invokeFeed(aBoolean);
        }
        if (aBoolean) {
            parent.listener.honorInfo.setHeadTimeEnd(System.currentTimeMillis());
            // onLoadStart tells the reset callback that the header has ended, once per removal.
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onLoadStart();
            // Both player and mediaInterface must be non-null before seeking, and the seek is
            // skipped when the position is already 0.
            if (parent.listener.holder.player != null && parent.listener.holder.player.mediaInterface != null) {
                if (parent.listener.holder.player.getCurrentPosition() != 0){
                    parent.listener.holder.player.mediaInterface.seekTo(0);
                }
            }
            // Playback resumes only if the adapter's exposureReady flag is set and the info has
            // not been reset. Otherwise the player stays at 0 until something else starts it.
            // Clearing videoComplete keeps an earlier finished state from carrying over.
            if (parent.listener.adapter.exposureReady && parent.listener.honorInfo.isNotReset()) {
                parent.listener.holder.player.startVideo();
                parent.listener.holder.player.startButton.setVisibility(View.INVISIBLE);
                parent.listener.honorInfo.setVideoComplete(false);
            }
        }
        return null;
    }

    private Unit invokeFeed(Boolean aBoolean) {
        if (aBoolean) {
            infoCallback.listener.info.setHeadTimeEnd(System.currentTimeMillis());

            // Here onLoadEnd is called when the header goes away, while HonorShowCallback's feed
            // path calls onLoadStart when the header shows, so the pair brackets the header.
            if (infoCallback.listener.adapter.dataCallback != null) {
                infoCallback.listener.adapter.dataCallback.onLoadEnd();
            }
            // 在显示完家喻户晓后，需要将视频重置到0
            if (infoCallback.listener.holder.player != null && infoCallback.listener.holder.player.mediaInterface != null && infoCallback.listener.holder.player.getCurrentPosition() != 0) {
                infoCallback.listener.holder.player.mediaInterface.seekTo(0);
            }
            // Same gate as the other path, but keyed on playClicked, which
            // MediaClickListener.onClick sets to true before any playback starts.
            if (infoCallback.listener.adapter.playClicked && infoCallback.listener.info.isNotReset()) {
                infoCallback.listener.holder.player.startVideo();
                infoCallback.listener.holder.player.startButton.setVisibility(View.INVISIBLE);
                infoCallback.listener.info.setVideoComplete(false);
            }
        }
        return null;
    }
}

/*
 * Handles an honor piece chosen for a video row. It stores the piece on the listener's honor info,
 * updates honor times and hides the cover, label, count and icon overlays. It then builds a
 * CustomHonorView for the header and one for the tail, each wired with callbacks that point back
 * here. All state is reached through the shared VideoClickListener.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import feed.callback.HonorPieceCallback;
import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

public class VideoHonorPieceCallback implements HonorPieceCallback {
    /**
     * Holds the adapter, holder, media item and honor info that every step below reads and
     * changes.
     */
    public final VideoClickListener listener;

    public VideoHonorPieceCallback(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPieceSelected(HonorPieceInfo info) {
        listener.honorInfo.setInfo(info);
        // Called before any honor view is built, and called again after playback starts when there
        // is no header.
        listener.adapter.updateHonorTimes(listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
        listener.holder.videoLabel.setVisibility(View.GONE);
        listener.holder.playCountText.setVisibility(View.GONE);
        listener.holder.coverImage.setVisibility(View.GONE);
        listener.holder.detailIcon.setVisibility(View.GONE);
        listener.holder.fullscreenIcon.setVisibility(View.GONE);
        if (info != null) {
            if (info.getHeader() != null) {
                CustomHonorView mHonorView = new CustomHonorView(listener.adapter.context);
                // The header view is attached to the player and its container, and its play
                // callback is bound to the same pair.
                mHonorView.postAttachHonorPiece(info.getHeader(), listener.holder.player, listener.holder.playerContainer);
                mHonorView.bindPlayCallback(info.getHeader(), listener.holder.player, listener.holder.playerContainer);
                mHonorView.setHonorPieceRemoveListener(new HonorRemoveCallback(this));
                mHonorView.setShowHonorCallBack(new HonorShowCallback(this));
                mHonorView.setReplayCallBack(new HonorReplayCallback(this));
            }
            if (info.getTail() != null) {
                CustomHonorView mHonorEndView = new CustomHonorView(listener.adapter.context);
                // The tail view uses a finish callback rather than a play callback; its replay
                // hook is TailReplayCallback.
                mHonorEndView.bindFinishCallback(info.getTail(), listener.holder.player, listener.holder.playerContainer);
                mHonorEndView.setHonorPieceRemoveListener(new TailRemoveCallback(this));
                mHonorEndView.setShowHonorCallBack(new TailShowCallback(this));
                mHonorEndView.setReplayCallBack(new TailReplayCallback(this));
            }
            // Only when there is no header does this method start playback itself, by clicking the
            // player's start button.
            if (info.getHeader() == null) {
                listener.holder.player.startButton.performClick();
                listener.adapter.updateHonorTimes(listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
            }
        } else {
            // A null piece is handled like a piece with no header: playback starts at once and
            // honor times update again.
            listener.holder.player.startButton.performClick();
            listener.adapter.updateHonorTimes(listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
        }
    }
}

package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import callback.HonorPieceCallback;
import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

/**
 * Receives the loaded honor piece for the item the user clicked. It binds the header and tail
 * views and wires their show, remove and replay callbacks back to this listener's shared
 * HonorTimeInfo.
 */
public class VideoHonorPieceCallback implements HonorPieceCallback {
    public final VideoClickListener listener;

    public VideoHonorPieceCallback(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPieceSelected(HonorPieceInfo info) {
        listener.honorInfo.setInfo(info);
        // Times are applied right after the info is stored. When there is no header they are
        // applied again after the player starts.
        UserDynamicAdapter.applyHonorTimes(listener.adapter, listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
        // The overlay widgets are hidden before any honor view is attached.
        MediaHolder.getUnusedTitle(listener.holder).setVisibility(View.GONE);
        MediaHolder.getPlayCountText(listener.holder).setVisibility(View.GONE);
        MediaHolder.getPlayIcon(listener.holder).setVisibility(View.GONE);
        MediaHolder.getDetailIcon(listener.holder).setVisibility(View.GONE);
        MediaHolder.getFullscreenIcon(listener.holder).setVisibility(View.GONE);
        if (info != null) {
            if (info.getHeader() != null) {
                CustomHonorView mHonorView = new CustomHonorView(UserDynamicAdapter.getContext(listener.adapter));
                mHonorView.postAttachHonorPiece(info.getHeader(), MediaHolder.getPlayer(listener.holder), MediaHolder.getPlayerContainer(listener.holder));
                mHonorView.bindPlayCallback(info.getHeader(), MediaHolder.getPlayer(listener.holder), MediaHolder.getPlayerContainer(listener.holder));
                mHonorView.setHonorPieceRemoveListener(new HonorRemoveCallback(this));
                mHonorView.setShowHonorCallBack(new HonorShowCallback(this));
                mHonorView.setReplayCallBack(new HonorReplayCallback(this));
            }
            if (info.getTail() != null) {
                CustomHonorView mHonorEndView = new CustomHonorView(UserDynamicAdapter.getContext(listener.adapter));
                mHonorEndView.bindFinishCallback(info.getTail(), MediaHolder.getPlayer(listener.holder), MediaHolder.getPlayerContainer(listener.holder));
                mHonorEndView.setHonorPieceRemoveListener(new TailRemoveCallback(this));
                mHonorEndView.setShowHonorCallBack(new TailShowCallback(this));
                mHonorEndView.setReplayCallBack(new TailReplayCallback(this));
            }
            // With no header piece, nothing else starts playback, so the start button is clicked
            // here. A tail alone does not start the video.
            if (info.getHeader() == null) {
                MediaHolder.getPlayer(listener.holder).startButton.performClick();
                UserDynamicAdapter.applyHonorTimes(listener.adapter, listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
            }
        } else {
            MediaHolder.getPlayer(listener.holder).startButton.performClick();
            UserDynamicAdapter.applyHonorTimes(listener.adapter, listener.honorInfo, listener.mediaVideo, listener.holder, 1, false);
        }
    }
}

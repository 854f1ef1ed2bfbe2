package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

/**
 * Receives the honor pieces requested by a click, attaches header and tail views, and reports
 * watch time.
 */
public class HonorInfoCallback implements HonorPieceCallback {

    public final VideoClickListener videoClickListener;

    public HonorInfoCallback(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }


    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo pieceInfo) {
        // Stored even when null so later callbacks see the current piece info.
        videoClickListener.timeInfo.setInfo(pieceInfo);
        // The cover overlays are hidden before any honor view or playback begins.
        UserVideoAdapter.MediaHolder.getBannerLayout(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getPlayCountText(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getCardImage(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getPlayOverlay(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getFullscreenIcon(videoClickListener.holder).setVisibility(View.GONE);

        if (pieceInfo != null) {
            if (pieceInfo.getHeader() != null) {
                // Head start time is set before the report so the report includes it.
                videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
                UserVideoAdapter.reportWatchTimeFrom(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
                CustomHonorView honorView = new CustomHonorView(UserVideoAdapter.getContextOf(videoClickListener.adapter));
                // The header piece is attached and bound to play callbacks on the same player and
                // container.
                honorView.postAttachHonorPiece(pieceInfo.getHeader(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
                honorView.bindPlayCallback(pieceInfo.getHeader(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
                honorView.setHonorPieceRemoveListener(new HonorPieceRemoveListener(this));
                honorView.setShowHonorCallBack(new ShowHonorCallBack(this));
                honorView.setReplayCallBack(new ReplayCallBack(this));
            }

            // Header and tail are independent, so both may be attached for one video.
            if (pieceInfo.getTail() != null) {
                CustomHonorView honorView = new CustomHonorView(UserVideoAdapter.getContextOf(videoClickListener.adapter));
                honorView.bindFinishCallback(pieceInfo.getTail(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
                honorView.setHonorPieceRemoveListener(new TailHonorRemoveListener(this));
                honorView.setShowHonorCallBack(new ShowTailHonorCallBack(this));
                honorView.setReplayCallBack(new TailReplayCallBack(this));
            }

            // With no header, playback starts at once; with a header, the header's callbacks start
            // it.
            if (pieceInfo.getHeader() == null) {
                UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder).startButton.performClick();
                UserVideoAdapter.reportWatchTimeFrom(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
            }

        } else {
            // A null result still plays the video and reports, so a failed lookup never leaves the
            // cover blank.
            UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder).startButton.performClick();
            UserVideoAdapter.reportWatchTimeFrom(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
        }
    }
}

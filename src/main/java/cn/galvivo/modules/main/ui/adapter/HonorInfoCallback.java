/*
 * Sets up playback around the honor piece (header and tail) chosen for a clicked item, in one of
 * two modes fixed by the constructor: exactly one of listener and videoClickListener is non-null.
 * In feed mode it hides the holder's cover views and stores the piece in the shared HonorTimeInfo.
 * When a header exists, it stamps the header start time, reports once and attaches a
 * CustomHonorView to the player. That view's remove, show and replay events go to
 * HonorRemoveCallback, HonorShowCallback and HonorReplayCallback, built with this instance. A tail
 * view is wired to TailRemoveCallback and TailShowCallback in the same way. Those callbacks reach
 * the same info, adapter and holder through listener. With no header, playback starts at once by
 * clicking the player's start button; the video mode mirrors all of this with the
 * VideoClickListener's holder and reportWatchTime.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

public class HonorInfoCallback implements HonorPieceCallback {
    /**
     * Set only by the MediaClickListener constructor and null in video mode; the header and tail
     * callbacks read its info, adapter, holder and target through infoCallback.listener.
     */
    public final MediaClickListener listener;

    /**
     * A non-null value selects the video path; the MediaClickListener constructor leaves it null.
     */
    public final VideoClickListener videoClickListener;

    public HonorInfoCallback(MediaClickListener event) {
        this.listener = event;
        this.videoClickListener = null;
    }

    public HonorInfoCallback(VideoClickListener videoClickListener) {
        this.listener = null;
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honorPieceInfo) {
        // Checked first because listener is null in this mode, so the feed code below would
        // dereference null.
        if (videoClickListener != null) {
            onVideoPieceSelected(honorPieceInfo);
            return;
        }
        // Runs before any branch, so the shared info receives the piece even when it is null.
        listener.info.setInfo(honorPieceInfo);
        listener.adapter.pageVisible = true;
        // These four views are hidden in every case, including a null piece, before the header
        // view or the player takes the slot.
        listener.holder.tagText.setVisibility(View.GONE);
        listener.holder.videoThumb.setVisibility(View.GONE);
        listener.holder.imageLeft.setVisibility(View.GONE);
        listener.holder.imageRight.setVisibility(View.GONE);

        if (honorPieceInfo != null) {
            if (honorPieceInfo.getHeader() != null) {// 片头不空
                // The start time is stamped before the report, so the info passed to
                // reportPlayDuration already carries it.
                listener.info.setHeadTimeStart(System.currentTimeMillis());
                listener.adapter.reportPlayDuration(listener.info, listener.target, listener.holder, 1, false);
                // The header view is placed over holder.player inside holder.frameLayout, and its
                // events come back to callbacks that hold this instance.
                final CustomHonorView honorView = new CustomHonorView(listener.adapter.context);
                honorView.postAttachHonorPiece(honorPieceInfo.getHeader(), listener.holder.player, listener.holder.frameLayout);
                honorView.bindPlayCallback(honorPieceInfo.getHeader(), listener.holder.player, listener.holder.frameLayout);
                honorView.setHonorPieceRemoveListener(new HonorRemoveCallback(HonorInfoCallback.this));
                honorView.setShowHonorCallBack(new HonorShowCallback(HonorInfoCallback.this));
                honorView.setReplayCallBack(new HonorReplayCallback(HonorInfoCallback.this));
            }
            if (honorPieceInfo.getTail() != null) {
                // The tail view only binds a finish callback on the player and gets remove and
                // show listeners; no replay callback is set on this path.
                CustomHonorView tailView = new CustomHonorView(listener.adapter.context);
                tailView.bindFinishCallback(honorPieceInfo.getTail(), listener.holder.player, listener.holder.frameLayout);
                tailView.setHonorPieceRemoveListener(new TailRemoveCallback(HonorInfoCallback.this));
                tailView.setShowHonorCallBack(new TailShowCallback(HonorInfoCallback.this));
            }
            // With a header, this method never clicks start; HonorRemoveCallback starts the video
            // after the header is removed, and only when playClicked is true and info.isNotReset()
            // holds. Without a header, nothing else starts it, so it is started here.
            if (honorPieceInfo.getHeader() == null) {
                listener.holder.player.startButton.performClick();
                listener.adapter.reportPlayDuration(listener.info, listener.target, listener.holder, 1, false);
            }
        } else {
            // A null piece is handled like the no-header case: one start click and one report.
            listener.holder.player.startButton.performClick();
            listener.adapter.reportPlayDuration(listener.info, listener.target, listener.holder, 1, false);
        }
    }

    /**
     * Video-mode counterpart of the feed path, using timeInfo, videoHolder and videoAdapter; it
     * relies on videoClickListener being non-null, which onPieceSelected checks.
     */
    private void onVideoPieceSelected(@Nullable HonorPieceInfo pieceInfo) {
        videoClickListener.timeInfo.setInfo(pieceInfo);
        videoClickListener.videoHolder.bannerContainer.setVisibility(View.GONE);
        videoClickListener.videoHolder.playCountText.setVisibility(View.GONE);
        videoClickListener.videoHolder.cardImage.setVisibility(View.GONE);
        videoClickListener.videoHolder.playOverlay.setVisibility(View.GONE);
        videoClickListener.videoHolder.coverImage.setVisibility(View.GONE);

        if (pieceInfo != null) {
            if (pieceInfo.getHeader() != null) {
                videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
                videoClickListener.videoAdapter.reportWatchTime(videoClickListener.timeInfo, videoClickListener.video, videoClickListener.videoHolder, 1, false);
                CustomHonorView honorView = new CustomHonorView(videoClickListener.videoAdapter.context);
                honorView.postAttachHonorPiece(pieceInfo.getHeader(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
                honorView.bindPlayCallback(pieceInfo.getHeader(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
                // This path wires a different set of listener classes than the feed path, each
                // given this instance.
                honorView.setHonorPieceRemoveListener(new HonorPieceRemoveListener(this));
                honorView.setShowHonorCallBack(new ShowHonorCallBack(this));
                honorView.setReplayCallBack(new ReplayCallBack(this));
            }

            if (pieceInfo.getTail() != null) {
                CustomHonorView honorView = new CustomHonorView(videoClickListener.videoAdapter.context);
                honorView.bindFinishCallback(pieceInfo.getTail(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
                honorView.setHonorPieceRemoveListener(new TailHonorRemoveListener(this));
                honorView.setShowHonorCallBack(new ShowTailHonorCallBack(this));
                // Here the tail view also gets a replay callback, which the feed path does not
                // set.
                honorView.setReplayCallBack(new TailReplayCallback(this));
            }

            if (pieceInfo.getHeader() == null) {
                videoClickListener.videoHolder.videoPlayer.startButton.performClick();
                videoClickListener.videoAdapter.reportWatchTime(videoClickListener.timeInfo, videoClickListener.video, videoClickListener.videoHolder, 1, false);
            }

        } else {
            videoClickListener.videoHolder.videoPlayer.startButton.performClick();
            videoClickListener.videoAdapter.reportWatchTime(videoClickListener.timeInfo, videoClickListener.video, videoClickListener.videoHolder, 1, false);
        }
    }
}

/*
 * Receives honor piece data for a fresh play started by VideoClickListener and sets up the player
 * around it. It stores the pieces on the shared HonorTimeInfo and hides the card overlays. For
 * each piece present, it creates a CustomHonorView bound to the main player and its parent layout
 * and registers that view's remove, show and replay callbacks; each callback reaches the same
 * adapter, holder and time info through videoClickListener. Play time is reported with type 1
 * exactly once per call: either when the header starts, or when the main video is started
 * directly.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

public class HonorPieceCallback implements callback.HonorPieceCallback {
    /**
     * Package-visible so that the header and tail callbacks can reach the tapped card's adapter,
     * holder, video and time info.
     */
    final VideoClickListener videoClickListener;

    public HonorPieceCallback(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honor_pieces) {
        // Stored even when null, replacing any pieces set earlier.
        videoClickListener.timeInfo.setInfo(honor_pieces);
        QuanAdapterV5.setAutoPlayEnabled(videoClickListener.adapter, true);
        QuanAdapterV5.MediaHolder.getCoverView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTimeView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTitleView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getBottomView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTopView(videoClickListener.holder).setVisibility(View.GONE);
        if (honor_pieces != null) {
            if (honor_pieces.getHeader() != null) {
                // The header start time is stamped before the report call, so the report already
                // sees it.
                videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
                QuanAdapterV5.reportPlayTime(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
                CustomHonorView honorHeader = new CustomHonorView(QuanAdapterV5.getContext6(videoClickListener.adapter));
                honorHeader.postAttachHonorPiece(
                        honor_pieces.getHeader(),
                        QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder),
                        QuanAdapterV5.MediaHolder.getParentLayout(videoClickListener.holder));

                honorHeader.bindPlayCallback(
                        honor_pieces.getHeader(),
                        QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder),
                        QuanAdapterV5.MediaHolder.getParentLayout(videoClickListener.holder)
                );
                // Remove, show and replay callbacks are attached only to the header and tail views
                // created here.
                honorHeader.setHonorPieceRemoveListener(new HonorHeaderRemoveCallback(this));
                honorHeader.setShowHonorCallBack(new HonorHeaderShowCallback(this));
                honorHeader.setReplayCallBack(new HonorHeaderReplayCallback(this));
            }
            if (honor_pieces.getTail() != null) {
                CustomHonorView honorTail = new CustomHonorView(QuanAdapterV5.getContext6(videoClickListener.adapter));
                honorTail.bindFinishCallback(honor_pieces.getTail(), QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder),
                        QuanAdapterV5.MediaHolder.getParentLayout(videoClickListener.holder));
                honorTail.setHonorPieceRemoveListener(new HonorTailRemoveCallback(this));
                honorTail.setShowHonorCallBack(new HonorTailShowCallback(this));
                honorTail.setReplayCallBack(new HonorTailReplayCallback(this));
            }
            //没有头部片花
            if (honor_pieces.getHeader() == null) {
                // With only a tail piece, the main video is started here, because no header will
                // play first.
                QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder).startButton.performClick();
                QuanAdapterV5.reportPlayTime(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
            }
        } else { //没有片花信息
            QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder).startButton.performClick();
            QuanAdapterV5.reportPlayTime(videoClickListener.adapter, videoClickListener.timeInfo, videoClickListener.video, videoClickListener.holder, 1, false);
        }
    }
}

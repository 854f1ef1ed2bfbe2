/*
 * Handles honor piece data when the player was not in state 0, which is VideoClickListener's other
 * branch. It hides the same overlays and attaches header and tail views to the player. Unlike
 * HonorPieceCallback, it stores nothing on HonorTimeInfo, reports no play time, leaves auto-play
 * unchanged and registers no remove, show or replay callbacks.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

public class HonorPieceSkipCallback implements callback.HonorPieceCallback {
    final VideoClickListener videoClickListener;

    public HonorPieceSkipCallback(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honor_pieces) {
        QuanAdapterV5.MediaHolder.getCoverView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTimeView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTitleView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getBottomView(videoClickListener.holder).setVisibility(View.GONE);
        QuanAdapterV5.MediaHolder.getTopView(videoClickListener.holder).setVisibility(View.GONE);
        if (honor_pieces != null) {
            if (honor_pieces.getHeader() != null) {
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
            }
            if (honor_pieces.getTail() != null) {
                CustomHonorView honorTail = new CustomHonorView(QuanAdapterV5.getContext6(videoClickListener.adapter));
                honorTail.bindFinishCallback(honor_pieces.getTail(), QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder),
                        QuanAdapterV5.MediaHolder.getParentLayout(videoClickListener.holder));
            }
            // With a header piece present, no start call is made here.
            if (honor_pieces.getHeader() == null) {
                QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder).startButton.performClick();
            }
        } else { //没有片花信息
            QuanAdapterV5.MediaHolder.getPlayer(videoClickListener.holder).startButton.performClick();
        }
    }
}

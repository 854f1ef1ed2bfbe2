/*
 * Click handler for a media card in MainHot3SubAdapter. It sets playClicked and logs a stat. With
 * cover_play 0 it jumps to the video route; otherwise it plays inline. Inline, when the target has
 * a header or tail honor piece and dataCallback is set, it passes the item to
 * dataCallback.onItemsLoaded and returns: player state 0 uses HonorInfoCallback, any other state
 * uses SimpleHonorInfoCallback. Otherwise it clicks the start button itself, sets the tag layout
 * by aspect ratio and may show a guide bubble for a new user's first three plays.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import analytics2.StatUtil;

import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MediaClickListener implements View.OnClickListener {
    public final MainHot3Bean.ItemsBean.TargetBean target;
    public final MainHot3SubAdapter.MediaHolder holder;
    public final int position;
    public final MainHot3SubAdapter adapter;
    /**
     * Shared with HonorInfoCallback and its header and tail callbacks, which read and stamp the
     * same timing object through listener.
     */
    public final HonorTimeInfo info;
    public final MainHot3Bean.ItemsBean item;

    public MediaClickListener(MainHot3SubAdapter adapter, MainHot3SubAdapter.MediaHolder holder, MainHot3Bean.ItemsBean.TargetBean targetBean, MainHot3Bean.ItemsBean item, int index, HonorTimeInfo info) {
        this.adapter = adapter;
        this.holder = holder;
        this.target = targetBean;
        this.item = item;
        this.position = index;
        this.info = info;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Set first; HonorRemoveCallback's feed path checks playClicked before starting the video
        // after the header.
        adapter.playClicked = true;
        holder.tagText.setVisibility(View.GONE);
        StatUtil.onEvent(52005011, adapter.statParams);
        // With cover_play 0 the card is not played inline; currentItem is set before jumpToTarget
        // is called.
        if (target.getCover_play() == 0) {
            adapter.currentItem = item;
            adapter.jumpToTarget(target.getVideo_route());
        } else {
            holder.videoThumb.setVisibility(View.GONE);
            holder.imageLeft.setVisibility(View.GONE);
            holder.imageRight.setVisibility(View.GONE);
            int state = holder.player.state;
            if (state == 0) {
                // If a honor flag is 1 but dataCallback is null, nothing starts the player in this
                // branch, and execution continues to the tag and guide steps below.
                if (target.getHonor_tail() == 1 || target.getHonor_header() == 1) {
                    // 带家喻户晓
                    if (adapter.dataCallback != null) {
                        // State 0 uses the full callback with timing and reports; other states use
                        // SimpleHonorInfoCallback, which wires no timing callbacks and sends no
                        // reports.
                        adapter.dataCallback.onItemsLoaded(target.getId(), adapter.items, position, new HonorInfoCallback(MediaClickListener.this));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                } else {
                    holder.player.startButton.performClick();
                    // Only the state-0 path reports here; the path for other states clicks start
                    // without a report.
                    adapter.reportPlayDuration(info, target, holder, 1, false);
                }
            } else {
                if (target.getHonor_tail() == 1 || target.getHonor_header() == 1) {// 带家喻户晓
                    if (adapter.dataCallback != null) {
                        adapter.dataCallback.onItemsLoaded(target.getId(), adapter.items, position, new SimpleHonorInfoCallback(MediaClickListener.this));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                } else {
                    holder.player.startButton.performClick();
                }
            }
            // Landscape video hides the tag layout, and equal sides count as portrait: 1920x1080
            // hides it, 1080x1920 and 1080x1080 show it.
            if (target.getMp4_width() > target.getMp4_height()) {
                holder.tagLayout.setVisibility(View.GONE);
            } else {
                holder.tagLayout.setVisibility(View.VISIBLE);
            }

            // The count is read before it is incremented, so it is the number of earlier plays. 0
            // shows the like bubble unless the item is already liked, 1 shows the follow bubble if
            // the follow status is 0, and 2 shows the share bubble. Later plays show nothing, and
            // the counter advances even when a condition fails.
            if (Settings.getInstance().getNewUser() == 1) {
                int count = Settings.getInstance().getNewUserPlayCount();
                Settings.getInstance().setNewUserPlayCount(count + 1);
                if (count == 0 && item.getLiked() != 1) {
                    adapter.showLikeGuideBubble(holder);
                } else if (count == 1 && item.getFollow_status() == 0) {
                    adapter.showFollowGuideBubble(holder);
                } else if (count == 2) {
                    adapter.showShareGuideBubble(holder);
                }
            }
        }
        // Reached by every path except the two early returns, which call trackViewOnClick
        // themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

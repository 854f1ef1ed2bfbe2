/*
 * Binds group detail tags as rows with a name and a colored description, each opening its tag's
 * route when tapped. It also runs two one-time hint bubbles anchored to the first row. Binding
 * position 0 schedules the rank bubble when its preference flag is unset, or the active-value
 * bubble when only that flag is unset. Each bubble waits 5 seconds, sets its flag, shows for 3
 * seconds, then closes. Closing the rank bubble chains into the active bubble, and closing the
 * active bubble calls the dismiss listener. Tapping the first or third row sets the matching flag,
 * so a pending bubble never appears.
 */
package cn.galvivo.modules.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.modules.group.model.bean.GroupDetailBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailTagAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<GroupDetailBean.TagsBean> tags;
    public boolean selectable = false;
    /**
     * Bound to the looper of the thread that creates the adapter; every bubble step is posted
     * here.
     */
    public Handler handler = new android.os.Handler();
    /**
     * These four fields hold only the most recently created runnables, and those are what
     * cancelBubbles removes.
     */
    public Runnable rankBubbleRunnable;
    public Runnable rankDismissRunnable;
    public Runnable activeBubbleRunnable;
    public Runnable activeDismissRunnable;
    public PopupWindow rankPopup;
    public PopupWindow activePopup;
    public BubbleDismissListener dismissListener;
    public String groupId;

    /**
     * The show step runs after 5000 ms and, if it shows the popup, posts the dismiss step 3000 ms
     * later. The bubble therefore appears 5 s after binding and closes at 8 s, and the chained
     * active bubble shows at 13 s and closes at 16 s.
     */
    public final void showRankBubble(final TextView nameView, final TextView descView) {
        rankDismissRunnable = new Runnable() {
            @Override
            public void run() {
                // If the popup is already closed, for example by an outside touch, nothing happens
                // and the active bubble is not chained.
                if (rankPopup != null && rankPopup.isShowing()) {
                    rankPopup.dismiss();
                    showActiveBubble(descView);
                }
            }
        };
        rankBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is read again when this step runs, so tapping the first row during the
                // 5 s wait stops the bubble.
                if (!MyPreference.INSTANCE.getShowGroupRankBubble()) {
                    // context must be an Activity or this cast throws. A finishing Activity skips
                    // the bubble without setting the flag.
                    if (((Activity)context).isFinishing()) {
                        return;
                    }
                    // The flag is set before the popup shows, so the bubble appears at most once
                    // for a given stored preference.
                    MyPreference.INSTANCE.setShowGroupRankBubble(true);
                    rankPopup = new PopupWindow(context);
                    View contentView = View.inflate(context, 2131559361, null);
                    rankPopup.setContentView(contentView);
                    rankPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    rankPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    rankPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rankPopup.setOutsideTouchable(true);
                    // The negative y offset of 68 dp moves the popup up from its default spot
                    // under the name view.
                    rankPopup.showAsDropDown(nameView, -DensityUtils.dp2px(8.0F), -DensityUtils.dp2px(68.0F));
                    handler.postDelayed(rankDismissRunnable, 3000);
                }
            }
        };
        handler.postDelayed(rankBubbleRunnable, 5000);
    }

    public final void showActiveBubble(final TextView descView) {
        activeDismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (activePopup != null && activePopup.isShowing()) {
                    activePopup.dismiss();
                    // The listener is optional and is called only when this step actually closes
                    // the popup.
                    if(dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            }
        };
        activeBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (!MyPreference.INSTANCE.getShowGroupActiveValueBubble()) {
                    if (((Activity)context).isFinishing()) {
                        return;
                    }
                    MyPreference.INSTANCE.setShowGroupActiveValueBubble(true);
                    activePopup = new PopupWindow(context);
                    View contentView = View.inflate(context, 2131559358, null);
                    activePopup.setContentView(contentView);
                    activePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    activePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    activePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    activePopup.setOutsideTouchable(true);
                    // The positive 81 dp offset moves the popup further down below the description
                    // view.
                    activePopup.showAsDropDown(descView, -DensityUtils.dp2px(9.0F), DensityUtils.dp2px(81.0F));
                    handler.postDelayed(activeDismissRunnable, 3000);
                }
            }
        };
        handler.postDelayed(activeBubbleRunnable, 5000);
    }

    /**
     * Removes pending show and dismiss steps but leaves any popup already on screen open.
     */
    public void cancelBubbles() {
        if (handler != null) {
            handler.removeCallbacks(rankBubbleRunnable);
            handler.removeCallbacks(rankDismissRunnable);
            handler.removeCallbacks(activeBubbleRunnable);
            handler.removeCallbacks(activeDismissRunnable);
        }
    }
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDismissListener(BubbleDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public GroupDetailTagAdapter(Context context, String groupId) {
        super();
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(2131559362, null);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // tags is non-null here because getItemCount returns 0 for a null list.
        final GroupDetailBean.TagsBean tag = tags.get(position);
        if (tag == null) {
            return;
        }
        final TagViewHolder tagViewHolder = (TagViewHolder)holder;
        tagViewHolder.nameView.setText(tag.getName());
        tagViewHolder.descView.setText(tag.getDesc());
        // desc_color must be a string that Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws.
        tagViewHolder.descView.setTextColor(Color.parseColor(tag.getDesc_color()));
        tagViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                UnifyJumpHandler.INS.jump(context, tag.getRoute(), false);
                // Tapping the first row marks the rank hint as seen and the third row the
                // active-value hint, so taps cancel the matching bubble.
                if (position == 0) {
                    MyPreference.INSTANCE.setShowGroupRankBubble(true);
                } else if (position == 2) {
                    MyPreference.INSTANCE.setShowGroupActiveValueBubble(true);
                }
                Map<String,String> map=new HashMap<>();
                map.put("groupId",groupId);
                map.put("type",tag.getName());
                StatUtil.onEvent(53306010,map);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Each bind of position 0 posts new runnables, so a rebind can queue the same bubble
        // twice. The flag check inside the show step lets only the first one appear.
        if (position == 0 && !MyPreference.INSTANCE.getShowGroupRankBubble()) {
            showRankBubble(tagViewHolder.nameView, tagViewHolder.descView);
        } else if (position == 0 && MyPreference.INSTANCE.getShowGroupRankBubble()
                && !MyPreference.INSTANCE.getShowGroupActiveValueBubble()) {
            showActiveBubble(tagViewHolder.descView);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    /**
     * Replaces the list and rebinds every row, which also rebinds position 0 and may schedule
     * bubbles again.
     */
    public void setTags(List<GroupDetailBean.TagsBean> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, descView;
        public LinearLayout container;

        public TagViewHolder(View v) {
            super(v);
            nameView = v.findViewById(2131370242);
            descView = v.findViewById(2131370241);
            container = v.findViewById(2131366020);
        }
    }

    /**
     * Called after the active-value bubble is closed by its timed dismiss step.
     */
    public interface BubbleDismissListener {
        void onDismiss();
    }
}

/*
 * Binds group rows for a list that either opens groups through their routes or, in select mode,
 * hands the tapped group to a listener. Each bind rebuilds the whole row from the Group: avatar
 * and pendant, two mark icons, a role badge, title and description, tags clipped to a width limit,
 * and the audit buttons. kind picks the tag branch: 2 and 4 get one fixed tag each, and 1 gets an
 * audit status tag plus the group's own tags. Refresh and load-more calls from the base adapter,
 * and taps in select mode, go to the OnGroupActionListener when one is set.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.GroupApplyAgainEvent;
import cn.galvivo.modules.group.activity.GroupCreateEditInfoActivity;
import cn.galvivo.modules.main.model.bean.Group;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderRectangleView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import analytics2.StatUtil;

public class GroupAdapter extends BaseItemAdapter<Group, GroupAdapter.GroupViewHolder> {

    public Context context;
    /**
     * When true, the pendant and route taps do not jump, and row taps are passed to the listener
     * instead.
     */
    public boolean selectMode;
    /**
     * While false, the row at position 0 uses the first-row divider instead of the normal one.
     */
    public boolean headerHidden = false;
    /**
     * Width budget in pixels for one row of tags: the screen width less 80dp, computed once when
     * the class is loaded.
     */
    public static final int maxTagsWidth = MyApplication.getScreenSize().width() - AppUtil
            .dp2px(80);

    public interface OnGroupActionListener {

        void onGroupItemClick(Group group);

        void onRefresh(boolean isManual);

        void onLoadMore(boolean isManual);

    }

    public OnGroupActionListener listener;

    public GroupAdapter(Context context, boolean selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_group;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public GroupViewHolder createHolder(View view, boolean isHead) {
        return new GroupViewHolder(view, isHead);
    }

    /**
     * Builds a small centered tag with 5dp by 2dp padding, a 4dp top margin and a 10dp right
     * margin. It then measures the tag with no limit so getMeasuredWidth is usable before layout;
     * bindItem relies on that width to decide how many tags fit.
     */
    public final TextView createTagView(String text) {
        TextView textView = new TextView(context);
        textView.setPadding(AppUtil.dp2px(5), AppUtil.dp2px(2), AppUtil.dp2px(5),
                AppUtil.dp2px(2));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(11);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(0, AppUtil.dp2px(4), AppUtil.dp2px(10), 0);
        textView.setLayoutParams(layoutParam);
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView;
    }

    @Override
    public void bindItem(GroupViewHolder holder, int position, final Group group, int
            itemPosition) {
        // The pendant view shows only when the group has a logo. The role badge then gets 6dp top
        // and right margins when there is a pendant, and 10dp when there is none.
        if (ValidationUtils.isStringNotEmpty(group.logo_url)) {
            holder.pendantView.setVisibility(View.VISIBLE);
            holder.pendantView.refreshUserUrl(group.logo_url, group.group_pendant);
            RelativeLayout.LayoutParams roleBadgeParams = (RelativeLayout.LayoutParams)
                    holder.roleBadge.getLayoutParams();
            if (ValidationUtils.isStringNotEmpty(group.group_pendant)) {
                roleBadgeParams.rightMargin = DensityUtils.dp2px(6.0f);
                roleBadgeParams.topMargin = DensityUtils.dp2px(6.0f);
            } else {
                roleBadgeParams.rightMargin = DensityUtils.dp2px(10.0f);
                roleBadgeParams.topMargin = DensityUtils.dp2px(10.0f);
            }
        } else {
            holder.pendantView.setVisibility(View.GONE);
        }

        if (ValidationUtils.isStringNotEmpty(group.mark_url)) {
            holder.markIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, group.mark_url, 0, holder.markIcon);
        } else {
            holder.markIcon.setVisibility(View.GONE);
        }

        if (ValidationUtils.isStringNotEmpty(group.group_active_mark)) {
            holder.activeMarkIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, group.group_active_mark, 0, holder.activeMarkIcon);
        } else {
            holder.activeMarkIcon.setVisibility(View.GONE);
        }

        // Class groups (kind 2) label the badge by class_role, and values other than 17, 18 and 19
        // hide it. Other kinds show the badge only for role 0, with a red fill. In both branches
        // the badge background must be a GradientDrawable for the cast to work.
        if (group.kind == 2) {
            GradientDrawable roleBadge = (GradientDrawable) holder.roleBadge.getBackground();
            switch (group.class_role) {
                case 17:    //助教
                    holder.roleBadge.setVisibility(View.VISIBLE);
                    holder.roleBadge.setText("助教");
                    roleBadge.setColor(Color.parseColor("#BA7DED"));
                    break;
                case 18:    //讲师
                    holder.roleBadge.setVisibility(View.VISIBLE);
                    holder.roleBadge.setText("讲师");
                    roleBadge.setColor(Color.parseColor("#FC4C85"));
                    break;
                case 19:    //管理员
                    holder.roleBadge.setVisibility(View.VISIBLE);
                    holder.roleBadge.setText("管理员");
                    roleBadge.setColor(Color.parseColor("#ED7724"));
                    break;
                default:
                    holder.roleBadge.setVisibility(View.GONE);
            }
        } else {
            if (group.role == 0) {
                GradientDrawable roleBadge = (GradientDrawable) holder.roleBadge.getBackground();
                roleBadge.setColor(Color.parseColor("#F0201E"));
                holder.roleBadge.setVisibility(View.VISIBLE);
            } else {
                holder.roleBadge.setVisibility(View.GONE);
            }
        }

        // Joining with an empty string turns a null title into the text "null" instead of
        // throwing.
        holder.titleText.setText("" + group.title);
        // A null description hides the view, while an empty one keeps it visible but blank.
        if (group.desc != null) {
            holder.descText.setText("" + group.desc);
            holder.descText.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        // Tags are built again on every bind, so the recycled row's old ones are cleared first.
        // The details button shows only for the statuses below that set it visible.
        holder.tagContainer.removeAllViews();
        holder.enterText.setVisibility(View.GONE);
        // Both button listeners are replaced on every bind so they act on this bind's group. The
        // details button passes apply_id to GroupCreateEditInfoActivity.showActivity.
        holder.enterText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                GroupCreateEditInfoActivity.showActivity(context, group.apply_id, false, true);
                StatUtil.onEvent(53401005);
                StatUtil.onEvent(53401006);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.applyAgainText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The retry is not carried out here: a GroupApplyAgainEvent with apply_id is
                // posted on the default EventBus for a subscriber to handle.
                EventBus.getDefault().post(new GroupApplyAgainEvent(group.apply_id));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The fixed tag replaces anything already in the container, and kinds 2 and 4 always hide
        // the retry button.
        if (group.kind == 2) {
            TextView classTag = createTagView("班级群");
            classTag.setTextColor(context.getResources().getColor(R.color.line_blue));
            classTag.setBackground(context.getResources().getDrawable(R.drawable
                    .bg_round_rectangle_2bd8fe_0_2));
            holder.tagContainer.removeAllViews();
            holder.tagContainer.addView(classTag);
            holder.applyAgainText.setVisibility(View.GONE);
        } else if (group.kind == 4) {
            TextView classTag = createTagView("亲友群");

            classTag.setTextColor(context.getResources().getColor(R.color.white));
            classTag.setBackground(context.getResources().getDrawable(R.drawable
                    .bg_round_rectangle_bd22e6_0_2));

            holder.tagContainer.removeAllViews();
            holder.tagContainer.addView(classTag);
            holder.applyAgainText.setVisibility(View.GONE);
        } else if (group.kind == 1) {
            // Statuses 1 and 5 show an in-review tag. Statuses 2 and 4 show the reason, if there
            // is one, each in its own color, and show both buttons. Any other status hides both
            // buttons.
            switch (group.status) {
                case 1:
                case 5:
                    TextView tagText = createTagView("审核中");
                    tagText.setTextSize(14);
                    tagText.setTextColor(context.getResources().getColor(R.color.FFA522));
                    holder.tagContainer.addView(tagText);
                    holder.applyAgainText.setVisibility(View.GONE);
                    break;
                case 2:
                    if (ValidationUtils.isStringNotEmpty(group.reason)) {
                        TextView tagText2 = createTagView(group.reason);
                        tagText2.setTextSize(14);
                        tagText2.setTextColor(context.getResources().getColor(R.color
                                .alpha70_white));
                        holder.tagContainer.addView(tagText2);
                    }
                    holder.enterText.setVisibility(View.VISIBLE);
                    holder.applyAgainText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    if (ValidationUtils.isStringNotEmpty(group.reason)) {
                        TextView tagText2 = createTagView(group.reason);
                        tagText2.setTextSize(14);
                        tagText2.setTextColor(context.getResources().getColor(R.color
                                .f2f2f3f5));
                        holder.tagContainer.addView(tagText2);
                    }
                    holder.enterText.setVisibility(View.VISIBLE);
                    holder.applyAgainText.setVisibility(View.VISIBLE);
                    break;
                default:
                    // enterText is hidden here and made visible again for statuses 2 and 4.
                    holder.enterText.setVisibility(View.GONE);
                    holder.applyAgainText.setVisibility(View.GONE);
                    break;
            }


            // Running width of the tags placed so far, each counted as its measured width plus its
            // 10dp right margin. For example, with a 1000px limit and a 30px margin, tags of 300px
            // and 500px bring the sum to 330 and then 860; a third 200px tag reaches 1090 and ends
            // the loop.
            int textSumWidth = 0;
            if (ValidationUtils.isStringNotEmpty(group.group_active)) {
                TextView tags = createTagView(group.group_active);
                tags.setTextColor(context.getResources().getColor(R.color
                        .item_note_favorited));
                tags.setBackground(context.getResources().getDrawable(R.drawable
                        .bg_round_fcf7e7_2));
                textSumWidth += tags.getMeasuredWidth() + AppUtil.dp2px(10);
                // Only this tag is skipped; the later tags then exceed the limit as well.
                if (textSumWidth < maxTagsWidth) holder.tagContainer.addView(tags);
            }
            if (ValidationUtils.isCollectionNotEmpty(group.tag)) {
                for (int i = 0; i < group.tag.size(); i++) {
                    String tag = group.tag.get(i);
                    if (ValidationUtils.isStringNotEmpty(tag)) {
                        TextView tags = createTagView(tag);
                        tags.setBackground(context.getResources().getDrawable(R.drawable
                                .shape_tag_login));
                        tags.setTextColor(context.getResources().getColor(R.color
                                .noteFontColor));
                        textSumWidth += tags.getMeasuredWidth() + AppUtil.dp2px(10);
                        // The first tag that reaches the limit ends the loop, so shorter tags
                        // after it are not tried.
                        if (textSumWidth >= maxTagsWidth) break;
                        holder.tagContainer.addView(tags);
                    }
                }
            }
        }

        // Jump listeners are set only when a route exists and the list is not in select mode;
        // otherwise the recycled row's earlier listener is cleared and taps pass to the parent.
        if (group.icon_route != null && !selectMode) {
            holder.pendantView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, group.icon_route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            holder.pendantView.setOnClickListener(null);
            holder.pendantView.setClickable(false);
        }

        if (group.group_route != null && !selectMode) {
            holder.routeContainer.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, group.group_route, false);
                    Map<String, String> groupIdMap = new HashMap<>();
                    groupIdMap.put("groupid", group.group_id);
                    StatUtil.onEvent(53401004, groupIdMap);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            holder.routeContainer.setOnClickListener(null);
            holder.routeContainer.setClickable(false);
        }


        // Only the row at position 0 gets the first-row divider, and only while the header is
        // shown. Every other row, and row 0 when headerHidden is set, gets the normal divider.
        if (position == 0 && !headerHidden) {
            holder.normalDivider.setVisibility(View.GONE);
            holder.firstDivider.setVisibility(View.VISIBLE);
        } else {
            holder.normalDivider.setVisibility(View.VISIBLE);
            holder.firstDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Row taps count only in select mode; outside it, this method ignores them.
     */
    @Override
    public void onItemClick(View view, Group group) {
        if (selectMode) {
            if (listener != null) {
                listener.onGroupItemClick(group);
            }
        }
    }

    /**
     * Refresh and load-more requests are dropped while no listener is set.
     */
    @Override
    public void onRefresh(boolean isManual) {
        if (listener != null) {
            listener.onRefresh(isManual);
        }
    }

    @Override
    public void onLoadMore(boolean isManual) {
        if (listener != null) {
            listener.onLoadMore(isManual);
        }
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    public void setHeaderHidden(boolean headerHidden) {
        this.headerHidden = headerHidden;
    }

    /**
     * Views are looked up only when init is true, and createHolder passes its isHead flag as init.
     * A holder made with false has every view field null.
     */
    public static class GroupViewHolder extends XBaseViewHolder {

        public VipPendantHeaderRectangleView pendantView;
        public TextView titleText;
        public TextView descText;
        public LinearLayout tagContainer;
        public LinearLayout routeContainer;
        public View normalDivider;
        public View firstDivider;
        public ImageView markIcon;
        public ImageView activeMarkIcon;
        public TextView roleBadge;
        public TextView applyAgainText;
        public TextView enterText;

        public GroupViewHolder(View itemView, boolean init) {
            super(itemView, init);
            if (init) {
                pendantView = (VipPendantHeaderRectangleView) itemView.findViewById(R.id
                        .iv_head);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                descText = (TextView) itemView.findViewById(R.id.tv_desc);
                tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_tag);
                routeContainer = (LinearLayout) itemView.findViewById(R.id
                        .ll_route_container);
                normalDivider = (View) itemView.findViewById(R.id.view_divide);
                firstDivider = (View) itemView.findViewById(R.id.view_divide_first);
                markIcon = (ImageView) itemView.findViewById(R.id.iv_mark_icon);
                activeMarkIcon = (ImageView) itemView.findViewById(R.id.iv_active_mark_icon);
                applyAgainText = (TextView) itemView.findViewById(R.id.btn_group_tag_audit_failed_apply_again);
                enterText = (TextView) itemView.findViewById(R.id.btn_group_tag_audit_failed_see_application_details);
                roleBadge = (TextView) itemView.findViewById(R.id.tv_role_badge);
            }
        }
    }
}

/*
 * Binds group member rows for a list with several modes: a plain list with follow buttons, a
 * select or invite picker, a tap-to-pick chooser, or an invite list in fans-room groups. bindItem
 * first hides the mute label and the invite button. It then chooses the check box or the follow
 * button from selectMode, inviteMode, the member's kind and role, and the current user. Last it
 * applies the clickEnabled and fans-room overrides. Check-box taps write Member.isSelect and call
 * onSelectChange, row taps reach memberClickListener only when clickEnabled is set, and invite
 * taps reach onMemberClick.
 */
package cn.galvivo.modules.im.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ThreadUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.jvm.functions.Function1;

import callback.SelectCallback;

import kotlin.Unit;

import app.social.FollowImageClickListener;
import app.social.StateImageBinder;

public class GroupMemberListAdapter extends BaseItemAdapter<GroupMemeberList.Member, GroupMemberListAdapter.GroupViewHolder> {
    public Context context;

    public GroupMemberListener listener;

    /**
     * When true, follow buttons are hidden and row taps pass the member's name and id to
     * memberClickListener.
     */
    public boolean clickEnabled = false;

    /**
     * selectMode and inviteMode both switch rows to the check-box layout and follow the same
     * selection rules in bindItem.
     */
    public boolean selectMode;

    public boolean inviteMode;

    public SelectCallback memberClickListener;

    /**
     * 默认-1；为0时粉丝团群显示邀请按钮
     */
    public int roleFilter = -1;

    public GroupMemberListAdapter(Context context, GroupMemberListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setKeyword(String k) {
        this.keyword = k;
    }

    /**
     * A row counts as a fans room when this contains "group_anchor_fans_room_", as in
     * "group_anchor_fans_room_42"; a null tag never matches.
     */
    public String fansRoomTag;

    public String keyword;
    @Override
    public int getLayoutId() {
        return 2131559505;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onRefresh(boolean isShow) {
        if (listener != null) {
            listener.onRefresh(isShow);
        }
    }

    @Override
    public void onLoadMore(boolean more) {
        if (listener != null) {
            listener.onLoadMore(more);
        }
    }

    /**
     * Order matters: the mode branch runs first, and the clickEnabled and fans-room steps run last
     * so they can hide controls that branch showed.
     */
    @Override
    public void bindItem(final GroupViewHolder holder, int position, final GroupMemeberList.Member element, int viewType) {

        // Both flags are worked out once per bind and used together only in the final invite step.
        boolean isFansRoom = fansRoomTag != null && fansRoomTag.contains("group_anchor_fans_room_");
        boolean isFilter = roleFilter == 0;

        if (position == 0) {
            holder.headerContainer.setVisibility(View.GONE);
            holder.footerContainer.setVisibility(View.VISIBLE);
        } else {
            holder.headerContainer.setVisibility(View.VISIBLE);
            holder.footerContainer.setVisibility(View.GONE);
        }
        holder.member = element;
        // Both start hidden on every bind, and only the mute branch and the posted invite step
        // show them again, so a reused holder does not keep them from an earlier member.
        holder.shutupLabel.setVisibility(View.GONE);
        holder.inviteButton.setVisibility(View.GONE);
        // Stays 0 when element.id is null; a non-null id must parse as an int, or Integer.parseInt
        // throws NumberFormatException.
        int id = 0;

        if (element.id != null){
            id = Integer.parseInt(element.id);
        }
        holder.headIcon.bindUser(id, element.logo_url, element.pendant_url, element.vip);
        holder.headIcon.setRoute(element.route);
        holder.nameMedal.setLiveFans(isFansRoom);
        holder.nameMedal.bindName(element.name, element.gender, element.summary);

        if (ValidationUtils.isStringNotEmpty(holder.member.user_tag.getText())) {

            holder.userTag.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.userTag.getLayoutParams();
            layoutParams.leftMargin = holder.nameMedal.getNameWidth() + AppUtil.dp2px(4);
            // Unlike the settings list, this row also sets the tag 2dp below the top; the left
            // margin again puts it 4dp after the rendered name width.
            layoutParams.topMargin = AppUtil.dp2px(2);
            holder.userTag.setLayoutParams(layoutParams);
            holder.userTag.setText(holder.member.user_tag.getText());
            ((GradientDrawable) holder.userTag.getBackground().mutate()).setColor(Color.parseColor(holder.member.user_tag.getBackground_color()));
            holder.userTag.setTextColor(Color.parseColor(holder.member.user_tag.getText_color()));
        } else {
            holder.userTag.setVisibility(View.GONE);
        }

        if (selectMode || inviteMode) {
            holder.followButton.setVisibility(View.GONE);
            holder.selectBox.setSelected(element.isSelect);
            // Kind 2 and other kinds exclude different roles: for kind 2 the own row and role
            // "300" get no box, and for other kinds the own row and role "400" get none. So a role
            // "300" member of another kind can still be selected.
            if (element.kind == 2) {
                if ((ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId().equals(id)) || element.role.equals(String.valueOf(300))) {
                    //自己或角色为300的成员不可选择
                    holder.selectBox.setVisibility(View.GONE);
                    holder.selectBox.setOnClickListener(null);
                } else {
                    // A muted member shows the mute label and bindItem returns early. The later
                    // clickEnabled and fans-room steps are skipped for this row. shutupLabel is
                    // hidden at the start of every bind.
                    if (element.shutup_min != 0) {
                        //被禁言的用户
                        holder.selectBox.setVisibility(View.GONE);
                        holder.shutupLabel.setVisibility(View.VISIBLE);
                        holder.shutupLabel.setText("已禁言" + element.shutup_min + "分钟");
                        return;
                    }
                    holder.selectBox.setVisibility(View.VISIBLE);
                    holder.selectBox.setOnClickListener(holder);
                }
            } else {
                if ((ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId().equals(id)) || element.role.equals(String.valueOf(400))) {
                    //自己或角色为400的成员不可选择
                    holder.selectBox.setVisibility(View.GONE);
                    holder.selectBox.setOnClickListener(null);
                } else {
                    holder.selectBox.setVisibility(View.VISIBLE);
                    holder.selectBox.setOnClickListener(holder);
                }
            }
        } else {
            holder.selectBox.setVisibility(View.GONE);
            // The follow handler is attached only when bindFollowImage reports the image visible,
            // and is cleared first so the row otherwise keeps none.
            boolean visible = StateImageBinder.bindFollowImage(element.follow_state, holder.followButton, id);

            holder.followButton.setOnClickListener(null);
            if (visible) {
                holder.followButton.setOnClickListener(new FollowImageClickListener(((Activity) context), element, holder.followButton, "group"));
            }
        }

        // Runs after the mode branch, so in chooser mode the follow button stays hidden whatever
        // that branch set.
        if (clickEnabled) {
            holder.followButton.setVisibility(View.GONE);
        }

        // 粉丝团群：非自己的成员显示邀请按钮
        if (isFansRoom && isFilter) {
            // Compared as strings: the current user id becomes text by concatenation, so a null id
            // becomes "null" and matches no numeric element.id.
            if (!(ServerHandler.getCurrentUserId() + "").equals(element.id)) {
                // Posted to the UI thread, so the invite button appears after this bind returns.
                // It is shown only if the row still holds this member when the post runs.
                ThreadUtils2.runOnUiThread(() -> {
                    if (holder.member == element) {
                        bindInviteClick(holder, element);
                    }
                });
            }
            // Hidden for every member in this mode, including the current user, who gets no invite
            // button either.
            holder.selectBox.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, GroupMemeberList.Member data) {
        // Both conditions are needed, or row taps do nothing; the listener gets the member's name
        // and its id string.
        if (clickEnabled && memberClickListener != null) {
            memberClickListener.onSelect(data.name, data.id);
        }
    }

    public void setFansRoomTag(String fansRoomTag) {
        this.fansRoomTag = fansRoomTag;
    }

    public void setMemberClickListener(SelectCallback memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    /**
     * Invoked with the member when its invite button is tapped; while null, invite taps only
     * record the analytics click.
     */
    public Function1<GroupMemeberList.Member, Unit> onMemberClick;

    public void setOnMemberClick(Function1<GroupMemeberList.Member, Unit> onMemberClick) {
        this.onMemberClick = onMemberClick;
    }

    /**
     * Called only from the posted task in bindItem, after it has checked that the holder still
     * holds this member.
     */
    private void bindInviteClick(GroupViewHolder holder, GroupMemeberList.Member element) {
        holder.inviteButton.setVisibility(View.VISIBLE);
        holder.inviteButton.setOnClickListener((v ->
                notifyMemberClick(element, v)));
    }

    @SensorsDataInstrumented
    private void notifyMemberClick(GroupMemeberList.Member element, View v) {
        if (onMemberClick != null) {
            onMemberClick.invoke(element);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public GroupViewHolder createHolder(View view, boolean useLocalCache) {
        return new GroupViewHolder(view, useLocalCache);
    }

    public void setRoleFilter(int roleFilter) {
        this.roleFilter = roleFilter;
    }


    /**
     * Holds the row views and the bound member, and handles check-box clicks; views are looked up
     * only when useLocalCache is true, and bindItem dereferences them.
     */
    public class GroupViewHolder extends XBaseViewHolder implements View.OnClickListener {

        public View headerContainer, footerContainer;

        public TextView userTag;

        public HeadIconWithPendantView headIcon;

        public NameMedalView nameMedal;

        public ImageView followButton;
        public ImageView selectBox;

        public GroupMemeberList.Member member;

        public TextView inviteButton;

        public TextView shutupLabel;

        public GroupViewHolder(View view, boolean useLocalCache) {
            super(view, useLocalCache);

            if (useLocalCache) {
                headerContainer = view.findViewById(2131362386);
                footerContainer = view.findViewById(2131362387);
                headIcon = (HeadIconWithPendantView) view.findViewById(2131363473);
                nameMedal = (NameMedalView) view.findViewById(2131366533);
                userTag = (TextView) view.findViewById(2131367362);
                followButton = (ImageView) view.findViewById(2131363277);
                selectBox = (ImageView) view.findViewById(2131364499);
                inviteButton = (TextView) view.findViewById(2131368802);
                shutupLabel = (TextView) view.findViewById(2131370166);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // As in the settings list, only the check box is handled: the toggled state is stored
            // on member.isSelect so bindItem restores it after rebinding.
            int viewId = v.getId();
            // 选择框
            if (viewId == 2131364499) {
                selectBox.setSelected(!selectBox.isSelected());
                member.isSelect = selectBox.isSelected();
                if (listener != null) {
                    listener.onSelectChange();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * Unlike the settings-list listener it has no itemRresh, since this list builds no role-toggle
     * handlers.
     */
    public interface GroupMemberListener {

        void onSelectChange();

        void onRefresh(boolean isShow);

        void onLoadMore(boolean isShow);
    }

}

/*
 * Binds group member rows for a settings screen where each member can be picked in a multi-select
 * mode or given a role action button. bindItem sets the row's controls from the member on every
 * call. It chooses the check box or the role button and its click handler from selectMode and from
 * the member's role, follow_state and canSetting. Each role-toggle handler gets this adapter as
 * its StaffChangeCallback, so a completed toggle reaches the listener's itemRresh through
 * onStaffChanged. Check-box taps in the holder write Member.isSelect and call onSelectChange, and
 * the section headers read the counts that setCounts stores.
 */
package cn.galvivo.modules.im.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.GroupMemberCallback;

import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.social.HireToggleClickListener;
import app.social.StateImageBinder;

public class GroupManagerSettingListAdapter extends BaseItemAdapter<GroupMemeberList.Member, GroupManagerSettingListAdapter.GroupViewHolder> implements
        HireToggleClickListener.StaffChangeCallback {
    public Context context;

    /**
     * Receives selection changes, the refresh and load-more forwards, and the itemRresh call made
     * after a role toggle.
     */
    public GroupManagerListener listener;

    /**
     * Called with the member and this adapter when the role button of a member whose role is "300"
     * is tapped; other roles use HireToggleClickListener instead.
     */
    public GroupMemberCallback actionHandler;

    /**
     * Set together by setCounts and used only to build the count in the admin section title, as
     * totalCount minus adminOffset.
     */
    public int adminOffset;
    public int totalCount;

    /**
     * Passed unchanged to each HireToggleClickListener that bindItem creates.
     */
    public String groupId;

    /**
     * When true, rows show the selection check box instead of the follow and role controls;
     * bindItem reads it on each bind, so a change affects rows bound afterwards.
     */
    public boolean selectMode;

    /**
     * context is cast to Activity when click handlers are built, so it must be an Activity for any
     * row whose follow image is bound as visible.
     */
    public GroupManagerSettingListAdapter(Context context, GroupManagerListener listener, String groupId, GroupMemberCallback actionHandler) {
        this.context = context;
        this.listener = listener;
        this.groupId = groupId;
        this.actionHandler = actionHandler;
    }

    @Override
    public int getLayoutId() {
        return 2131559502;
    }


    /**
     * Reached from the HireToggleClickListener instances built in bindItem, which hold this
     * adapter as their callback, and passed on to the listener's itemRresh.
     */
    @Override
    public void onStaffChanged() {
        listener.itemRresh();
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Sets the row's views from the member on each call. Each branch sets visibility explicitly,
     * so state from an earlier member bound to this holder does not remain.
     */
    @Override
    public void bindItem(GroupViewHolder holder, int position, GroupMemeberList.Member member, int viewType) {

        // Only the first row swaps the containers: position 0 hides the header container and shows
        // the footer one, and every other position does the opposite.
        if (position == 0) {
            //隐藏头部container
            holder.headerContainer.setVisibility(View.GONE);
            holder.footerContainer.setVisibility(View.VISIBLE);
        } else {
            //显示头部container
            holder.headerContainer.setVisibility(View.VISIBLE);
            holder.footerContainer.setVisibility(View.GONE);
        }

        // Stored so the check-box click in GroupViewHolder can write the new selection back to
        // this member.
        holder.member = member;
        // Stays 0 when member.id is null; a non-null id must be a decimal integer string, since
        // Integer.parseInt throws NumberFormatException otherwise. The value feeds the avatar, the
        // follow image and the own-row check.
        int id = 0;

        if (member.id != null){
            id = Integer.parseInt(member.id);
        }
        holder.headIcon.
                bindUser(id, member.logo_url, member.vip);
        holder.nameMedal.bindName(member.name, member.gender, member.summary);

        // The tag is shown only when its text is non-empty. Its background and text colours then
        // go through Color.parseColor, so they must be colour strings that method accepts, such as
        // "#FF8800".
        if (ValidationUtils.isStringNotEmpty(holder.member.user_tag.getText())) {
            holder.userTag.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.userTag.getLayoutParams();
            // Places the tag right after the rendered name: a name 60px wide gives a left margin
            // of 60px plus 4dp converted to pixels.
            layoutParams.leftMargin = holder.nameMedal.getNameWidth() + AppUtil.dp2px(4);
            holder.userTag.setLayoutParams(layoutParams);
            // The background is mutated before it is recoloured, so this view gets its own
            // drawable state and other views sharing that drawable keep their colour.
            holder.userTag.setText(holder.member.user_tag.getText());
            ((GradientDrawable) holder.userTag.getBackground().mutate()).setColor(Color.parseColor(holder.member.user_tag.getBackground_color()));
            holder.userTag.setTextColor(Color.parseColor(holder.member.user_tag.getText_color()));
        } else {
            holder.userTag.setVisibility(View.GONE);
        }

        // In select mode the follow and role controls give way to the check box. roleButton is
        // hidden and its listener cleared first, and is only shown again below when it applies.
        holder.roleButton.setVisibility(View.GONE);
        holder.roleButton.setOnClickListener(null);
        if (selectMode) {
            holder.followButton.setVisibility(View.GONE);
            holder.selectBox.setSelected(member.isSelect);
            // The signed-in user's own row gets no check box and no click listener, so it cannot
            // be selected.
            if (ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId().equals(id)) {
                holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setOnClickListener(null);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setOnClickListener(holder);
            }
        } else {
            holder.selectBox.setVisibility(View.GONE);
            // bindFollowImage sets the follow image from follow_state and returns whether it is
            // visible; the role and follow handlers below are attached only in that case.
            boolean visible = StateImageBinder.bindFollowImage(member.follow_state, holder.followButton, id);

            // Cleared first so a row whose follow image is not visible keeps no handler from an
            // earlier bind.
            holder.followButton.setOnClickListener(null);
            if (visible) {
               // Both branches hide the follow image and show the role button; role "300" and
               // canSetting choose its text, colour and background. A non-"300" member with
               // canSetting false gets the other colour and background, but still gets the toggle
               // handler below.
               if (holder.member.role.equals("300")) {
                   holder.roleButton.setVisibility(View.VISIBLE);
                   holder.followButton.setVisibility(View.GONE);
                   holder.roleButton.setText(holder.roleButton.getContext().getResources().getString(2131888572));
                   holder.roleButton.setTextColor(holder.roleButton.getContext().getResources().getColor(2131099845));
                   holder.roleButton.setBackground(holder.roleButton.getContext().getResources().getDrawable(2131234574));
               } else {
                   holder.followButton.setVisibility(View.GONE);
                   holder.roleButton.setVisibility(View.VISIBLE);

                   holder.roleButton.setText(holder.roleButton.getContext().getResources().getString(2131888319));
                   if (!member.canSetting) {
                       holder.roleButton.setTextColor(
                                holder.roleButton.getContext().getResources().getColor(2131099800));
                        holder.roleButton.setBackground(
                            holder.roleButton.getContext().getResources().getDrawable(2131234572));
                   } else {
                       holder.roleButton.setTextColor(
                                holder.roleButton.getContext().getResources().getColor(2131099845));
                       holder.roleButton.setBackground(
                               holder.roleButton.getContext().getResources().getDrawable(2131234574));
                   }
                }

                // Taps on a role "300" member go to actionHandler with this adapter; any other
                // role gets a HireToggleClickListener holding this adapter as its
                // StaffChangeCallback.
                if (member.role.equals("300")) {
                    holder.roleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            actionHandler.onMemberSelected(member, GroupManagerSettingListAdapter.this);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    holder.roleButton.setOnClickListener(new HireToggleClickListener(
                            (Activity) context, groupId, member, this));
                }

                // The follow image also gets a toggle handler, even though both role branches
                // above have already set it to GONE.
                holder.followButton.setOnClickListener(new HireToggleClickListener(
                        (Activity) context, groupId, member, this));
            }
        }

        // The member's showMember and showAdmin flags choose the section header above this row:
        // both show the admin and member titles, one shows only that title, and neither hides the
        // section.
        boolean showMemberTag = member.showMember;
        boolean showAdminTag = member.showAdmin;

        if (showMemberTag && showAdminTag) {
            // The admin title appends the formatted admin count; after setCounts(2, 9), the format
            // string receives "7".
            String ps = context.getResources().getString(2131886954);

            ps = String.format(ps, String.valueOf(totalCount - adminOffset));
            holder.adminTitle.setText("副群主" + ps);
            holder.memberTitle.setText("群成员");
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.memberTitle.setVisibility(View.VISIBLE);
            holder.adminTitle.setVisibility(View.VISIBLE);
        } else if (showMemberTag) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.memberTitle.setText("群成员");
            holder.memberTitle.setVisibility(View.VISIBLE);
            holder.adminTitle.setVisibility(View.GONE);
        } else if (showAdminTag) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            String ps = context.getResources().getString(2131886954);

            ps = String.format(ps, String.valueOf(totalCount - adminOffset));
            holder.adminTitle.setText("副群主" + ps);
            holder.memberTitle.setVisibility(View.GONE);
            holder.adminTitle.setVisibility(View.VISIBLE);
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
        }



    }

    /**
     * Row taps are ignored; selection goes through the check box and actions through the role and
     * follow buttons.
     */
    @Override
    public void onItemClick(View v, GroupMemeberList.Member member) {

    }

    @Override
    public GroupViewHolder createHolder(View view, boolean useLocalCache) {
        return new GroupViewHolder(view, useLocalCache);
    }


    /**
     * Holds the row views and the bound member, and handles check-box clicks. Views are looked up
     * only when useLocalCache is true, and bindItem dereferences them, so it expects holders
     * created that way.
     */
    public class GroupViewHolder extends XBaseViewHolder implements View.OnClickListener {

        public View headerContainer, footerContainer;

        public TextView userTag;

        public TextView roleButton;

        public HeadIconView headIcon;

        public NameMedalView nameMedal;

        public ImageView selectBox;

        public LinearLayout sectionLayout;

        public TextView adminTitle;

        public TextView memberTitle;

        public GroupMemeberList.Member member;

        public GroupViewHolder(View view, boolean useLocalCache) {
            super(view, useLocalCache);

            if (useLocalCache) {
                headerContainer = view.findViewById(2131362386);
                footerContainer = view.findViewById(2131362387);
                headIcon = (HeadIconView) view.findViewById(2131363473);
                nameMedal = (NameMedalView) view.findViewById(2131366533);
                userTag = (TextView) view.findViewById(2131367362);
                followButton = (ImageView) view.findViewById(2131363277);
                selectBox = (ImageView) view.findViewById(2131364499);
                sectionLayout = (LinearLayout) view.findViewById(2131366032);
                adminTitle = (TextView) view.findViewById(R.id.tv_title);
                roleButton = (TextView) view.findViewById(2131370145);
                memberTitle = (TextView) view.findViewById(2131369767);

            }
        }

        public ImageView followButton;

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only the check box is handled. The toggled view state is copied to member.isSelect,
            // which bindItem reads back so the choice survives rebinding, and the listener is then
            // told through onSelectChange.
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
     * Callbacks from the adapter to its screen; itemRresh is reached only through onStaffChanged
     * after a role toggle.
     */
    public interface GroupManagerListener {
        void onSelectChange();

        void onRefresh(boolean isShow);

        void onLoadMore(boolean isShow);

        void itemRresh();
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
     * bindItem reads these at bind time, so rows already bound keep titles computed from the
     * earlier values.
     */
    public void setCounts(int adminOffset, int counts) {
        this.adminOffset = adminOffset;
        totalCount = counts;
    }

}

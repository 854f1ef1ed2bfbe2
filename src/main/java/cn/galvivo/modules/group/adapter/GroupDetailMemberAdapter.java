/*
 * Binds group members into a RecyclerView of head icons with role text, optionally preceded by an
 * invite cell. The mode string and the role number choose the layout. In "anchor" mode, or when
 * role is outside the listed set, every cell is a member. Otherwise position 0 is the invite cell
 * and the members shift down by one. getItemCount and onBindViewHolder test the same conditions,
 * and they must stay in step or positions will not line up. Taps on icons and on the invite cell
 * log analytics events with the group id, and the invite tap then jumps using extras.
 */
package cn.galvivo.modules.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.modules.group.model.bean.GroupDetailBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailMemberAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given and read on every count and bind, so changes show up once the adapter is
     * notified.
     */
    public List<GroupDetailBean.MembersBean> members;
    public Context context;
    public String groupId;
    /**
     * Compared against the set 0, 1, 2, 10, 17, 18, 19, 30 to decide whether the invite cell
     * appears, and also logged on invite taps.
     */
    public int role;
    /**
     * Passed unchanged to UnifyJumpHandler when the invite cell is tapped.
     */
    public Map<?,?> extras;
    public boolean isSigned;
    /**
     * Null unless setMode is called, and only the exact string "anchor" changes behavior.
     */
    public String mode;
    /**
     * This and isSigned stay false when the five-argument constructor is used.
     */
    public boolean isClassGroup;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(2131559360, null);
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives no cells, even for roles that would otherwise get the invite cell.
        if (members == null) {
            return 0;
        } else if ("anchor".equals(mode)) {
            return members.size();
        } else if (role == 0 || role == 19 || role == 17
                || role == 18  || role == 30  || role == 1 || role == 2
                || role == 10 ) {
            // Adds one cell for the invite entry at position 0. For example, 5 members with role 1
            // give 6 cells, and position 3 shows members.get(2).
            return members.size() + 1;
        } else {
            return members.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupDetailMemberAdapter.MemberViewHolder memberViewHolder = (GroupDetailMemberAdapter.MemberViewHolder) holder;
        // Holders are recycled, so the invite layout is reset to hidden first; only the invite
        // branch shows it again.
        memberViewHolder.inviteLayout.setVisibility(View.GONE);
        GroupDetailBean.MembersBean member;
        if ("anchor".equals(mode)) { // 主播团：无邀请入口
            member = members.get(position);
            if (member == null) return;
            memberViewHolder.headIcon.setVisibility(View.VISIBLE);
            memberViewHolder.headIcon.setUserIcon(member.getId(), member.getIcon_url(), member.getVip());
            // The listener captures the member bound here, so a tap logs that member's id together
            // with groupId.
            memberViewHolder.headIcon.setOnHeaderIconClick(new HeadIconView.OnHeaderIconClickListener() {
                @Override
                public void onClick() {
                    Map<String,String> map=new HashMap<>();
                    map.put("groupId",groupId);
                    map.put("click_userId",member.getId()+"");
                    StatUtil.onEvent(53306013,map);
                }
            });
            // Role text is shown only when it is non-empty; otherwise the text view is hidden and
            // the cell shows the icon alone.
            if (ValidationUtils.isStringNotEmpty(member.getRole_text())) {
                memberViewHolder.descView.setText(member.getRole_text());
                memberViewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                memberViewHolder.descView.setVisibility(View.GONE);
            }
        } else if (role == 0 || role == 19 || role == 17
                || role == 18 || role == 30  || role == 1 || role == 2
                || role == 10) { // 首位为邀请好友入口
            // Position 0 is the invite entry: the head icon is hidden and the fixed label is
            // shown. An event is logged every time this cell is bound, including rebinds after
            // scrolling.
            if (position == 0) {
                memberViewHolder.headIcon.setVisibility(View.GONE);
                memberViewHolder.descView.setText("邀请好友");
                memberViewHolder.descView.setVisibility(View.VISIBLE);
                StatUtil.onEvent(66005020);
                memberViewHolder.inviteLayout.setVisibility(View.VISIBLE);
            } else {
                // Offset by one because position 0 holds the invite cell.
                member = members.get(position - 1);
                if (member == null) return;
                memberViewHolder.headIcon.setVisibility(View.VISIBLE);
                memberViewHolder.headIcon.setUserIcon(member.getId(), member.getIcon_url(), member.getVip());
                memberViewHolder.headIcon.setOnHeaderIconClick(new HeadIconView.OnHeaderIconClickListener() {
                    @Override
                    public void onClick() {
                        Map<String,String> map=new HashMap<>();
                        map.put("groupId",groupId);
                        map.put("click_userId",member.getId()+"");
                        StatUtil.onEvent(53306013,map);
                    }
                });
                if (ValidationUtils.isStringNotEmpty(member.getRole_text())) {
                    memberViewHolder.descView.setText(member.getRole_text());
                    memberViewHolder.descView.setVisibility(View.VISIBLE);
                } else {
                    memberViewHolder.descView.setVisibility(View.GONE);
                }
            }
        } else {
            // Roles outside the set get no invite cell, so each position maps straight to a
            // member.
            member = members.get(position);
            if (member == null) return;
            memberViewHolder.headIcon.setVisibility(View.VISIBLE);
            memberViewHolder.headIcon.setUserIcon(member.getId(), member.getIcon_url(), member.getVip());
            memberViewHolder.headIcon.setOnHeaderIconClick(new HeadIconView.OnHeaderIconClickListener() {
                @Override
                public void onClick() {
                    Map<String,String> map=new HashMap<>();
                    map.put("groupId",groupId);
                    map.put("click_userId",member.getId()+"");
                    StatUtil.onEvent(53306013,map);
                }
            });
            if (ValidationUtils.isStringNotEmpty(member.getRole_text())) {
                memberViewHolder.descView.setText(member.getRole_text());
                memberViewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                memberViewHolder.descView.setVisibility(View.GONE);
            }
        }
        // The listener goes on every holder, but it only fires where inviteLayout can be seen;
        // inviteLayout is hidden at the start of each bind and shown only for the invite cell.
        memberViewHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Class groups log the user id, the role and a signed flag of "1" or "0". Other
                // groups log only the group id and the role as status, under a different event.
                if (isClassGroup) {
                    Map<String, String> map = new HashMap<>();
                    map.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
                    map.put("class_user_role", String.valueOf(role));
                    if (isSigned) {
                        map.put("class_user_issign", "1");
                    } else {
                        map.put("class_user_issign", "0");
                    }
                    map.put("groupId",groupId);
                    StatUtil.onEvent(60007011,map);
                } else {
                    Map<String,String> map=new HashMap<>();
                    map.put("groupId",groupId);
                    map.put("status",role+"");
                    StatUtil.onEvent(53306012,map);
                }
                // group_type is "class" for class groups and "anchor" otherwise, which includes
                // adapters built with the five-argument constructor. A JSONException is only
                // logged, and the event below is still sent with whatever keys were put before it.
                JSONObject paramsJson = new JSONObject();
                try {
                    paramsJson.put("group_id", groupId);
                    if (isClassGroup) {
                        paramsJson.put("group_type", "class");
                    } else {
                        paramsJson.put("group_type", "anchor");
                    }
                } catch (JSONException e) {
                    LogUtil.log("GroupDetailMemberAdapter---", "rlInviteFriend OnClick e = " + e);
                }
                StatUtil.onStringIdEvent("invite_plus_click", paramsJson);

                UnifyJumpHandler.INS.jump(context, extras, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public HeadIconView headIcon;
        public TextView descView;
        public RelativeLayout inviteLayout;

        /**
         * Looks up the icon, text and invite views once per holder so that later binds reuse them.
         */
        public MemberViewHolder(View v) {
            super(v);
            headIcon = v.findViewById(2131363472);
            descView = v.findViewById(R.id.tv_desc);
            inviteLayout = v.findViewById(2131367165);
        }
    }


    /**
     * Only stores the mode. getItemCount and onBindViewHolder read it on their next call, so a
     * list already on screen changes only after the adapter is notified.
     */
    public void setMode(String mode){
        this.mode=mode;
    }

    /**
     * Leaves isClassGroup and isSigned false and mode null, so invite taps log the non-class
     * event.
     */
    public GroupDetailMemberAdapter(Context context, List<GroupDetailBean.MembersBean> members, String groupId, int role, Map<?,?> extras) {
        super();
        this.context = context;
        this.members = members;
        this.groupId = groupId;
        this.role = role;
        this.extras = extras;
    }

    /**
     * For class groups; isSigned supplies the class_user_issign value logged on invite taps.
     */
    public GroupDetailMemberAdapter(Context context, List<GroupDetailBean.MembersBean> members, String groupId, int role,
                                    boolean isClassGroup, boolean isSigned, Map<?,?> extras) {
        super();
        this.context = context;
        this.members = members;
        this.groupId = groupId;
        this.role = role;
        this.isClassGroup = isClassGroup;
        this.isSigned = isSigned;
        this.extras = extras;
    }

}

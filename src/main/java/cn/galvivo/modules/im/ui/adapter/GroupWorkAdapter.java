/*
 * Binds group work list rows into one shared item layout. Position 0 doubles as a group notice
 * header, video items fill a card with author, cover, counts and a permission-gated action button,
 * and other items act as time separators. bindItem sets visibility and content on each recycled
 * holder, reading the list-wide static fields GroupWorkList.group_notice and GroupWorkList.role
 * alongside the item. The inner holder looks up its views once, keeps the bound item in its item
 * field, and sends clicks on the action area, cover and notice action to the GroupWorkListener or
 * UnifyJumpHandler. Most bind and click paths also send StatUtil events carrying groupId, itemId
 * and, when the route has one, videoId.
 */
package cn.galvivo.modules.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import json.JsonUtil;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.GroupWorkList;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupWorkAdapter extends BaseItemAdapter<GroupWorkList.Item, GroupWorkAdapter.GroupWorkViewHolder> {

    public Context context;
    /**
     * Added as groupId to every StatUtil parameter map built in this adapter.
     */
    public String groupId;
    /**
     * May be null; every call through it is guarded, so refresh, load-more and click callbacks are
     * then dropped.
     */
    public GroupWorkListener listener;

    public GroupWorkAdapter(Context context, GroupWorkListener listener, String groupId) {
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return 2131559511;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Left empty: row interactions go only through the per-view listeners the holder registers,
     * not through a whole-row click.
     */
    @Override
    public void onItemClick(View itemView, GroupWorkList.Item data) {

    }

    @Override
    public GroupWorkViewHolder createHolder(View convertView, boolean hasView) {
        return new GroupWorkViewHolder(convertView, hasView);
    }

    @Override
    public void bindItem(GroupWorkViewHolder holder, int position, final GroupWorkList.Item data, int viewType) {
        // Stored on every bind, even when null, so the holder's onClick acts on the item now shown
        // rather than one bound before the holder was recycled.
        holder.item = data;

        // Position 0 is the notice header slot. It shows the notice block when
        // GroupWorkList.group_notice passes the check, and otherwise hides notice, content and
        // action view. Binding continues past this block, so later branches for the same item can
        // change contentLayout again.
        if (position ==0){
            if (ValidationUtils.isStringNotEmpty(GroupWorkList.group_notice)){
                holder.contentLayout.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.noticeText.setText(GroupWorkList.group_notice);

            }else{
                holder.noticeLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.GONE);
            }


        }else {
            // Every other position hides the notice pieces that a recycled position-0 holder may
            // have shown.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.noticeLayout.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);

        }
        holder.headIcon.setVipSize(13);

        //作品类型
        if (data == null)
            return;
        // A null item returns early only after the notice handling, so position 0 can still show
        // the notice. An item with no target_type keeps the visibility set above.
        if (data.target_type != null){


            if (data.target_type.equals("video")) {

                if (data.target != null) {
                    GroupWorkList.Work workItem = data.target;
                    if (workItem.user != null) {

                        // Integer.parseInt on the user id can throw. The catch logs it, and every
                        // step after the failing one in this block (the stats and the header click
                        // listener) is skipped, while the user name below is still set.
                        try {

                            StatUtil.onEvent(66005019);
                            holder.rejectText.setText("已被拒绝" + workItem.reject_count + "次");
                            holder.headIcon.setUserIcon(Integer.parseInt(workItem.user.id), workItem.user.icon_url, workItem.user.vip);
                            Map<String, String> paramsDict = new HashMap<>();
                            paramsDict.put("groupId", groupId);
                            try {
                                // The route map is converted to JSON and data.id is read with
                                // optInt, which yields 0 when the key is missing. Any exception
                                // here is swallowed, so videoId is simply left out of the map.
                                JSONObject json = app.util2.JsonUtils.mapToJsonObject(workItem.route);
                                if (json != null) {
                                    JSONObject dataJson = json.optJSONObject("data");
                                    if (dataJson != null){
                                        paramsDict.put("videoId",String.valueOf(dataJson.optInt("id")));
                                    }
                                }
                            }catch (Exception e){}
                            paramsDict.put("itemId", data.item_id);
                            StatUtil.onEvent(53706022, paramsDict);

                            // Replaced on every bind so a recycled icon reports the itemId of the
                            // current item.
                            holder.headIcon.setOnHeaderIconClick(new HeadIconView.OnHeaderIconClickListener() {
                                @Override
                                public void onClick() {
                                    Map<String, String> paramsDict = new HashMap<>();
                                    paramsDict.put("groupId", groupId);
                                    paramsDict.put("itemId", data.item_id);
                                    StatUtil.onEvent(53706024, paramsDict);
                                }
                            });


                        } catch (Exception e) {
                            LogUtil.e(e);
                        }


                        holder.userName.setText(workItem.user.name);
                    }

                    // Hidden when can_recommend fails the check, otherwise it shows the
                    // can_recommend text.
                    if(!ValidationUtils.isStringNotEmpty(workItem.can_recommend)){
                        holder.recommendText.setVisibility(View.GONE);
                    }else {
                        holder.recommendText.setText(workItem.can_recommend);
                        holder.recommendText.setVisibility(View.VISIBLE);
                    }

                    holder.timeText.setText(workItem.time);
                    holder.playCountText.setText(workItem.play_count);
                    holder.descText.setText(workItem.desc);

                    // The action button appears only when GroupWorkList.role is "400" or "300" or
                    // is_owner is true. role is static and shared by all rows.
                    if (GroupWorkList.role.equals("400") || GroupWorkList.role.equals("300") || workItem.is_owner) {

                        holder.actionIcon.setVisibility(View.VISIBLE);
                        holder.actionLayout.setOnClickListener(holder);
                        Map<String, String> paramsDict = new HashMap<>();
                        paramsDict.put("groupId", groupId);

                        try {
                            // Same videoId extraction as in the user block, for this event's own
                            // map.
                            JSONObject json = app.util2.JsonUtils.mapToJsonObject(workItem.route);
                            if (json != null) {
                                JSONObject dataJson = json.optJSONObject("data");
                                if (dataJson != null){
                                    paramsDict.put("videoId",String.valueOf(dataJson.optInt("id")));
                                }
                            }
                        }catch (Exception e){}

                        paramsDict.put("itemId", data.item_id);
                        StatUtil.onEvent(53706025, paramsDict);

                    } else {

                        // Listeners are cleared as well as hiding the icon because holders are
                        // recycled. Without this, a row bound earlier with permission would still
                        // react to taps.
                        holder.actionLayout.setOnClickListener(null);
                        holder.actionIcon.setOnClickListener(null);
                        holder.actionIcon.setVisibility(View.GONE);
                    }

                    // Hiding tagImage when tag_url is absent stops a recycled holder from showing
                    // another item's tag.
                    if (ValidationUtils.isStringNotEmpty(workItem.tag_url)) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithCrossFade(context, workItem.tag_url, 2131233922,holder.tagImage);
                    } else {
                        holder.tagImage.setVisibility(View.GONE);
                    }


                    // cpwidth is the screen width less 15dp on each side. The cover defaults to a
                    // 4:3 box over it, which stays in place when logo_width or logo_height is not
                    // positive. At cpwidth 990, for example, the default height is (int)(2970 /
                    // 4.0) = 742.
                    int cpwidth = MyApplication.getScreenRect().width() - AppUtil.dp2px(15) * 2;
                    ViewGroup.LayoutParams layoutParam;
                    layoutParam = holder.coverLayout.getLayoutParams();

                    layoutParam.width = cpwidth;
                    layoutParam.height = (int) (cpwidth * 3 / 4.0);

                    if (workItem.logo_width > 0 && workItem.logo_height > 0) {
                        int cover_width = workItem.logo_width;
                        int cover_height = workItem.logo_height;


                        // The logo's aspect ratio picks the box. Above 1.4 gives full width at
                        // 16:9, other landscape gives full width at 4:3, portrait gives a height
                        // of 0.752 of cpwidth with width at 3:4 (ratio above 0.7) or 9:16, and
                        // exactly square gives 0.62 of cpwidth each way. With cpwidth 990, a
                        // 1920x1080 logo (ratio 1.78) gets 990x556, a 720x1280 logo (ratio 0.56)
                        // gets height 744 and width 418, and a square one gets 613x613.
                        float ratio = cover_width / (float) cover_height;


                        //如果视频宽度大于高度
                        if (ratio > 1) {
                            if (ratio > 1.4) {
                                layoutParam.width = cpwidth;
                                layoutParam.height = (int) (cpwidth * 9.0 / 16.0);
                            } else {
                                layoutParam.width = cpwidth;
                                layoutParam.height = (int) (cpwidth * 3 / 4.0);
                            }
                        } else if (ratio < 1) {
                            if (ratio > 0.7) {
                                layoutParam.height = (int) (cpwidth * .752);
                                layoutParam.width = (int) (layoutParam.height * 3.0 / 4);
                            } else {
                                layoutParam.height = (int) (cpwidth * .752);
                                layoutParam.width = (int) (layoutParam.height * 9.0 / 16.0);
                            }
                        } else {
                            layoutParam.width = (int) (cpwidth * .62);
                            layoutParam.height = (int) (cpwidth * .62);
                        }

                    }

                    holder.coverLayout.setLayoutParams(layoutParam);

                    // The image is requested at the computed box size so it matches the resized
                    // cover layout.
                    ImageLoader.loadImageWithSizeAndCrop(context, workItem.logo_url, 2131233923, layoutParam.width, layoutParam.height, holder.coverImage);


                    holder.coverImage.setOnClickListener(holder);

                }
                // Runs for every video item, even one with a null target, so the card area is
                // shown. createTimeText is hidden because only separator rows use it.
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.createTimeText.setVisibility(View.GONE);


            } else{
                // Non-video rows act as time separators. Content is hidden, and the time label
                // is shown only when show_create_time is non-empty.
                holder.bottomLayout.setVisibility(View.GONE);

                if (ValidationUtils.isStringNotEmpty(data.show_create_time)){
                    holder.createTimeText.setText(data.show_create_time);
                    holder.createTimeText.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.GONE);
                } else {
                    holder.createTimeText.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Forwards the base adapter's refresh with fromHint unchanged; onLoadMore below does the same
     * for load-more.
     */
    @Override
    public void onRefresh(boolean fromHint) {
        if(listener != null){
            listener.onRefresh(fromHint);
        }
    }

    @Override
    public void onLoadMore(boolean fromHint) {
        if(listener != null){
            listener.onLoadMore(fromHint);
        }
    }

    /**
     * A non-static inner class, so click handling can read the adapter's listener, groupId and
     * context. It is its own OnClickListener and dispatches by view id.
     */
    public class GroupWorkViewHolder extends XBaseViewHolder implements View.OnClickListener {
        public HeadIconView headIcon;
        public TextView userName;
        public TextView timeText, playCountText;
        public ImageView actionIcon;
        public TextView descText;
        public LinearLayout actionLayout;
        public RelativeLayout coverLayout;
        public ImageView coverImage, tagImage;
        public TextView rejectText;
        public View contentLayout, noticeLayout;

        public TextView createTimeText;

        public View actionView;
        public TextView noticeText;
        public LinearLayout bottomLayout;
        public GroupWorkList.Item item;
        public TextView recommendText;

        public GroupWorkViewHolder(View convertView, boolean hasView) {
            super(convertView, hasView);
            // When hasView is false no view is looked up, so every view field stays null.
            // actionView's listener is set once here, while actionLayout and coverImage get theirs
            // in bindItem.
            if (hasView){
                actionView = convertView.findViewById(2131363410);
                actionView.setOnClickListener(this);
                noticeText = (TextView) convertView.findViewById(2131363411);
                contentLayout = convertView.findViewById(2131362387);
                noticeLayout = convertView.findViewById(2131362388);
                headIcon = (HeadIconView) convertView.findViewById(2131363447);
                userName = (TextView) convertView.findViewById(2131370364);
                timeText = (TextView) convertView.findViewById(2131370274);
                playCountText = (TextView) convertView.findViewById(2131369963);
                actionIcon = (ImageView) convertView.findViewById(2131364424);
                descText = (TextView) convertView.findViewById(2131370444);
                coverLayout = (RelativeLayout) convertView.findViewById(2131367330);
                coverImage = (ImageView) convertView.findViewById(2131364592);
                tagImage = (ImageView) convertView.findViewById(2131364549);
                rejectText = (TextView) convertView.findViewById(2131370057);
                actionLayout = (LinearLayout) convertView.findViewById(2131365997);
                bottomLayout = (LinearLayout) convertView.findViewById(2131365764);
                createTimeText = (TextView) convertView.findViewById(2131369350);
                recommendText = (TextView) convertView.findViewById(2131370033);

            }

        }


        @Override
        public void onClick(View v) {
            // The cases match the ids of the views this holder is registered on: actionLayout,
            // coverImage and actionView.
            switch (v.getId()) {


                // actionLayout
                case 2131365997:

                    // Calls the listener with the current item before logging, and only when item,
                    // its target and listener are all present.
                    if (item != null && item.target != null && listener != null) {
                        listener.onItemActionClick(item);

                        Map<String, String> paramsDict = new HashMap<>();
                        GroupWorkList.Work workItem = item.target;
                        paramsDict.put("groupId", groupId);
                        try {
                            JSONObject json = app.util2.JsonUtils.mapToJsonObject(workItem.route);
                            if (json != null) {
                                JSONObject dataJson = json.optJSONObject("data");
                                if (dataJson != null){
                                    paramsDict.put("videoId",String.valueOf(dataJson.optInt("id")));
                                }
                            }
                        }catch (Exception e){}

                        paramsDict.put("itemId", item.item_id);
                        StatUtil.onEvent(53706026, paramsDict);
                    }
                    break;


                // coverImage
                case 2131364592:
                    // Jumps through UnifyJumpHandler with the work's route and logs the click. A
                    // null route does neither.
                    if (item != null && item.target != null && item.target instanceof GroupWorkList.Work) {

                        Map route = ((GroupWorkList.Work) item.target).route;
                        if (route != null) {
                            UnifyJumpHandler.INS.jump(context, ((GroupWorkList.Work) item.target).route, false);
                            Map<String, String> paramsDict = new HashMap<>();
                            paramsDict.put("groupId", groupId);

                            try {
                                JSONObject json = app.util2.JsonUtils.mapToJsonObject(route);
                                if (json != null) {
                                    JSONObject dataJson = json.optJSONObject("data");
                                    if (dataJson != null){
                                        paramsDict.put("videoId",String.valueOf(dataJson.optInt("id")));
                                    }
                                }

                            }catch (Exception e){}

                            paramsDict.put("itemId", item.item_id);
                            StatUtil.onEvent(53706028, paramsDict);
                        }

                    }
                    break;

                // actionView
                case 2131363410:
                    // The notice action only forwards to onNoticeClick; no event is logged here.
                    if (listener != null){
                        listener.onNoticeClick();
                    }
                    break;
            }
        }
    }


    /**
     * Callbacks the host supplies: refresh and load-more forwarded from the adapter, the action
     * area click with its item, and the notice action click.
     */
    public interface GroupWorkListener {
        void onRefresh(boolean fromHint);

        void onItemActionClick(GroupWorkList.Item selectedItem);

        void onNoticeClick();

        void onLoadMore(boolean fromHint);
    }
}

/*
 * Pages through the groups two at a time: page n shows groupData entries 2n on the left and 2n+1
 * on the right. instantiateItem inflates the page and adds it to the container. For each of the
 * two groups it logs an exposure event, then fills in the name, logo with pendant, join tag, level
 * and member count. Each half gets a click handler that logs a click event with the same map as
 * its exposure event and jumps to that group's route. destroyItem removes the view that
 * instantiateItem added, and isViewFromObject relies on that view being the page key.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderRectangleView;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class MainHot3GroupViewAdapter extends PagerAdapter {
    public Context context;
    /**
     * Stored as passed in, so changes made elsewhere to this list show up in getCount and
     * instantiateItem.
     */
    public List<MainHot3Bean.ItemsBean.TargetBean.GroupDataBean> groupData;
    public String channelType;

    public MainHot3GroupViewAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.GroupDataBean> groupData, String channelType) {
        this.context = context;
        this.groupData = groupData;
        this.channelType = channelType;
    }

    @Override
    public int getCount() {
        // Each page shows two groups side by side
        return groupData == null ? 0 : groupData.size() / 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the inflated view returned by instantiateItem, so it can be removed
        // directly.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.item_main_hot_3_group, container, false);
        // The view is added here and removed in destroyItem, which keeps the container's children
        // in step with live pages.
        container.addView(view);

        // Page 1 reads entries 2 and 3. Together with getCount, this keeps both indexes inside the
        // list.
        MainHot3Bean.ItemsBean.TargetBean.GroupDataBean first = groupData.get(position * 2);
        MainHot3Bean.ItemsBean.TargetBean.GroupDataBean second = groupData.get(position * 2 + 1);

        LogUtil.log("MainHot3GroupViewAda---", "instantiateItem, mData.size() = " + groupData.size());

        HashMap<String, String> eventMaps = new HashMap<>();
        // Each group gets its own map, and the matching click handler reuses it. The position
        // recorded is the page index, so both halves log the same position.
        eventMaps.put("groupId", first.getId() + "");
        eventMaps.put("channelType", channelType);
        eventMaps.put("position", position + "");
        // Fires each time the pager instantiates this page, so a page that is recreated after
        // being destroyed is logged again.
        StatUtil.onEvent(53718003, eventMaps);

        HashMap<String, String> eventMapsSecond = new HashMap<>();
        eventMapsSecond.put("groupId", second.getId() + "");
        eventMapsSecond.put("channelType", channelType);
        eventMapsSecond.put("position", position + "");
        StatUtil.onEvent(53718003, eventMapsSecond);

        TextView mGroupNameTvLeft = view.findViewById(R.id.tv_group_name_left);
        TextView mGroupNameTvRight = view.findViewById(R.id.tv_group_name_right);
        mGroupNameTvLeft.setText(first.getGroup_name());
        mGroupNameTvRight.setText(second.getGroup_name());

        VipPendantHeaderRectangleView mGroupIvLeft = view.findViewById(R.id.iv_group_content_left);
        VipPendantHeaderRectangleView mGroupIvRight = view.findViewById(R.id.iv_group_content_right);
        mGroupIvLeft.refreshUserUrl(first.getLogo_url(), first.getGroup_pendant());
        mGroupIvRight.refreshUserUrl(second.getLogo_url(), second.getGroup_pendant());

        TextView mTagTvLeft = view.findViewById(R.id.tv_tag_left);
        TextView mTagTvRight = view.findViewById(R.id.tv_tag_right);
        // Only 0 counts as not joined; any other value shows the already-added text.
        if (first.getJoined_group() == 0) {
            mTagTvLeft.setText(R.string.btn_join_crazy_text);
        } else {
            mTagTvLeft.setText(R.string.crazy_text_already_added);
        }

        if (second.getJoined_group() == 0) {
            mTagTvRight.setText(R.string.btn_join_crazy_text);
        } else {
            mTagTvRight.setText(R.string.crazy_text_already_added);
        }

        TextView mLevelTvLeft = view.findViewById(R.id.tv_level_left);
        TextView mLevelTvRight = view.findViewById(R.id.tv_level_right);
        // The level is prefixed, so a level of 3 shows as "Lv3".
        mLevelTvLeft.setText("Lv" + first.getLevel());
        mLevelTvRight.setText("Lv" + second.getLevel());

        TextView mMemberTvLeft = view.findViewById(R.id.tv_member_left);
        TextView mMemberTvRight = view.findViewById(R.id.tv_member_right);
        mMemberTvLeft.setText(first.getMember_count());
        mMemberTvRight.setText(second.getMember_count());

        RelativeLayout mContainerLeft = view.findViewById(R.id.rl_main_hot_3_group_left);
        RelativeLayout mContainerRight = view.findViewById(R.id.rl_main_hot_3_group_right);
        mContainerLeft.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Logs the click before jumping, and uses the same map as this group's exposure
                // event.
                StatUtil.onEvent(53718004, eventMaps);
                UnifyJumpHandler.INS.jump(context, first.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mContainerRight.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53718004, eventMapsSecond);
                UnifyJumpHandler.INS.jump(context, second.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Returning the view makes it the key object that isViewFromObject and destroyItem
        // receive.
        return view;
    }
}

/*
 * Shows a group's space for the group id passed in, closing at once when no id is given. Watchers
 * (the default when the flag is missing) get a single group-space page under a plain title. Others
 * get a tab bar with a second, recommended page. Page changes drive the detail and message icons.
 * They are hidden on the second page and shown on the first only when role is set and not "0".
 * role is read here but not assigned anywhere in this class.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.group.fragment.GroupWorkFragment;
import cn.galvivo.modules.group.fragment.GroupWorkRecommendFragment;
import cn.galvivo.im.activity.VideoMessageSelectActivity;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

public class GroupZoneActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * role stays null unless set from outside. With null, showOptionBtn shows nothing.
     */
    public String groupId, role;
    public boolean isWatcher;
    public ViewPager viewPager;
    public ImageView detailIcon;
    public ImageView messageIcon;

    public static void showActivity(Context context, String groupId, boolean isWatcher, boolean finishCurrentActivity) {
        Intent intent = new Intent(context, GroupZoneActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("is_watcher", isWatcher);
        PushJumpHandler.startActivity(context, intent, finishCurrentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_zone);

        groupId = getIntent().getStringExtra("groupId");
        // A missing flag defaults to true, so the single-page watcher layout is used.
        isWatcher = getIntent().getBooleanExtra("is_watcher", true);
        // finish() does not return from onCreate, so return before initView runs with a null groupId.
        if (groupId == null) {
            finish();
            return;
        }
        initView();
    }

    public final void initView() {
        findViewById(R.id.back).setOnClickListener(this);

        detailIcon = findViewById(R.id.detail_icon);
        detailIcon.setOnClickListener(this);

        messageIcon = findViewById(R.id.message_icon);
        messageIcon.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);

        TextView title = findViewById(R.id.title);
        V4TopPagerView topPagerView = findViewById(R.id.top_pager_view);
        topPagerView.setLineWidth(AppUtil.dp2px(16));
        // objects holds the tab titles. It stays empty for watchers, whose tab bar is still wired
        // to the pager but hidden.
        List<Object> objects = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(GroupWorkFragment.newInstance(groupId));
        if (!isWatcher) {
            title.setVisibility(View.GONE);
            topPagerView.setVisibility(View.VISIBLE);
            // Titles must line up with fragmentList: index 0 is the group space from
            // GroupWorkFragment, index 1 the recommended page.
            objects.add("群空间");
            objects.add("已推荐");
            fragmentList.add(GroupWorkRecommendFragment.newInstance(groupId));
        } else {
            title.setVisibility(View.VISIBLE);
            topPagerView.setVisibility(View.GONE);
        }
        topPagerView.reset();
        topPagerView.setViewPager(viewPager);
        topPagerView.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String item) {
                return item;
            }
        });
        topPagerView.setObjectList(objects);
        CommonFragmentPagerAdapter workPagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(workPagerAdapter);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.detail_icon:
                GroupDetailActivity.showActivity(this, groupId);
                break;
            case R.id.message_icon:
                // The message icon opens the video message picker for this group, with a groupzone
                // flag set to true.
                Intent intent = new Intent(this, VideoMessageSelectActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupzone", true);
                startActivity(intent);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 1 exists only for non-watchers. Returning to page 0 can show the icons again
        // but never hides them.
        if (position == 0) {
            showOptionBtn();
        } else if (position == 1) {
            detailIcon.setVisibility(View.GONE);
            messageIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void showOptionBtn() {
        // Both conditions must hold: page 0 is current and role is non-null. A role of "0" leaves
        // the icons as they are.
        if (viewPager.getCurrentItem() == 0 && role != null) {
            if (!role.equals("0")) {
                detailIcon.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}

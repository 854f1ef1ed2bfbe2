/*
 * Shows group categories as swipeable pages with a tab strip above them. onCreate sets up the
 * views, then loadData requests the group list once. On a reply with data, refreshUI builds one
 * GroupList2Fragment per category and links the tabs to the pager. The response from that first
 * request is handed only to the first page's fragment. Page changes are logged with the selected
 * category title.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.group.fragment.GroupList2Fragment;
import cn.galvivo.modules.main.model.bean.GroupListResponse;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.CommonFragmentStatePagerAdapter;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class GroupList2Activity extends BaseActivity  {
    public TopBar topBar;
    public ViewPager viewPager;
    public V4TopPagerView<String> topPager;
    public GroupListResponse groupList;
    /**
     * Reused for every page-change event; the "type" entry is overwritten each time.
     */
    public Map<String, String> eventParams = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558572);


        initView();
        // Runs after initView because refreshUI uses viewPager and topPager, which initView
        // assigns.
        loadData();
        StatUtil.onEvent(53307006);
    }

    public final void initView() {
        viewPager = findViewById(R.id.view_pager);

        topPager =  findViewById(2131368671);
        topPager.setNormalColor(Color.parseColor("#333333"));
        topPager.setLineWidth(AppUtil.dp2px(16.0F));
        topPager.setTextSize(18);
        topPager.selectedTextSize = AppUtil.dp2px(15.0F);
        topPager.textPadding = AppUtil.dp2px(2.0F);
        // Tab titles are the category title strings, returned unchanged.
        topPager.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {

            @Override
            public String getTitle(String t) {
                return t;
            }
        });

        topBar = findViewById(2131368652);
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53307007);
                finish();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Requests with null and 0 arguments; a failure is ignored, so the pager stays empty.
     */
    public final void loadData() {
        ApiClient.getInstance().getApiService()
                .getGroupList(null, 0)
                .enqueue(new Callback<BaseResponse<GroupListResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<GroupListResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<GroupListResponse>> call, Response<BaseResponse<GroupListResponse>> response) {
                        // groupList is set only when both body and data exist, which refreshUI
                        // relies on when it reads groupList.cats.
                        if (response.body() != null && response.body().data != null) {
                            groupList = response.body().data;
                            refreshUI();
                        }
                    }
                });
    }

    public final void refreshUI() {
        // With a null or empty category list nothing is built and the screen stays without pages.
        if (ValidationUtils.isCollectionNotEmpty(groupList.cats)) {
            List fragments = new ArrayList<>();
            final List<String> titles = new ArrayList<>();

            for (int i = 0; i < groupList.cats.size(); i++) {
                GroupListResponse.GroupCatItem item = groupList.cats.get(i);
                titles.add(item.title);
                // Only the first fragment receives the loaded list. With three categories,
                // fragment 0 gets groupList and fragments 1 and 2 get null.
                fragments.add(GroupList2Fragment.newInstance(item.cat_id, i == 0 ? groupList : null));
            }

            CommonFragmentStatePagerAdapter groupListFragmentAdapter = new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(groupListFragmentAdapter);

            topPager.setObjectList(titles);
            // Added after the adapter is set, so each later page selection logs that page's title
            // under "type".
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    LogUtil.log("GroupList2Activity---", "refreshUI onPageSelected, position = " + position);
                    eventParams.put("type", titles.get(position));
                    StatUtil.onEvent(53307008, eventParams);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPxels) {
                }

                @Override
                public void onPageScrollStateChanged(int paramInt) {
                }
            });
            topPager.setViewPager(viewPager);
        }
    }

    /**
     * Callback interface with one method for asking for more data.
     */
    public interface LoadMoreListener {
        void loadMoreData();
    }

     /**
      * Starts the screen with a plain startActivity call and no extras.
      */
     public static void showActivity(Context context) {
        Intent intent = new Intent(context, GroupList2Activity.class);
        context.startActivity(intent);
    }

}

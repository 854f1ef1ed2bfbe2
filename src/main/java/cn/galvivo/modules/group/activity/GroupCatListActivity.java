/*
 * Shows group categories in an expandable list and turns a tap into a category choice. onCreate
 * adds a header, attaches CatAdapter and this activity as click listeners, registers on EventBus,
 * then loadData fetches the categories asynchronously into catResponse and refreshes the adapter.
 * Tapping a category with sub-categories expands it, first collapsing the one recorded in
 * expandedGroupIndex, and stores an expand flag on each bean so getGroupView draws the matching
 * arrow. A category without sub-categories, or any sub-category tap, goes to selectCat. A
 * GroupCreateSubmitSuccessEvent finishes the screen, and onDestroy unregisters from EventBus.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.GroupCreateSubmitSuccessEvent;
import cn.galvivo.modules.group.model.bean.GroupCatResponse;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

/**
 * 群组分类列表
 */

public class GroupCatListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Null until loadData succeeds; the adapter then reports zero groups, so no row can be clicked
     * before data arrives.
     */
    public GroupCatResponse catResponse;
    public CatAdapter adapter;

    public static void showActivity(Context context, boolean isAnim){
        Intent intent = new Intent(context, GroupCatListActivity.class);
        PushJumpHandler.startActivity(context, intent, isAnim);
    }

    /**
     * Index of the last group toggled in onGroupClick; -1 means none yet. It is not reset on
     * collapse, so tapping group 2 twice expands and then collapses it, leaving the index at 2.
     */
    public int expandedGroupIndex = -1;

    /**
     * Builds a GroupCreateBody holding the chosen id, which is either a top-level or a
     * sub-category id.
     */
    public final void selectCat(String id){
        GroupCreateBody createBody = new GroupCreateBody();
        createBody.cat_id = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_cat_list);

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandable_view);
        // Inflated against the list for its layout params but not attached; the header is added
        // before setAdapter, which older Android versions require.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_group_cat_list, listView, false);
        listView.addHeaderView(headerView);
        adapter = new CatAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        //添加监听
        EventBus.getDefault().register(this);

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void loadData(){
        // Failure is ignored and the list stays as it was; success replaces catResponse wholesale,
        // so expand flags then come from the new beans.
        ApiClient.getInstance().getApiService().getGroupCategories().enqueue(new Callback<BaseResponse<GroupCatResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<GroupCatResponse>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<GroupCatResponse>> call, Response<BaseResponse<GroupCatResponse>> response) {
                if(response != null && response.body() != null && response.body().data != null) {
                    BaseResponse<GroupCatResponse> responseData = response.body();
                    catResponse = responseData.data;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupIndex, long id) {
        // Only groups with sub-categories toggle; the others are chosen at once through selectCat.
        if(ValidationUtils.isCollectionNotEmpty(catResponse.cat_list.get(groupIndex).sub_list)) {
            //当多个父条目时，收起上一个打开的
            if(expandedGroupIndex >= 0 && groupIndex != expandedGroupIndex && ValidationUtils.isCollectionNotEmpty(catResponse.cat_list.get(expandedGroupIndex).sub_list)) {
                boolean isExpand = expandableListView.isGroupExpanded(expandedGroupIndex);
                ImageView indicatorView = view.findViewById(R.id.arrow_icon);
                if((isExpand)) {
                    expandableListView.collapseGroup(expandedGroupIndex);
                    indicatorView.setImageResource(R.drawable.group_arrow_collapsed);
                    catResponse.cat_list.get(expandedGroupIndex).expand = !isExpand;
                }
            }

            expandedGroupIndex = groupIndex;
            boolean isExpand = expandableListView.isGroupExpanded(groupIndex);
            ImageView indicatorView = view.findViewById(R.id.arrow_icon);
            if((isExpand)) {
                expandableListView.collapseGroup(groupIndex);
                indicatorView.setImageResource(R.drawable.group_arrow_collapsed);
            } else {
                expandableListView.expandGroup(groupIndex, true);
                indicatorView.setImageResource(R.drawable.group_arrow_expanded);
            }
            // The flag mirrors the new state so getGroupView draws the right arrow when rows are
            // rebuilt or recycled.
            catResponse.cat_list.get(groupIndex).expand = !isExpand;
        }else{
            selectCat(catResponse.cat_list.get(groupIndex).id);
        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(expandableListView, view, groupIndex);
        // Returning true consumes the click, so ExpandableListView does not run its own expand or
        // collapse on top of the manual one.
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupIndex, int childInde, long id) {
        // Both indexes are the adapter positions, so childInde indexes the sub_list of that
        // category.
        GroupCatResponse.GroupSubCatBean bean = catResponse.cat_list.get(groupIndex).sub_list.get(childInde);
        selectCat(bean.id);
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(expandableListView, view, groupIndex, childInde);
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupCreateSubmitSuccessEvent event) {
        finish();
    }

    public class CatAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            // Zero groups while data is missing or empty, which keeps getGroup from being called
            // on a null catResponse.
            if(catResponse == null || !ValidationUtils.isCollectionNotEmpty(catResponse.cat_list)){
                return 0;
            }
            return catResponse.cat_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupCatResponse.GroupCatBean catBean = this.getGroup(groupPosition);
            // A null or empty sub_list counts as zero children, matching getGroupView, which hides
            // the arrow in that case.
            if (ValidationUtils.isCollectionNotEmpty(catBean.sub_list)) {
                return catBean.sub_list.size();
            }
            return 0;
        }

        @Override
        public GroupCatResponse.GroupCatBean getGroup(int index) {
            return catResponse.cat_list.get(index);
        }

        @Override
        public GroupCatResponse.GroupSubCatBean getChild(int groupIndex, int childIndex) {
            return this.getGroup(groupIndex).sub_list.get(childIndex);
        }

        @Override
        public long getGroupId(int groupIndex) {
            // Positions serve as ids; since hasStableIds returns false, the list does not rely on
            // them across data changes.
            return groupIndex;
        }

        @Override
        public long getChildId(int groupIndex, int childIndex) {
            return childIndex;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field, including the arrow's visibility, is set on each
            // call and a reused view keeps nothing from its previous category.
            if(convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_cat, parent, false);
            }

            GroupCatResponse.GroupCatBean catBean = this.getGroup(groupIndex);
            ImageView imageIcon = convertView.findViewById(R.id.image_icon);
            ImageLoader.loadImage(activity, catBean.icon_url, 0, imageIcon);

            TextView textName = convertView.findViewById(R.id.text_name);
            textName.setText(catBean.name);

            ImageView indicatorIcon = convertView.findViewById(R.id.arrow_icon);
            if(ValidationUtils.isCollectionNotEmpty(catBean.sub_list)) {
                indicatorIcon.setVisibility(View.VISIBLE);
                // The arrow follows the bean's expand flag, not the isExpanded argument, so it
                // matches what onGroupClick recorded.
                if(catBean.expand)
                    indicatorIcon.setImageResource(R.drawable.group_arrow_expanded);
                else
                    indicatorIcon.setImageResource(R.drawable.group_arrow_collapsed);

            }else {
                indicatorIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_sub_cat, parent, false);
            }

            GroupCatResponse.GroupSubCatBean subCatBean = this.getChild(groupIndex, childIndex);
            TextView textName = convertView.findViewById(R.id.tv_name);
            textName.setText(subCatBean.name);

            View topLineView = convertView.findViewById(R.id.top_line);
            // The separator is hidden above the first sub-category of each group and shown above
            // the rest.
            topLineView.setVisibility(childIndex == 0 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupIndex, int childIndex) {
            // Must return true for onChildClick to be called.
            return true;
        }
    }

}

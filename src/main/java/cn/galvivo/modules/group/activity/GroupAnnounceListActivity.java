/*
 * Lists a group's announcements page by page, 20 per request, and offers a publish button to roles
 * 0 and 1. The adapter's refresh and load-more callbacks both call loadAnnounces. It derives a
 * request offset from the items already held in announceBean: offset 0 replaces the bean and the
 * adapter data, and any other offset appends the new items and announces the inserted range. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy. Each
 * AnnounceChangeEvent, such as the one the detail screen posts after a delete, reloads the list.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.AnnounceChangeEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.main.model.bean.GroupAnnounceItemBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.ThreadMode;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class GroupAnnounceListActivity extends BaseActivity implements View.OnClickListener {

    public XBaseView<GroupAnnounceItemBean.GroupAnnounceItem, AnnounceViewHolder> listView;
    public Button publishButton;
    public String groupId;
    public GroupAnnounceItemBean announceBean;

    public static void showActivity(Context activity, String id, boolean animation) {
        Intent intent = new Intent(activity, GroupAnnounceListActivity.class);
        // The extra key must match the one read back in onCreate.
        intent.putExtra("group_id", id);
        PushJumpHandler.startActivity(activity, intent, animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_list);
        publishButton = (Button) findViewById(R.id.action_btn);
        publishButton.setOnClickListener(this);
        groupId = getIntent().getStringExtra("group_id");

        // This is a raw cast; the field's generic types rely on the layout holding a matching
        // XBaseView.
        listView = (XBaseView) findViewById(R.id.list_view);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(activity, LinearLayout.VERTICAL, false));
        listView.setUnifyListener(new AnnounceAdapter());
        listView.autoRefresh();
        // Registration must stay paired with the unregister in onDestroy so the bus drops its
        // reference to this activity.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnnounceChangeEvent event) {
        listView.autoRefresh();
    }

    public final void loadAnnounces(final boolean refresh) {
        // Refresh always asks from 0, and load-more asks from the current count. Example: with 40
        // items held, the next request is offset 40, limit 20. If nothing is loaded yet, load-more
        // also falls back to 0.
        int offset = 0;
        if (!refresh) {
            if (announceBean != null && ValidationUtils.isCollectionNotEmpty(announceBean.list)) {
                offset = announceBean.list.size();
            }
        }
        // The response handler branches on this offset rather than on the refresh flag, so a
        // load-more with an empty list is treated as a full replacement.
        final int finalOffset = offset;
        ApiClient.getInstance().getApiService().getGroupAnnounceList(groupId, offset, 20).enqueue(new Callback<BaseResponse<GroupAnnounceItemBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<GroupAnnounceItemBean>> call, Throwable t) {
                // Both indicators are stopped because this method serves both refresh and
                // load-more.
                listView.finishRefresh();
                listView.finishLoadMore();
            }

            @Override
            public void onResponse(Call<BaseResponse<GroupAnnounceItemBean>> call, Response<BaseResponse<GroupAnnounceItemBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    GroupAnnounceItemBean bean = response.body().data;
                    if (finalOffset == 0) {
                        announceBean = bean;
                        // Role comes from the response, so the button label is recomputed on every
                        // first-page load.
                        refreshPublishButton();
                        listView.getItemAdapter().setData(announceBean.list);
                    } else {
                        // The old size is the start of the insertion. Example: 20 held and 20 more
                        // received gives notifyItemRangeInserted(20, 20).
                        int size = announceBean.list.size();
                        announceBean.list.addAll(bean.list);
                        listView.getItemAdapter().notifyItemRangeInserted(size, bean.list.size());
                    }
                }
                // The indicators are stopped even when the body or data is missing.
                listView.finishRefresh();
                listView.finishLoadMore();
            }
        });
    }

    public class AnnounceAdapter extends BaseItemAdapter<GroupAnnounceItemBean.GroupAnnounceItem, AnnounceViewHolder> {

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_group_announce_list;
        }

        @Override
        public AnnounceViewHolder createHolder(View v, boolean isItem) {
            return new AnnounceViewHolder(v, isItem);
        }

        @Override
        public void bindItem(AnnounceViewHolder holder, int position, GroupAnnounceItemBean.GroupAnnounceItem item, int itemType) {
            holder.announce = item;
            SimpleUser user = item.user;
            // The user id arrives as a string and is parsed to int for the icon view.
            holder.headIcon.setUserIcon(Integer.parseInt(user.id), user.icon_url, 0);
            holder.nameView.setText(user.name);
            // Both branches set visibility because holders are reused; otherwise a recycled row
            // would keep the previous item's tag icon.
            if (ValidationUtils.isStringNotEmpty(item.tag_url)) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(activity, item.tag_url, 0, holder.tagIcon);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);
            // With a preview image the title gets 3 lines, without it 2; as with the tag, both
            // branches set this for recycled rows.
            if (ValidationUtils.isStringNotEmpty(item.pre_image_url)) {
                holder.titleView.setMaxLines(3);
                holder.previewImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(activity, item.pre_image_url, R.drawable.blacksquare, holder.previewImage);
            } else {
                holder.previewImage.setVisibility(View.GONE);
                holder.titleView.setMaxLines(2);
            }
            holder.pvCountView.setText(item.pv_count);
            holder.timeView.setText(item.time);
        }

        @Override
        public void onItemClick(View view, GroupAnnounceItemBean.GroupAnnounceItem item) {
            // Navigation is driven entirely by the item's route value.
            UnifyJumpHandler.INS.jump(activity, item.route, false);
        }

        @Override
        public void onRefresh(boolean first) {
            loadAnnounces(true);
        }

        @Override
        public void onLoadMore(boolean first) {
            loadAnnounces(false);
        }
    }

    public class AnnounceViewHolder extends XBaseViewHolder {

        public HeadIconView headIcon;
        public TextView nameView;
        public ImageView tagIcon;
        public TextView titleView;
        public ImageView previewImage;
        public TextView pvCountView;
        public TextView timeView;
        public GroupAnnounceItemBean.GroupAnnounceItem announce;

        public AnnounceViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            // Only item holders look up child views; other holders leave these fields null, so
            // bindItem must only receive item holders.
            if (isItem) {
                headIcon = (HeadIconView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                tagIcon = (ImageView) itemView.findViewById(R.id.icon_recommend);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                previewImage = (ImageView) itemView.findViewById(R.id.iv_cover);
                pvCountView = (TextView) itemView.findViewById(R.id.tv_pv_count);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }

    public final void refreshPublishButton() {
        // Roles 0 and 1 get the label and red text; any other role gets empty text. This matches
        // the roles onClick lets through.
        switch (announceBean.role) {
            case 0:
            case 1:
                publishButton.setText("发公告");
                publishButton.setTextColor(Color.parseColor("#f55a45"));
                break;
            default:
                publishButton.setText("");
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            // Before the first response arrives announceBean is null, so taps do nothing until a
            // page has loaded.
            if (announceBean != null) {
                switch (announceBean.role) {
                    case 0:
                    case 1:
                        GroupAnnouncePublishActivity.showActivity(activity, groupId, false);
                        break;
                }
            }
        }
        // Click tracking runs for every click, whatever its result.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Shows a paged list of live-stream items fetched with getLiveRecommendList and lets the user open
 * a settings page from the header. The XBaseView drives loading: RecommendAdapter is its listener
 * and maps refresh to loadRecommendList(true) and load-more to loadRecommendList(false). Each row
 * is drawn from the item's status. Status 0 starts an endlessly repeating slide animation, 1 shows
 * an end text, and 2 and 3 show an urge button that calls urgeLive and marks the item as status 3.
 * Every running slide animator is kept in pulseAnimators so that onDestroy can cancel them all.
 */
package cn.galvivo.modules.live_trtc.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import businessPresenter.ListItem;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;
import api.ApiClient;
import app.util2.ImageLoader;
import navigation.PushJumpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//直播开播通知列表
public class LiveDynamicListActivity extends BaseActivity implements View.OnClickListener {

    public XBaseView<LiveRecommendBean, RecommendViewHolder> feedView;
    /**
     * Holds only the page returned by the latest refresh; load-more pages go straight into the
     * adapter. It is read to decide whether a load-more starts from offset 0.
     */
    public LiveRecommendResp recommendResp;
    /**
     * Shown in place of feedView when a refresh returns no data or an empty list.
     */
    public BlankView emptyView;
    /**
     * Every slide animator that is currently started. bindItem removes a row's animator when the
     * row is rebound, and onDestroy cancels whatever remains. The animators repeat forever and
     * would otherwise keep updating rows after the activity is gone.
     */
    private final List<ValueAnimator> pulseAnimators = new ArrayList<>();

    /**
     * from_push is passed through unchanged to PushJumpHandler, which starts the activity.
     */
    public static void showActivity(Context context, boolean from_push) {
        Intent intent = new Intent(context, LiveDynamicListActivity.class);
        PushJumpHandler.startActivity(context, intent, from_push);
    }

    /**
     * refresh passes a null cursor to fetch from the start; load-more sends the count of items
     * already held by the adapter as the offset.
     */
    public final void loadRecommendList(boolean refresh) {
        // null means "from the start" for a refresh; load-more always sends a number.
        Integer cursor = null;
        if (!refresh) {
            // recommendResp is only replaced on refresh and appended pages go to the adapter, not
            // into this list, so the offset is the number of items the adapter holds.
            if (recommendResp != null && ValidationUtils.isCollectionNotEmpty(recommendResp.recommend_list))
                cursor = feedView.getItemAdapter().getItemCount();
            else
                cursor = 0;
        }
        // Start time of the request, used for the load-duration event sent on a successful
        // response.
        long loadingTimeStart = System.currentTimeMillis();
        ApiClient.getInstance().getApiService().getLiveRecommendList(cursor).enqueue(new Callback<BaseResponse<LiveRecommendResp>>() {
            @Override
            public void onFailure(Call<BaseResponse<LiveRecommendResp>> call, Throwable t) {
                // Both indicators are stopped because a single callback serves both refresh and
                // load-more, and the failure path does not know which of the two is showing.
                feedView.finishRefresh();
                feedView.finishLoadMore();
            }

            @Override
            public void onResponse(Call<BaseResponse<LiveRecommendResp>> call, Response<BaseResponse<LiveRecommendResp>> response) {
                // A null body or null data on refresh hides the list and shows the empty view.
                if (response != null && response.body() != null && response.body().data != null) {
                    BaseResponse<LiveRecommendResp> baseResponse = response.body();
                    long loadingTimeEnd = System.currentTimeMillis();
                    // Logged only when data arrives, as milliseconds between sending the request
                    // and handling the response; for example, a start at 1000 and an end at 1350
                    // logs 350.
                    StatUtil.trackKeyValueEvent("live_dynamic_load",
                            new KeyValueEvent("loading_time", loadingTimeEnd - loadingTimeStart)
                    );
                    LiveRecommendResp resp = baseResponse.data;
                    // Makes the list visible again in case an earlier empty refresh had hidden it.
                    feedView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // A refresh replaces the adapter's items and the held page. A load-more
                    // appends to the adapter and leaves recommendResp unchanged.
                    if (refresh) {
                        recommendResp = resp;
                        if (ValidationUtils.isCollectionNotEmpty(recommendResp.recommend_list)) {
                            feedView.getItemAdapter().setItems(recommendResp.recommend_list);
                        } else {
                            feedView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        feedView.getItemAdapter().addItems(resp.recommend_list);
                    }
                } else if (refresh) {
                    feedView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Stopping both indicators on every path keeps the spinner from being left running
                // after an empty or failed page.
                feedView.finishRefresh();
                feedView.finishLoadMore();
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the header's right_layout opens the settings page; the click is still passed to
        // trackViewOnClick for every view.
        if (v.getId() == R.id.right_layout) {
            LiveDynamicSettingActivity.showActivity(activity, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_dynamic_list_layout);
        emptyView = findViewById(R.id.main_empty_view);
        feedView = (XBaseView<LiveRecommendBean, RecommendViewHolder>) findViewById(R.id.list_view);
        feedView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        RecommendAdapter itemAdapter = new RecommendAdapter();
        // The adapter is registered as the list's listener, so refresh and load-more requests from
        // feedView reach its onRefresh and onLoadMore.
        feedView.setUnifyListener(itemAdapter);
        feedView.autoRefresh();

        findViewById(R.id.right_layout).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Cancels each infinite animator before the activity is torn down, then empties the list.
        for (ValueAnimator animator : pulseAnimators) {
            animator.cancel();
        }
        pulseAnimators.clear();
        super.onDestroy();
    }

    /**
     * Binds each item to a row and routes list refresh and load-more to loadRecommendList. A row
     * click opens the item's route and logs the item's status.
     */
    public class RecommendAdapter extends BaseItemAdapter<LiveRecommendBean, RecommendViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.live_dynamic_list_item;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void bindItem(RecommendViewHolder holder, int position, LiveRecommendBean bean, int viewType) {
            // Stored so that the holder's urge-button click knows which item and which user it
            // acts on.
            holder.bean = bean;
            holder.headIcon.setUserIcon(0, bean.user.icon_url, bean.user.vip);
            if (ValidationUtils.isStringNotEmpty(bean.tag_url)) {
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, bean.tag_url, 0, holder.tagImage);
            } else {
                holder.tagImage.setVisibility(View.GONE);
            }
            holder.titleText.setText(bean.recommend_title);
            holder.descText.setText(bean.recommend_desc);

            // Rows are reused, so every status-dependent view is reset first and each status case
            // then turns on only its own views. The row's previous animator is cancelled and
            // removed from pulseAnimators so a reused row never has two animators moving the same
            // image.
            holder.pulseView.setVisibility(View.GONE);
            holder.pulseImage.clearAnimation();
            if (holder.pulseAnimator != null) {
                holder.pulseAnimator.cancel();
                pulseAnimators.remove(holder.pulseAnimator);
                holder.pulseAnimator = null;
            }
            holder.pushButton.setVisibility(View.GONE);
            holder.endText.setVisibility(View.GONE);
            switch (bean.status) {
                case 0: // 直播中
                    holder.pulseView.setVisibility(View.VISIBLE);
                    // Slides pulseImage horizontally from -140dp to +180dp in 1500 ms and then
                    // starts over. At a density of 2.0 that is a sweep from -280 px to 360 px.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(-AppUtil.dp2px(140), AppUtil.dp2px(180));
                    valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int i = (int)animation.getAnimatedValue();
                            holder.pulseImage.setTranslationX(i);
                        }
                    });
                    valueAnimator.start();
                    // Kept on the holder so the next bind of this row can cancel it, and in the
                    // shared list so onDestroy can cancel it.
                    holder.pulseAnimator = valueAnimator;
                    pulseAnimators.add(valueAnimator);
                    break;
                case 1: // 已结束
                    holder.endText.setVisibility(View.VISIBLE);
                    holder.endText.setText(bean.end_desc);
                    break;
                // Status 2 and status 3 share the same button. Its selected state marks an item as
                // already urged, and the holder's click handler ignores clicks on a selected
                // button.
                case 2: // 未开播，可催播
                    holder.pushButton.setVisibility(View.VISIBLE);
                    holder.pushButton.setSelected(false);
                    holder.pushButton.setText("催播");
                    break;
                case 3: // 已催播
                    holder.pushButton.setVisibility(View.VISIBLE);
                    holder.pushButton.setSelected(true);
                    holder.pushButton.setText("已催播");
                    break;

            }
        }

        @Override
        public void onItemClick(View v, LiveRecommendBean bean) {
            // Ignores a second tap that arrives too soon after the first.
            if (isFastDoubleClick())
                return;
            // The jump happens even when the item has no user; only the statistics below need
            // bean.user.
            UnifyJumpHandler.INS.jump(activity, bean.route, false);

            if (bean.user == null)
                return;
            // Status 0 is logged as living and 1 as finished. Every other value, including 2 and
            // 3, is logged as not_live_for_ages.
            if (bean.status == 0) {
                StatUtil.trackKeyValueEvent("live_dynamic_item_click",
                        new KeyValueEvent("anchor_id", bean.user.id),
                        new KeyValueEvent("live_status", "living"));
            } else if (bean.status == 1) {
                StatUtil.trackKeyValueEvent("live_dynamic_item_click",
                        new KeyValueEvent("anchor_id", bean.user.id),
                        new KeyValueEvent("live_status", "finished"));
            } else {
                StatUtil.trackKeyValueEvent("live_dynamic_item_click",
                        new KeyValueEvent("anchor_id", bean.user.id),
                        new KeyValueEvent("live_status", "not_live_for_ages"));
            }
        }

        @Override
        public RecommendViewHolder createHolder(View itemView, boolean vertical) {
            return new RecommendViewHolder(itemView, vertical);
        }

        @Override
        public void onLoadMore(boolean vertical) {
            loadRecommendList(false);
        }

        @Override
        public void onRefresh(boolean vertical) {
            loadRecommendList(true);
        }
    }

    /**
     * Holds one row's views and handles its urge button. The current item and slide animator are
     * kept here so that a reused row can be reset.
     */
    public class RecommendViewHolder extends XBaseViewHolder implements View.OnClickListener {

        public LiveRecommendBean bean;
        public HeadIconView headIcon;
        public ImageView tagImage;
        public TextView titleText;
        public TextView descText;
        public TextView endText;
        public View pulseView;
        public ImageView pulseImage;
        public TextView pushButton;
        /**
         * The animator running on this row, or null. Cleared on each bind, so a row holds at most
         * one.
         */
        private ValueAnimator pulseAnimator;

        public RecommendViewHolder(View convertView, boolean vertical) {
            super(convertView, vertical);
            // Views are looked up only for the vertical layout; otherwise every view field stays
            // null.
            if (vertical) {
                headIcon = convertView.findViewById(R.id.live_head_icon);
                tagImage = convertView.findViewById(R.id.date_tag_image);
                titleText = convertView.findViewById(R.id.date_title_text);
                descText = convertView.findViewById(R.id.date_desc_text);
                endText = convertView.findViewById(R.id.live_end_text);
                pulseView = convertView.findViewById(R.id.pulse_layout);
                pulseImage = convertView.findViewById(R.id.pulse_image);
                pushButton = convertView.findViewById(R.id.push_button);
                pushButton.setOnClickListener(this);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.push_button) {
                // A selected button means the item is already urged (status 3), so a click on it
                // sends no request and is only passed to the click tracker.
                if (!v.isSelected()) {
                    StatUtil.trackKeyValueEvent("live_dynamic_item_push_click",
                            new KeyValueEvent("anchor_id", bean.user.id));
                    // The position is captured before the request so the response redraws the row
                    // that was clicked.
                    final int position = getAdapterPosition();
                    final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(activity, "正在提交...");
                    ApiClient.getInstance().getApiService().urgeLive(bean.user.id).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            AppUtil.safeDismiss(progressDialog);
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            AppUtil.safeDismiss(progressDialog);
                            // Any non-empty server message is shown whatever the state. Only state
                            // 200 marks the item as urged.
                            if (response != null && response.body() != null) {
                                if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                    ToastUtils2.showShortToast(activity, response.body().msg);
                                }
                                if (response.body().state == 200) {
                                    // Changing the item in memory keeps the urged state through
                                    // later rebinds; notifyItemChanged redraws the row with the
                                    // selected button.
                                    bean.status = 3;
                                    feedView.getItemAdapter().notifyItemChanged(position);
                                }
                            }
                        }
                    });
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * One page of results; recommend_list may be null or empty.
     */
    public static class LiveRecommendResp {
        public List<LiveRecommendBean> recommend_list;
    }

    /**
     * status selects how a row is drawn: 0 live with the sliding image, 1 ended with end_desc, 2
     * can be urged, 3 already urged. Other values show none of these views. route is handed to
     * UnifyJumpHandler when the row is tapped.
     */
    public static class LiveRecommendBean implements ListItem {
        public SimpleUser user;
        public int status;
        public String recommend_title;
        public String recommend_desc;
        public String end_desc;
        public String tag_url;
        public Map<?, ?> route;

    }
}

/*
 * Shows a paged list of people who visited the current user, with today and total counters in a
 * header, a date header for each group, a row for each visitor, and an optional VIP card. onCreate
 * builds the RecyclerView, the header and the empty view, then calls loadData, which requests the
 * current page at 10 visitors per page. bindInfo uses buildItems to flatten the response into
 * typed items and countVisitors to decide whether more pages follow. The page field is shared
 * state: onLoadMore increments it before loading, failed requests step it back, and a VIP-purchase
 * event resets it to 1. The first page is cached in preferences and shown again when a request
 * fails while the network is unavailable.
 */
package cn.galvivo.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.bean.VisitRecordInfo;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.im.view.CircleImageView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.StatUtil;
import api.ApiClient;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;
import app.util2.JsonUtils;
import modules.LoadMoreModuleKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for adapter load-more, adapter item clicks and clicks on both
 * VIP buttons.
 */
public class VisitorActivity extends BaseActivity implements OnLoadMoreListener, OnItemClickListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public VisitorAdapter adapter;
    public TextView todayCountText;
    public TextView totalCountText;
    public TextView emptyVipButton;
    public TextView vipButton;
    public RelativeLayout emptyView;

    /**
     * 1-based number of the most recently requested page. When it is 1, bindInfo replaces the list
     * and buildItems ignores the existing items; otherwise both append.
     */
    public int page = 1;
    /**
     * Taken from the most recently bound response. While non-null, the VIP buttons navigate
     * through it instead of opening the VIP center.
     */
    public Map<?, ?> route;
    /**
     * Font for the two counters; it is null-checked before being applied.
     */
    public Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);

        recyclerView = findViewById(R.id.recyclerView);
        vipButton = findViewById(R.id.vip_button);

        // Registration lets onMessageEvent receive purchase events; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        typeface = loadFont();

        ServerHandler.clearVisitorUnread();

        adapter = new VisitorAdapter();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_visitor_header, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtil.dp2px(20f);
        header.setLayoutParams(params);

        // The empty view is hidden until the first request succeeds or fails, because both
        // callbacks make it visible. This keeps the empty state from flashing before any data
        // arrives.
        emptyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.empty_visitor, null, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(lp);
        emptyVipButton = emptyView.findViewById(R.id.empty_button);
        emptyVipButton.setOnClickListener(this);

        adapter.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        adapter.setOnItemClickListener(this);

        vipButton.setOnClickListener(this);

        todayCountText = header.findViewById(R.id.today_count_text);
        totalCountText = header.findViewById(R.id.total_count_text);
        if (typeface != null) {
            totalCountText.setTypeface(typeface);
            todayCountText.setTypeface(typeface);
        }

        adapter.addHeaderView(header);


        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // The first request runs with page still at its initial value of 1.
        loadData();
    }

    public final Typeface loadFont() {
        Typeface typeface = ResourcesCompat.getFont(this, R.font.bebas);
        return typeface;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Vip Buy Success.
        page = 1;
        // With page reset to 1, bindInfo replaces the whole list with fresh first-page data
        // instead of appending to it.
        loadData();
    }

    /**
     * The page size of 10 must match the check in bindInfo, which treats exactly 10 visitors as a
     * full page that may have more after it.
     */
    public final void loadData() {
        ApiClient.getInstance().getService().getVisitors(page, 10).enqueue(new Callback<BaseResponse<VisitRecordInfo>>() {

            @Override
            public void onFailure(Call<BaseResponse<VisitRecordInfo>> call, Throwable t) {
                emptyView.setVisibility(View.VISIBLE);

                // Offline fallback: the cached first page is bound with page forced to 1, so it
                // replaces the list. Because page is then 1, the step-back below does nothing, and
                // the footer still shows the failure.
                if (!NetworkUtil.isNetworkAvailable()) {
                    VisitRecordInfo info = readInfo();
                    if (null != info) {
                        page = 1;
                        bindInfo(info);
                    }
                }

                // Lets the load-more footer offer a retry. A failed later page is stepped back so
                // the retry requests the same page again.
                if (page > 1) {
                    page--;
                }
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<VisitRecordInfo>> call, Response<BaseResponse<VisitRecordInfo>> r) {
                emptyView.setVisibility(View.VISIBLE);

                // A missing body, missing data or a state other than 200 is handled like a
                // transport failure, but without the cache fallback.
                if (r.body() == null || r.body().data == null || r.body().state != 200) {
                    if (page > 1) {
                        page--;
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                    return;
                }

                VisitRecordInfo info = r.body().data;
                if (info == null) {
                    return;
                }

                // Only the first page is cached, so readInfo always returns a page-1 snapshot that
                // is safe to bind with page set to 1.
                if (page == 1) {
                    saveInfo(info);
                }

                // The callback can arrive after the activity is finishing or destroyed. In that
                // case binding is skipped so no views of a dead activity are touched.
                if (isActivityResume()) {
                    bindInfo(info);
                }
            }
        });
    }

    /**
     * Returns null when nothing has been stored or the stored text is empty; otherwise it returns
     * whatever the parser produces from the saved JSON.
     */
    public final VisitRecordInfo readInfo() {
        String json = MyPreference.INSTANCE.getAttributeString("my_visitor", "");
        if (!ValidationUtils.isStringNotEmpty(json)) {
            return null;
        }

        return JsonUtils.parseObject(json, VisitRecordInfo.class);
    }

    public final void saveInfo(VisitRecordInfo info) {
        String json = JsonUtils.toJson2(info);
        MyPreference.INSTANCE.setAttributeString("my_visitor", json);
    }

    /**
     * The counters and route always take the latest response. Which VIP button gets its visibility
     * set is decided only on page 1: the button in the empty view when the new list is empty,
     * otherwise the top button.
     */
    public final void bindInfo(VisitRecordInfo info) {
        route = info.route;
        todayCountText.setText("" + info.today_visitor_count);
        totalCountText.setText("" + info.total_visitor_count);

        List<VisitorItem> newItemList = buildItems(info);
        if (page == 1) {
            if (newItemList.size() == 0) {
                if (info.buy_vip == 1) {
                    emptyVipButton.setVisibility(View.VISIBLE);
                } else {
                    emptyVipButton.setVisibility(View.GONE);
                }
            } else {
                if (info.buy_vip == 1) {
                    vipButton.setVisibility(View.VISIBLE);
                } else {
                    vipButton.setVisibility(View.GONE);
                }
            }
            adapter.setNewData(newItemList);
        } else {
            adapter.addData(newItemList);
        }

        // a full page of 10 visitors means more may follow
        int count = countVisitors(info);
        // Visitors are counted instead of using newItemList.size(), because that list also
        // contains date headers and possibly a VIP card. For example, groups of 6 and 4 users give
        // 10 visitors but at least 12 items, and loadMoreComplete is called.
        if (count == 10) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            if (info.buy_vip == 1) {
                // With a short last page and buy_vip == 1, passing true to loadMoreEnd hides the
                // end footer, so the VIP card appended by buildItems is the last thing shown.
                adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    /**
     * Builds one page of adapter items: for each group, a date header followed by its users, then
     * a VIP card when buy_vip is 1. On later pages, the newest date header already in the list is
     * compared with each group's date, so a day that spans two pages keeps a single header.
     */
    public final List<VisitorItem> buildItems(VisitRecordInfo info) {
        List<VisitorItem> previousItemList = adapter.getData();
        String lastDate = "";
        // On page 1 the list is about to be replaced, so old headers must not suppress new ones.
        // The backward scan finds the most recent header.
        if (ValidationUtils.isCollectionNotEmpty(previousItemList) && page != 1) {
            for (int i = previousItemList.size() - 1; i >= 0; i--) {
                VisitorItem item = previousItemList.get(i);
                if (item instanceof VisitorActivity.DateHeaderItem) {
                    lastDate = ((DateHeaderItem) item).visitDate;
                    break;
                }
            }
        }

        List<VisitorActivity.VisitorItem> newItemList = new ArrayList<>();
        for (VisitRecordInfo.SimpleRecord r : info.visitor_group) {
            DateHeaderItem header = new VisitorActivity.DateHeaderItem();
            header.visitDate = r.visit_date;
            header.count = r.count;

            // Only a group whose date equals lastDate loses its header. Within one response each
            // group's date is compared against that same earlier value.
            if (!lastDate.equals(header.visitDate)) {
                newItemList.add(header);
            }

            for (VisitRecordInfo.SimpleUserInfo u : r.users) {
                UserItem userItem = new VisitorActivity.UserItem();
                userItem.userInfo = u;
                // The group date is copied onto each user record so that the row's exposure
                // statistics and click statistics can report it.
                userItem.userInfo.visit_date = r.visit_date;
                newItemList.add(userItem);
            }
        }

        if (info.buy_vip == 1) {
            VipCardItem card = new VipCardItem();
            card.totalCount = info.total_visitor_count;
            card.users = info.visitor_list;
            newItemList.add(card);
        }

        return newItemList;
    }

    /**
     * Counts user entries across all groups and ignores headers and the VIP card. The result
     * decides between loadMoreComplete and loadMoreEnd.
     */
    public final int countVisitors(VisitRecordInfo info) {
        int count = 0;
        for (VisitRecordInfo.SimpleRecord r : info.visitor_group) {
            for (VisitRecordInfo.SimpleUserInfo u : r.users) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. The failure paths in loadData step it back so a
        // retry asks for the same page.
        page++;
        loadData();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_button:
            case R.id.empty_button:
                StatUtil.onEvent(5150302);

                if (null != route) {
                    UnifyJumpHandler.INS.jump(this, route, false);
                } else {
                    NewVipCenterActivity.showActivity(this, "my_visitor");
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Briefly disabling the tapped row guards against repeated taps that would start several
        // screens.
        RichTextHelper.disableViewTemporarily(view);

        // Only user rows react to taps; header and VIP-card taps fall through. The click statistic
        // is sent before the null check, so it is recorded even when the row has no user.
        VisitorItem item = (VisitorItem) adapter.getItem(position);
        if (item instanceof UserItem) {
            Map<String, String> mobParams = new HashMap<>();
            mobParams.put("user_id", "" + ServerHandler.getCurrentUserId());
            StatUtil.onEvent(5150301, mobParams);

            UserItem userItem = (UserItem) item;
            if (userItem.userInfo == null || userItem.userInfo.user == null) {
                return;
            }

            int userId = userItem.userInfo.user.user_id;
            boolean onDuty = (userItem.userInfo.on_duty == 1);
            // A visitor who is on duty opens through the live route. Otherwise the profile opens,
            // and only for a positive user id.
            if (onDuty) {
                UnifyJumpHandler.INS.jump(this, userItem.userInfo.live_route, false);
            } else {
                if (userId > 0) {
                    UserDetailActivity.Companion.start(this, userId);
                }
            }

            StatUtil.trackKeyValueEvent("visitor_click",
                    new KeyValueEvent("visitor_user_id", userItem.userInfo.user.user_id),
                    new KeyValueEvent("visit_time", userItem.userInfo.visit_time),
                    new KeyValueEvent("visit_date", userItem.userInfo.visit_date),
                    new KeyValueEvent("number", userItem.userInfo.visit_count),
                    new KeyValueEvent("live", userItem.userInfo.on_duty)
            );
        }
    }

    /**
     * Maps each item's type to a layout: -1 for a date header, -2 for a visitor row, -3 for the
     * VIP card. As an inner class, it can call isActivityResume and pass the activity to the image
     * loader.
     */
    public class VisitorAdapter extends BaseDelegateMultiAdapter<VisitorItem, BaseViewHolder> implements LoadMoreModule {

        public VisitorAdapter() {
            // The adapter starts with no data. Items arrive only through setNewData and addData in
            // bindInfo.
            super(null);

            setMultiTypeDelegate(new BaseMultiTypeDelegate<VisitorItem>() {
                @Override
                public int getItemType(List<? extends VisitorItem> list, int position) {
                    return list.get(position).type;
                }
            });

            getMultiTypeDelegate()
                    .addItemType(-1, R.layout.item_visitor_recipet_date)
                    .addItemType(-2, R.layout.item_visitor_recipet_user)
                    .addItemType(-3, R.layout.layout_visitor_vip_tips);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // Implementing LoadMoreModule makes the library ask for a module through this method.
            // The object returned here is the one getLoadMoreModule hands back to the activity.
            return LoadMoreModuleKt.createLoadMoreModule(this, baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder holder, VisitorItem visitorItem) {
            // Avatar slots that have no matching user keep this initial value. For example, with
            // two users, icon3 is loaded with it.
            String url1 = "";
            String url2 = "";
            String url3 = "";

            switch (visitorItem.type) {
                case -1:
                    DateHeaderItem header = (DateHeaderItem) visitorItem;

                    // The count shown comes from the server's group count, not from how many users
                    // of that date are on the current page.
                    holder.setText(R.id.date, header.visitDate + " · " + header.count + "人");
                    break;

                case -2:
                    UserItem userItem = (VisitorActivity.UserItem) visitorItem;
                    VisitRecordInfo.SimpleUserInfo simpleInfo = userItem.userInfo;
                    VisitRecordInfo.UserInfo info = simpleInfo.user;
                    if (info == null) {
                        break;
                    }

                    // The exposure statistic fires every time a row is bound. A recycled row that
                    // scrolls back into view reports again.
                    StatUtil.trackKeyValueEvent("visitor_exp",
                            new KeyValueEvent("visitor_user_id", info.user_id),
                            new KeyValueEvent("visit_time", simpleInfo.visit_time),
                            new KeyValueEvent("visit_date", simpleInfo.visit_date),
                            new KeyValueEvent("number", simpleInfo.visit_count),
                            new KeyValueEvent("live", simpleInfo.on_duty)
                    );

                    HeadIconWithPendantView iconView = holder.getView(R.id.icon_view);
                    iconView.bindUser(info.user_id, info.icon_url, info.pendant_url);

                    String gender = info.gender;
                    ImageView genderView = holder.getView(R.id.gender_view);

                    LinearLayout liveLayout = holder.getView(R.id.live_badge);
                    TextView vipIcon = holder.getView(R.id.vip_icon);
                    TextView inviteButton = holder.getView(R.id.invite_button);
                    // Visibility is set in both branches because recycled holders keep the state
                    // of the row they showed before.
                    if (simpleInfo.on_duty == 1) {
                        vipIcon.setVisibility(View.VISIBLE);
                        liveLayout.setVisibility(View.VISIBLE);
                        inviteButton.setVisibility(View.GONE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                        liveLayout.setVisibility(View.GONE);
                        inviteButton.setVisibility(View.VISIBLE);
                    }

                    // Any value other than exactly "male", including null, shows the female icon.
                    if ("male".equals(gender)) {
                        genderView.setImageResource(R.drawable.male);
                    } else {
                        genderView.setImageResource(R.drawable.female);
                    }

                    holder.setText(R.id.name, info.user_name);

                    String address = "" + info.location;
                    // Counts are appended only when positive. For example, 3 videos and 0 posts
                    // add just "·视频3" after the location.
                    if (simpleInfo.video_count > 0) {
                        address += "·视频" + simpleInfo.video_count;
                    }
                    if (simpleInfo.topic_content_count > 0) {
                        address += "·帖子" + simpleInfo.topic_content_count;
                    }

                    holder.setText(R.id.address, address);
                    holder.setText(R.id.time, simpleInfo.visit_time);

                    TextView times = holder.getView(R.id.visit_times);
                    // The visit count label appears only from the second visit on. A count of 1 or
                    // less hides it.
                    if (simpleInfo.visit_count > 1) {
                        times.setVisibility(View.VISIBLE);
                        times.setText("第" + simpleInfo.visit_count + "次来访");
                    } else {
                        times.setVisibility(View.GONE);
                    }
                    break;

                case -3:
                    VipCardItem card = (VipCardItem) visitorItem;

                    CircleImageView icon1 = holder.getView(R.id.icon1);
                    CircleImageView icon2 = holder.getView(R.id.icon2);
                    CircleImageView icon3 = holder.getView(R.id.icon3);
                    TextView content = holder.getView(R.id.content);

                    List<User> users = card.users;
                    if (ValidationUtils.isCollectionNotEmpty(users)) {
                        // Only the first three users fill the three avatar slots; any further
                        // entries are ignored.
                        for (int i = 0; i < users.size(); i++) {
                            User u = users.get(i);
                            String url = u.getIconUrl();

                            if (i == 0) {
                                url1 = url;
                            } else if (i == 1) {
                                url2 = url;
                            } else if (i == 2) {
                                url3 = url;
                            }
                        }
                    }

                    // Image loading uses the activity as context, so it is skipped once the
                    // activity is finishing or destroyed, and so is the text update.
                    if (isActivityResume()) {
                        ImageLoader.loadImageWithDefaults(VisitorActivity.this, url1, 0, icon1);
                        ImageLoader.loadImageWithDefaults(VisitorActivity.this, url2, 0, icon2);
                        ImageLoader.loadImageWithDefaults(VisitorActivity.this, url3, 0, icon3);
                        content.setText("过去" + card.totalCount + "个人来看过你");
                    }
                    break;
            }
        }
    }

    /**
     * The type code fixed by each subclass constructor drives the adapter's view type. These are
     * inner classes, so every item holds a reference to the activity.
     */
    public abstract class VisitorItem {
        public int type;

        public VisitorItem(int type) {
            this.type = type;
        }
    }

    public class DateHeaderItem extends VisitorItem {
        public String visitDate;
        public int count;

        public DateHeaderItem() {
            super(-1);
        }
    }

    public class UserItem extends VisitorItem {
        public VisitRecordInfo.SimpleUserInfo userInfo;

        public UserItem() {
            super(-2);
        }
    }

    public class VipCardItem extends VisitorItem {
        public int totalCount;
        public List<User> users;

        public VipCardItem() {
            super(-3);
        }
    }

    /**
     * True while the activity is neither destroyed nor finishing. It guards UI work started from
     * asynchronous callbacks and from binding.
     */
    public boolean isActivityResume() {
        return !isDestroyed() && !isFinishing();
    }
}

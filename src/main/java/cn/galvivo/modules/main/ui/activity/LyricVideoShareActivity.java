/*
 * Shows a grid of share channels for one video and shares the video to the one the user taps. A
 * tap stores the chosen item and runs a chain: a login check, then a bind-phone check done once
 * per screen, then prepareShare. For two channel codes, prepareShare first opens a picker for
 * friends or for posts and groups. The picker's selection returns as an EventBus event, which
 * fills the shared request body and calls shareVideo. shareVideo fetches the share data off the
 * main thread, then hands it to the share helper and clears the chosen ids.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CheckNeedBindPhone;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.model.ItemInfo;

import org.greenrobot.eventbus.ThreadMode;

import app.media3.ShareProxy;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class LyricVideoShareActivity extends BaseActivity implements View.OnClickListener {

    public Video video;
    /**
     * Request body reused across shares; its id lists are filled by onSelectEvent and emptied
     * after every share attempt.
     */
    public RequestShareBody shareBody;
    public List<ItemInfo> shareItems; // 分享方式
    public RecyclerView shareList;
    public ShareAdapter shareAdapter;
    public ShareProxy shareHelper;
    public TextView vipTipView;
    public boolean shareSucceeded;// 标识是否已经分享成功
    /**
     * Set by a grid tap before startShareCheck runs; prepareShare and shareVideo read its
     * priority, so they need a tap first.
     */
    public ItemInfo selectedItem;
    /**
     * Starts true; it becomes false after the server says no phone binding is needed, or after a
     * BindPhoneSuccessEvent, so later taps skip the network check.
     */
    public boolean needCheckBindPhone = true;

    /**
     * The video travels as a Serializable extra under "video", which onCreate reads back.
     */
    public static void showActivity(Context context, Video video, boolean clearTop) {
        Intent intent = new Intent(context, LyricVideoShareActivity.class);
        intent.putExtra("video", video);
        PushJumpHandler.startActivity(context, intent, clearTop);
    }

    public final void closeActivity() {
        finish();
    }

    public final void initShareItems() {
        shareBody = new RequestShareBody();

        shareItems = new ArrayList<>();
        // The third argument becomes selectedItem.priority, which is sent to the server as the
        // share channel; prepareShare treats codes 16 and 18 specially.
        shareItems.add(new ItemInfo("\u5fae\u4fe1", R.mipmap.share_wechat, 2));
        shareItems.add(new ItemInfo("\u670b\u53cb\u5708", R.mipmap.share_friend, 1));
        shareItems.add(new ItemInfo("QQ", R.mipmap.share_qq, 6));
        shareItems.add(new ItemInfo("\u7a7a\u95f4", R.mipmap.share_qzone, 7));
        shareItems.add(new ItemInfo("\u5fae\u535a", R.mipmap.share_sina, 4));
        shareItems.add(new ItemInfo("\u5f69\u53cb\u5708", R.mipmap.share_colorv_friend, 15));
        shareItems.add(new ItemInfo("\u5f69\u53cb", R.mipmap.share_colorv, 16));
        shareItems.add(new ItemInfo("\u7fa4\u7ec4", R.mipmap.share_group, 18));

        shareList = (RecyclerView) findViewById(R.id.share_list);
        // Eight items in four columns give two rows.
        shareList.setLayoutManager(new GridLayoutManager(this, 4));
        shareList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 11dp above and below, so two rows sit 22dp apart.
                outRect.top = outRect.bottom = AppUtil.dp2px(11.0F);
            }
        });
        shareAdapter = new ShareAdapter();
        shareList.setAdapter(shareAdapter);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_it_close:
                closeActivity();
                break;
            case R.id.tv_vip_tip:
                // The string tells the VIP screen which entry point opened it.
                NewVipCenterActivity.showActivity(this,"new_video_share");
                break;
        }
        // Runs after the switch, so the analytics helper records every click, including ids the
        // switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric_video_share);
        findViewById(R.id.iv_it_close).setOnClickListener(this);
        video = (Video) getIntent().getSerializableExtra("video");

        vipTipView = (TextView) findViewById(R.id.tv_vip_tip);
        vipTipView.setOnClickListener(this);
        User currentUser = ServerHandler.getCurrentUser();
        // Only users whose VIP value is above zero see the VIP text; the others keep the layout's
        // default tip.
        if (currentUser != null && currentUser.getVip() > 0) vipTipView.setText(getString(R.string.vip_toast));
        initShareItems();
        // Registers last, so an event cannot reach vipTipView or shareBody before they are set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        vipTipView.setText(getString(R.string.vip_toast));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectGroupOrUserPostEvent event) {
        // Only the first non-empty list is used, checked as groups, then posts, then users; an
        // event with both groups and users shares only to the groups.
        if (CollectionUtil.isNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            shareVideo();
        } else if (CollectionUtil.isNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            shareVideo();
        } else if (CollectionUtil.isNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            shareVideo();
        }
    }

    /**
     * Creates the share helper lazily, once per activity, and reuses it for later shares.
     */
    public final void shareVideo() {
        if (shareHelper == null) {
            shareHelper = new ShareProxy(this);
        }
        // The dialog blocks further taps while the request runs and is dismissed in onPostExecute
        // whatever the result.
        final Dialog dialog = AppUtil.showProgressDialog(activity, "\u6b63\u5728\u51c6\u5907\u5206\u4eab...");
        new AsyncTask<String, Void, Integer>() {
            public ShareObject shareObject;

            @Override
            public Integer doInBackground(String... params) {
                // A blocking server call, so it runs on the thread pool; it passes the channel
                // code, the target ids in shareBody and a fixed source tag.
                shareObject = ServerApi.shareVideo(video.getIdInServer(), selectedItem.priority, true, true,
                    true, null, shareBody, null, "drama_video");
                if (shareObject != null) {
                    // Gets a local path for a small picture from the video's logo path and the
                    // server's logo URL; this may touch disk or network, so it stays in the
                    // background.
                    String miniLocalUrl = shareHelper.getMiniPicPath(video.getLogoPath(), shareObject.logo_url);
                    shareObject.mini_path = miniLocalUrl;
                    shareObject.channel = selectedItem.priority;
                    shareObject.share_type = "normal";
                    return 1;
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer integer) {
                // Clears the ids so the next tap on a picker channel opens the picker again
                // instead of reusing old targets.
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                AppUtil.safeDismiss(dialog);
                // On the -1 path, which means the server returned null, the dialog just closes and
                // nothing is shared.
                if (integer == 1) {
                    shareSucceeded = true;
                    shareHelper.shareAndReport(shareObject);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Guest users go to the login screen, and the tap has no further effect; they must tap again
     * after logging in.
     */
    public final void startShareCheck() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
        } else {
            if (needCheckBindPhone) {
                final Dialog dialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.processing));
                ApiClient.getInstance().getApiService().checkNeedBindPhone("video_share").enqueue(new Callback<BaseResponse<CheckNeedBindPhone>>() {

                    @Override
                    public void onResponse(Call<BaseResponse<CheckNeedBindPhone>> call, Response<BaseResponse<CheckNeedBindPhone>> response) {
                        AppUtil.safeDismiss(dialog);
                        // If the body or its data is missing, the dialog closes and the chain
                        // stops silently.
                        if (response.body() != null && response.body().data != null) {
                            if (response.body().data.need_bind_phone) {
                                // The share does not continue here; after binding, the success
                                // event clears the flag, and the user must tap the channel again.
                                BindPhoneActivity.showActivity(activity, "video_share", false);
                            } else {
                                needCheckBindPhone = false;
                                prepareShare();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<CheckNeedBindPhone>> call, Throwable t) {
                        // A network failure only closes the dialog; the flag stays true, so the
                        // next tap checks again.
                        AppUtil.safeDismiss(dialog);
                    }
                });
            } else {
                prepareShare();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(BindPhoneSuccessEvent event) {
        // Skips the server check on later taps because the phone is now bound.
        needCheckBindPhone = false;
    }

    public final void prepareShare() {
        // For channel 16 with no chosen users, the friend list is opened instead of sharing;
        // channel 18 with no posts or groups opens the post and group picker. Either picker's
        // result returns through onSelectEvent.
        if (selectedItem.priority == 16
            && CollectionUtil.isEmpty(shareBody.user_ids)) {
            Intent intent = new Intent(activity, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", getString(R.string.colorv_user));
            startActivity(intent);
        } else if (selectedItem.priority == 18
            && CollectionUtil.isEmpty(shareBody.post_ids)
            && CollectionUtil.isEmpty(shareBody.group_ids)) {
            PostAndGroupActivity.showActivity(activity, true, ServerHandler.getCurrentUserId(), shareBody.kind);
        } else {
            shareVideo();
        }
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareItemHolder> {

        public ShareAdapter() {}

        @Override
        public ShareItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with parent but without attaching, so the RecyclerView can manage the row
            // itself.
            return new ShareItemHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_share_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareItemHolder holder, int position) {
            ItemInfo itemInfo = shareItems.get(position);
            // Stores the bound index in the holder; the click handler uses it to find the tapped
            // item.
            holder.setPosition(position);
            holder.icon.setImageResource(itemInfo.code);
            holder.label.setText(itemInfo.name);
            // Every icon is marked selected, so icons that change with state always show their
            // selected look.
            holder.icon.setSelected(true);
        }

        @Override
        public int getItemCount() {
            return shareItems.size();
        }
    }

    public class ShareItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView label;
        public int position;

        public ShareItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.image_view);
            label = (TextView) itemView.findViewById(R.id.text_view);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Reads the list with the position saved at bind time, then starts the check chain for
            // that channel.
            selectedItem = shareItems.get(position);
            startShareCheck();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}

/*
 * Shows a dialog-style screen for one user and kind over a background decoded from the PICTURE
 * extra, loads its content from the server and offers share channels in a grid. onCreate registers
 * with EventBus, then initView sets the background and initArguments starts loadData, whose reply
 * fills dialogInfo and lets refreshUI bind the picture and grid. A grid tap stores the channel in
 * selectedChannel and shareBody, and submitSelection then opens a friend or post/group picker,
 * asks for storage permission to download, or runs shareImage. A SelectGroupOrUserPostEvent copies
 * its ids into shareBody and reruns submitSelection.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.CommonBlurDialogInfo;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.ShareWaysMap;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.view.CustomInsetsRelativeLayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.BytesUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import app.media3.ShareProxy;

import app.policy.ImageDownloader;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonBlurDialogActivity extends BaseActivity implements View.OnClickListener {
    public static final String USER_ID = "user_id";
    public static final String PICTURE = "picture";
    public static final String KIND = "kind";
    private final String TAG = "MedalInfoActivity";
    private CustomInsetsRelativeLayout rootView;
    private GridView shareGrid;
    private ImageView pictureView;
    private int userId;
    private String kindValue;
    private CommonBlurDialogInfo dialogInfo;
    /**
     * Channel id of the last tapped grid item, 0 until a tap, read by submitSelection,
     * downloadImage and the share task.
     */
    private int selectedChannel;
    /**
     * Request body shared by the grid tap, the event handler and the share task: the tap sets
     * channel, id and kind, events add target ids, and onPostExecute clears those ids again.
     */
    private RequestShareBody shareBody;
    /**
     * Kept so onDestroy can recycle the decoded background bitmap.
     */
    private Bitmap blurBitmap;

    /**
     * Builds the launch intent with the user id, the kind and a picture byte array from BytesUtil,
     * which initView later decodes as the background; byIntent is passed through to
     * PushJumpHandler.
     */
    public static void showActivity(Context ctx, int userId, String kind, boolean byIntent) {
        LogUtil.log("MedalInfoActivity", "showActivity " + userId + "  " + kind);
        Intent it = new Intent(ctx, CommonBlurDialogActivity.class);
        it.putExtra(USER_ID, userId);
        it.putExtra(KIND, kind);
        byte[] pictureBytes = BytesUtil.getBytes(20);
        it.putExtra(PICTURE, pictureBytes);
        PushJumpHandler.startActivity(ctx, it, byIntent);
    }

    /**
     * initialize views and the blurred background
     */
    private void initView() {
        rootView = findViewById(R.id.root_view);

        shareGrid = (GridView) findViewById(R.id.share_grid);
        pictureView = (ImageView) findViewById(R.id.picture);
        findViewById(R.id.off).setOnClickListener(this);

        // Precondition: the PICTURE extra must be present, since its length is read directly with
        // no null check.
        byte[] pictureBytes = getIntent().getByteArrayExtra(PICTURE);
        blurBitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
        BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurBitmap);
        rootView.setBackground(blurDrawable);
    }

    /**
     * download image
     */
    private void downloadImage() {
        // Saves the achievement image through ImageDownloader, then sends a share request for the
        // selected channel; the reply is only logged and changes no state here.
        ImageDownloader.saveImage(ImageDownloader.sourceType, dialogInfo.achieve_info.image_url);
        ApiClient.getInstance().getApiService().requestShare(shareBody, selectedChannel).enqueue(new Callback<BaseResponse<ShareObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<ShareObject>> call, Response<BaseResponse<ShareObject>> response) {
                if (response.body() != null) {
                    LogUtil.log(TAG, "downloadImage " + response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ShareObject>> call, Throwable t) {
                LogUtil.log(TAG, "downloadImage onFailure : " + t.getMessage());

            }
        });
    }

    /**
     * Maps a channel id to the button name used in click statistics: 1 is moments, 2 wechat and 20
     * download, and any other id is logged and yields an empty string, so channel 16 reports a
     * button of "".
     */
    private String getButtonName(int channel) {
        String name = "";
        switch (channel) {
            case 1:
                name = "moments";
                break;
            case 2:
                name = "wechat";
                break;
            case 20:
                name = "download";
                break;
            default:
                LogUtil.log(TAG, "getButtonName " + channel);
                break;
        }
        return name;
    }

    /**
     * Fetches the dialog content for userId and kindValue asynchronously; only a reply whose body
     * and data are both non-null is stored, and failures are only logged, leaving the picture and
     * grid unbound.
     */
    private void loadData() {
        ApiClient.getInstance().getApiService().getCommonBlurDialog(userId, kindValue).enqueue(new Callback<BaseResponse<CommonBlurDialogInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CommonBlurDialogInfo>> call, Response<BaseResponse<CommonBlurDialogInfo>> response) {
                if (response.body() != null && response.body().data != null) {
                    dialogInfo = response.body().data;
                    LogUtil.log("getCommonBlurDialogInfo", dialogInfo.toString());
                    // refreshUI touches views; Retrofit delivers enqueue callbacks on the main
                    // thread on Android, so it can be called directly here.
                    refreshUI();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CommonBlurDialogInfo>> call, Throwable t) {
                LogUtil.log(TAG, t.toString());
            }
        });
    }

    /**
     * The close button and the back key both end here, hiding the root before finishing.
     */
    private void closeDialog() {
        rootView.setVisibility(View.GONE);
        finish();
    }

    private void initArguments() {
        // A missing user id extra reads as 0.
        userId = getIntent().getIntExtra(USER_ID, 0);
        kindValue = getIntent().getStringExtra(KIND);
        shareBody = new RequestShareBody();
        // Records an exposure event for this kind before the content request is sent.
        StatUtil.trackKeyValueEvent("course_sign_pop_exp", new KeyValueEvent("kind", kindValue));
        //begin to request
        loadData();
        // The share grid is shown only when the dialog belongs to the signed-in user; loadData is
        // asynchronous, so this visibility is set before any reply is bound.
        if (userId == ServerHandler.getCurrentUserId()) {
            shareGrid.setVisibility(View.VISIBLE);
        } else {
            shareGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid from dialogInfo.share_way; without share_way the grid stays empty, and with
     * num_columns 3 its width is set to 216dp.
     */
    private void bindShareWays() {
        if (dialogInfo.share_way == null) {
            return;
        }
        if (dialogInfo.share_way.num_columns == 3) {
            shareGrid.getLayoutParams().width = AppUtil.dp2px(216.0F);
        }
        // The lookup table is filled lazily the first time it is needed.
        if (ShareWaysMap.shareWayMap == null) {
            ShareWaysMap.initShareWayMap();
        }
        List<CommonBlurDialogInfo.ShareWay.Channel> shareWayList = new ArrayList<>();
        for (int i = 0; i < dialogInfo.share_way.channels.length; i++) {
            CommonBlurDialogInfo.ShareWay.Channel channel = dialogInfo.share_way.channels[i];
            // Only channels with channel_id 0 take their icon resource from ShareWaysMap, and only
            // when the map has an entry for that id; every channel, changed or not, is added in
            // server order.
            if (channel.channel_id == 0) {
                if (ShareWaysMap.shareWayMap.get(channel.channel_id) != null) {
                    channel.resource_id = ShareWaysMap.shareWayMap.get(channel.channel_id).resourceId;
                }
            }
            shareWayList.add(channel);
        }
        ShareWayAdapter gridViewAdapter = new ShareWayAdapter(shareWayList);
        // The adapter also serves as the item click listener, so one object handles both display
        // and taps.
        shareGrid.setNumColumns(dialogInfo.share_way.num_columns);
        shareGrid.setAdapter(gridViewAdapter);
        shareGrid.setOnItemClickListener(gridViewAdapter);
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close button is handled; the click is still passed to the analytics helper
        // afterwards.
        if (v.getId() == R.id.off) {
            StatUtil.trackKeyValueEvent("course_sign_pop_click",
                    new KeyValueEvent("kind", kindValue), new KeyValueEvent("button", "close"));
            closeDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_blur_dialog);
        // Registered before the views load and unregistered in onDestroy, so onSelectEvent
        // receives events only while this screen exists.
        EventBus.getDefault().register(this);
        // initView must run first, because initArguments sets shareGrid visibility and the field
        // is only assigned in initView.
        initView();
        initArguments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The isRecycled check avoids recycling twice, and the field is cleared so the recycled
        // bitmap is not reused.
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

    }

    /**
     * Package-private accessors used by the anonymous share task in shareImage.
     */
    int getChannel() {
        return selectedChannel;
    }

    RequestShareBody getShareBody() {
        return shareBody;
    }

    /**
     * Delivered on the main thread. Only the first non-empty list in the order groups, posts,
     * users is copied into shareBody, then submitSelection runs again with targets now present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectGroupOrUserPostEvent event) {
        if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
        }
        submitSelection();

    }

    /**
     * Chooses the next step from selectedChannel: 16 with no user ids opens the friend picker, 18
     * with no post and no group ids opens the post/group picker, 20 requests storage permission,
     * and any other case shares the achievement image. For example, channel 16 first opens the
     * picker, and once an event sets user_ids the rerun falls through to shareImage.
     */
    private void submitSelection() {
        StatUtil.trackKeyValueEvent("course_sign_pop_click",
                new KeyValueEvent("kind", kindValue),
                new KeyValueEvent("button", getButtonName(selectedChannel)));
        if (selectedChannel == 16 && ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
            Intent intent = new Intent(CommonBlurDialogActivity.this, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", getString(R.string.choose_1_friend));
            startActivity(intent);
        } else if (selectedChannel == 18 && (ValidationUtils.isCollectionEmpty(shareBody.post_ids) && ValidationUtils.isCollectionEmpty(shareBody.group_ids))) {
            // The kind from the tapped channel is passed to the picker.
            PostAndGroupActivity.showActivity(CommonBlurDialogActivity.this, true, ServerHandler.getCurrentUserId(), shareBody.kind);
        } else if (selectedChannel == 20) {
            requestStoragePermission();
        } else {
            shareImage(dialogInfo.achieve_info.image_url);
        }
    }

    /**
     * Shows a progress dialog, runs the share request synchronously on the background thread, then
     * on the main thread clears the target ids and shares the returned object.
     */
    private void shareImage(final String imageUrl) {
        new AsyncTask<String, Void, Boolean>() {
            Dialog progressDialog;
            ShareObject shareObject;
            ShareProxy shareHelper;

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.showProgressDialog(CommonBlurDialogActivity.this, CommonBlurDialogActivity.this.getString(R.string.hint_gen_share));
            }

            @Override
            protected Boolean doInBackground(String... params) {
                shareHelper = new ShareProxy(CommonBlurDialogActivity.this);
                // Only channels 15, 16 and 18 send the image URL as picture_url.
                if (CommonBlurDialogActivity.this.isValidChannel(CommonBlurDialogActivity.this.getChannel())) {
                    CommonBlurDialogActivity.this.getShareBody().picture_url = imageUrl;
                }

                CommonBlurDialogActivity.this.getShareBody().channel = CommonBlurDialogActivity.this.getChannel();
                // call.execute() blocks, which is why this request runs in doInBackground rather
                // than on the main thread.
                Call<BaseResponse<ShareObject>> call = ApiClient.getInstance().getApiService().requestShare(CommonBlurDialogActivity.this.getShareBody(), CommonBlurDialogActivity.this.getChannel());
                try {
                    Response<BaseResponse<ShareObject>> response = call.execute();
                    // A reply whose state is not 200, or that carries no data, still returns true
                    // but leaves shareObject null, so onPostExecute shares nothing. Only an
                    // IOException returns false.
                    if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                        shareObject = response.body().data;
                        //fall back to the picture url as logo
                        if (ValidationUtils.isStringEmpty(shareObject.logo_url) && ValidationUtils.isStringNotEmpty(imageUrl)) {
                            shareObject.logo_url = imageUrl;
                        }
                        //set mini path
                        if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                            shareObject.mini_path = shareHelper.getMiniPicByLogoUrl(shareObject.logo_url);
                        }
                        shareObject.channel = CommonBlurDialogActivity.this.getChannel();
                    }
                    return true;
                } catch (IOException e) {
                    LogUtil.logError(e);
                }
                return false;
            }

            /**
             * reset share
             * @param isSuccess
             */
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // Target ids are cleared whether or not the share worked, so the next tap on
                // channel 16 or 18 opens the picker again instead of reusing old targets.
                CommonBlurDialogActivity.this.getShareBody().post_ids = null;
                CommonBlurDialogActivity.this.getShareBody().user_ids = null;
                CommonBlurDialogActivity.this.getShareBody().group_ids = null;
                AppUtil.safeDismiss(progressDialog);
                LogUtil.log(TAG, "onPostExecute,shareBody=" + CommonBlurDialogActivity.this.getShareBody());

                // Shares only when the request did not throw and returned a usable object.
                if (isSuccess && shareObject != null) {
                    shareHelper.shareAndReport(shareObject);
                }
            }
        }.execute();
    }

    /**
     * True for channels 15, 16 and 18, the ones whose share request carries picture_url.
     */
    boolean isValidChannel(int channel) {
        boolean isShareChannel = channel == 15 || channel == 16 || channel == 18;
        return isShareChannel;
    }

    /**
     * The reply can arrive after the screen has started closing, so binding is skipped then, and
     * also while dialogInfo is null.
     */
    private void refreshUI() {
        if (isDestroyed() || isFinishing() || dialogInfo == null) {
            return;
        }
        bindAchieveImage();
        bindShareWays();
    }

    /**
     * Sizes the picture view to the achievement's aspect ratio at the view's current width, then
     * loads the image into it.
     */
    private void bindAchieveImage() {
        if (dialogInfo.achieve_info == null) {
            return;
        }
        ViewGroup.LayoutParams onHoverListener = pictureView.getLayoutParams();
        int rootWidth = pictureView.getWidth();
        // Multiplying before dividing keeps integer precision: a 600 px wide view with a 300 by
        // 200 image gets 600 * 200 / 300 = 400 px height.
        onHoverListener.height = rootWidth * dialogInfo.achieve_info.height / dialogInfo.achieve_info.width;
        ImageLoader.loadImageSimple(this, dialogInfo.achieve_info.image_url, pictureView);
    }

    //region Grid
    class ShareWayAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Channels in server order; positions index this list directly, and getItemId returns the
         * position itself.
         */
        List<CommonBlurDialogInfo.ShareWay.Channel> channels;

        public ShareWayAdapter(List<CommonBlurDialogInfo.ShareWay.Channel> channels) {
            super();
            this.channels = channels;
        }


        @Override
        public CommonBlurDialogInfo.ShareWay.Channel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommonBlurDialogInfo.ShareWay.Channel channel = channels.get(position);
            ShareWayViewHolder viewHolder;
            // New views get a holder stored under the share_way_view_holder tag key, and recycled
            // views read it back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonBlurDialogActivity.this).inflate(R.layout.layout_grid_item, parent, false);
                viewHolder = new ShareWayViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
                convertView.setTag(R.id.share_way_view_holder, viewHolder);
            } else {
                viewHolder = (ShareWayViewHolder) convertView.getTag(R.id.share_way_view_holder);
            }
            // A server image URL wins over a bundled resource id; with neither, the item is left
            // without an image set here and the channel is logged.
            if(ValidationUtils.isStringNotEmpty(channel.image_url)) {
                ImageLoader.loadImageSimple(CommonBlurDialogActivity.this, channel.image_url, viewHolder.imageView);
            } else if(channel.resource_id!= 0) {
                viewHolder.imageView.setImageResource(channel.resource_id);
            } else{
                LogUtil.log("GridViewAdapter", "shareWay error " + channel);
            }
            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while dialogInfo is null, but are still reported to analytics.
            if (dialogInfo != null) {
                final CommonBlurDialogInfo.ShareWay.Channel channel = channels.get(position);
                // selectedChannel and shareBody.channel both take the channel id, while id and
                // kind say what is shared.
                CommonBlurDialogActivity.this.selectedChannel = channel.channel_id;
                CommonBlurDialogActivity.this.shareBody.channel = channel.channel_id;
                CommonBlurDialogActivity.this.shareBody.id = channel.id;
                CommonBlurDialogActivity.this.shareBody.kind = channel.kind;
                LogUtil.log("GridViewAdapter", "selectChannel " + selectedChannel);
                submitSelection();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    }

    class ShareWayViewHolder {
        ImageView imageView;
    }
    //endregion

    //region permission
    private void requestStoragePermission() {
        // Asks for storage with a title and description from resources; on grant the image is
        // downloaded, and on denial a short toast shows the failure message.
        ArrayList<PermissionBean> permissionBeans = new ArrayList();
        permissionBeans.add(new PermissionBean("STORAGE", this.activity.getString(R.string.storage_request_title),
                this.activity.getString(R.string.storage_request_desc)));
        PermissionHelper.INSTANCE.request(this.activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                callDownloadImage(CommonBlurDialogActivity.this);
            }

            @Override
            public void onDenied(@NonNull List<String> permissionsDenied, @NonNull List<String> permissionsDeniedForever) {
                ToastUtil.showShortToast(getHostActivity(CommonBlurDialogActivity.this).getApplicationContext(),
                        callRequestStoragePermissionForPermission(CommonBlurDialogActivity.this).getString(R.string.photo_down_load_fail));
            }
        });
    }

    /**
     * Static bridges the permission callback uses to reach this instance's downloadImage and its
     * inherited activity field.
     */
    static void callDownloadImage(CommonBlurDialogActivity instance) {
        instance.downloadImage();
    }

    static Activity getHostActivity(CommonBlurDialogActivity instance) {
        return instance.activity;
    }

    static Activity callRequestStoragePermissionForPermission(CommonBlurDialogActivity instance) {
        return instance.activity;
    }

    //endregion

}

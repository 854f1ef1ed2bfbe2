/*
 * Shows a share sheet over a screenshot of the calling screen, lets the user pick a share channel
 * from a grid, and sends the share request before handing the server's answer to ShareProxy.
 * onCreate wires the views, fills the grid, reads the intent extras into shareBody and the
 * screenshot background, and then loads shareUrl into backgroundView. A grid tap stores the item's
 * priority in channel and calls handleChannelSelected. Some channels first need share targets: a
 * picker activity is opened, and its answer comes back as a SelectGroupOrUserPostEvent that
 * re-enters the same method. uploadShareObject then posts shareBody on a background task and
 * clears the targets afterwards.
 */
package cn.galvivo.modules.main.ui.activity;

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

import analytics2.StatUtil;

import app.media3.ShareProxy;
import app.model.ItemInfo;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.ShareWaysMap;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.view.CustomInsetsRelativeLayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.BytesUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GroupDialogActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys, written by showActivity and read back in loadShareData.
     */
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_KIND = "share_kind";
    public static final String PICTURE = "picture";

    public CustomInsetsRelativeLayout rootView;
    public GridView gridView;

    /**
     * Request body shared by every selection: kind is set once from the intent, targets are filled
     * by onSelectEvent and reset in onPostExecute, and channel and picture_url are set just before
     * each request.
     */
    public RequestShareBody shareBody;

    /**
     * Priority of the last tapped grid item; it stays 0 until a tap, and is read by
     * handleChannelSelected and by the background task.
     */
    public int channel;
    /**
     * Decoded screenshot owned by this activity and recycled in onDestroy.
     */
    public Bitmap pictureBitmap;
    public String shareUrl;
    public ImageView backgroundView;


    public static void showActivity(Context context, String shareUrl , String shareKind , boolean isNew) {
        Intent intent = new Intent(context, GroupDialogActivity.class);
        intent.putExtra(SHARE_URL, shareUrl);
        intent.putExtra(SHARE_KIND, shareKind);

        // The screenshot travels as JPEG bytes inside the Intent and is decoded again in
        // loadShareData; the argument 20 is passed to BytesUtil as is.
        intent.putExtra(PICTURE, BytesUtil.screenshotJpeg(20));
        PushJumpHandler.startActivity(context, intent, isNew);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_share);
        // Registration lets picker screens deliver their selection through onSelectEvent while
        // this activity is alive; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // initView must run first because setupChannelList uses gridView and loadShareData uses
        // rootView; refreshUI comes last because it needs shareUrl from loadShareData.
        initView();

        setupChannelList();

        loadShareData();

        refreshUI();
    }


    @Override
    public void onBackPressed() {
        hideAndFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The check keeps a bitmap from being recycled twice, and the reference is then dropped.
        if(pictureBitmap != null && !pictureBitmap.isRecycled()){
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectGroupOrUserPostEvent event) {
        // Only the first non-empty list, checked as groups, then posts, then users, is copied into
        // shareBody; an event whose lists are all empty changes nothing and starts no upload.
        if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            handleChannelSelected();
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            handleChannelSelected();
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            handleChannelSelected();
        }
    }


    public final void hideAndFinish(){
        rootView.setVisibility(View.GONE);
        finish();
    }


    public final void loadShareData(){
        shareUrl = getIntent().getStringExtra(SHARE_URL);

        shareBody = new RequestShareBody();
        shareBody.kind = getIntent().getStringExtra(SHARE_KIND);

        byte[] b = getIntent().getByteArrayExtra(PICTURE);
        // Requires the PICTURE extra, which showActivity always adds; the decoded bitmap becomes
        // the root background through a BitmapDrawable.
        pictureBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), pictureBitmap);
        rootView.setBackground(drawable);

    }

    /**
     * 设置 channel 列表展示
     */
    public final void setupChannelList() {
        // The shared static map is built lazily on first use.
        if (ShareWaysMap.shareWayMap == null) {
            ShareWaysMap.initShareWayMap();
        }

        List<ItemInfo> itemInfoList = new ArrayList<>();

        // Grid order follows these four lookups by key (1, 2, 6, 18); the channel later sent comes
        // from each entry's priority field, not from the key.
        itemInfoList.add(ShareWaysMap.shareWayMap.get(1));
        itemInfoList.add(ShareWaysMap.shareWayMap.get(2));
        itemInfoList.add(ShareWaysMap.shareWayMap.get(6));
        itemInfoList.add(ShareWaysMap.shareWayMap.get(18));

        ChannelAdapter adapter = new ChannelAdapter(itemInfoList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
    }

    /**
     * One object is both adapter and click listener, so a click position indexes the same channels
     * list that getView draws.
     */
    public class ChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public List<ItemInfo> channels;

        public ChannelAdapter(List<ItemInfo> channels) {
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public ItemInfo getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemInfo itemInfo = channels.get(position);

            ViewHolder viewHolder;
            // Views are recycled: the holder is stored under R.id.view_holder_key so the
            // findViewById lookup runs only once per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(GroupDialogActivity.this).inflate(R.layout.grid_share_item,
                        parent, false);

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                convertView.setTag(R.id.view_holder_key, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_key);
            }

            // The item's code field is used directly as a drawable resource id.
            viewHolder.icon.setImageResource(itemInfo.code);

            return convertView;
        }

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            channel = channels.get(position).priority;

            LogUtil.log("GridViewAdapter", "selectChannel " + channel);
            Map<String, String> pro = new HashMap<>();
            pro.put("channel", "" + channel);
            // The channel is sent as a string property, so a tap on an item with priority 18
            // reports "18".
            StatUtil.onEvent(52506007, pro);
            handleChannelSelected();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    public class ViewHolder {
        public ImageView icon;
    }

    public final void handleChannelSelected() {
        // Channel 16 needs user_ids, and channel 18 needs post_ids or group_ids. When they are
        // empty, a picker opens and the method returns; the picker's event fills the list and
        // calls back here, so the second pass reaches the upload. Example: tap channel 18,
        // PostAndGroupActivity opens, an event with groupIds arrives, group_ids is set, and the
        // upload starts. Every other channel uploads at once.
        if (channel == 16) {
            if (ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
                Intent intent = new Intent(GroupDialogActivity.this,
                        FriendActivity.class);
                intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
                intent.putExtra("topTitle", getString(R.string.s_share_select_friend));
                startActivity(intent);
                return;
            }
        } else if (channel == 18) {
            if (ValidationUtils.isCollectionEmpty(shareBody.post_ids) && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
                PostAndGroupActivity.showActivity(GroupDialogActivity.this, true, ServerHandler.getCurrentUserId(), shareBody.kind);
                return;
            }
        }

        // shareUrl is used as picture_url only for the channels that checkSpecialChannel accepts,
        // and as the logo fallback.
        uploadShareObject(shareUrl);
    }


    public final void uploadShareObject(final String pictureUrl) {

        // onPreExecute and onPostExecute run on the UI thread around the blocking Retrofit call
        // made in doInBackground.
        new AsyncTask<String, Void, Boolean>() {
            public ShareObject shareObject;
            public Dialog dialog;
            public ShareProxy shareProxy;

            @Override
            public void onPreExecute() {
                dialog = AppUtil.showProgressDialog(GroupDialogActivity.this,
                        GroupDialogActivity.this.getString(R.string.progress_share));
            }

            @Override
            public Boolean doInBackground(String... params) {
                // The proxy is created here and kept in a field so onPostExecute can reuse it for
                // shareAndReport.
                shareProxy = new ShareProxy(GroupDialogActivity.this);
                if (checkSpecialChannel(channel)) {
                    shareBody.picture_url = pictureUrl;
                }

                // The channel goes to the server twice: inside the body and as the separate
                // argument to requestShare.
                shareBody.channel = channel;
                Call<BaseResponse<ShareObject>> call = ApiClient.getInstance().getApiService()
                        .requestShare(shareBody , channel);
                try {
                    Response<BaseResponse<ShareObject>> response = call.execute();
                    // Only a body with state 200 fills shareObject; any other response leaves it
                    // null, and onPostExecute checks for that before sharing.
                    if (response.body() != null && response.body().state == 200) {
                        shareObject = response.body().data;
                        // An empty logo_url falls back to pictureUrl, and mini_path is then
                        // derived from whichever logo is set.
                        if (ValidationUtils.isStringEmpty(shareObject.logo_url) &&
                                ValidationUtils.isStringNotEmpty(pictureUrl)) {
                            shareObject.logo_url = pictureUrl;
                        }
                        if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                            shareObject.mini_path = shareProxy.getMiniPicByLogoUrl(shareObject.logo_url);
                        }
                        shareObject.channel = channel;
                    }
                    return true;
                } catch (IOException e) {
                    // A network IOException is logged and the task returns false, so nothing is
                    // shared.
                    LogUtil.logException(e);
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // Clearing the targets means the next tap on a target-needing channel opens the
                // picker again; kind and channel are kept.
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                AppUtil.safeDismiss(dialog);
                LogUtil.log("MedalInfoActivity", "onPostExecute,shareBody=" + shareBody);

                if (aBoolean && shareObject != null) {
                    shareProxy.shareAndReport(shareObject);
                }
            }
        }.execute();
    }

    public final void initView() {
        rootView = (CustomInsetsRelativeLayout) findViewById(R.id.root_view);
        gridView = (GridView) findViewById(R.id.share_grid_view);
        backgroundView = (ImageView) findViewById(R.id.background_iv);
        // Only the close button is wired to this activity's onClick.
        findViewById(R.id.off).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.off){
            hideAndFinish();
        }
        // The tracking call runs for every click, after the close check.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public final void refreshUI(){
        // Skips the image load when the activity is already finishing or destroyed.
        if(!isDestroyed() && !isFinishing()){
            ImageLoader.loadImageSimple(this, shareUrl, backgroundView);
        }
    }


    /**
     * 检查 channel 是否是特殊渠道 (15、16、18)
     */
    public final boolean checkSpecialChannel(int channel) {
        // True only for channels 15, 16 and 18, which decides whether picture_url is sent.
        boolean isSent = (channel == 15 || channel == 16 || channel == 18);
        return isSent;

    }
}

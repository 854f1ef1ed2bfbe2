/*
 * Lets the user compose and publish a post: a description, a 20-character title when contentStyle
 * is 1, photos or a single video, a topic and a location. One RecyclerView shows typed MediaItem
 * rows through PhotoAdapter. onCreate seeds a text header, an add button and a topic/location
 * footer, and a SelectPhotosCompleteEvent arriving over EventBus inserts media rows after the
 * header. convert stores header and footer views in activity fields that the publishing and result
 * handlers read later. Publishing runs uploadPhotos then submitTopic, or uploadVideo then
 * submitVideoData and shareVideo, and all of them share one progressDialog. The selected media
 * live in the topic-publish MediaCache instance.
 */
package cn.galvivo.modules.topic.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.AddPhotoDoneEvent;
import cn.galvivo.bean.eventbus.RemovePhotoEvent;
import cn.galvivo.module_publish.activity.AlbumSelectActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.module_publish.activity.PublishVideoPreviewActivity;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.SelectLocationActivity;
import cn.galvivo.modules.topic.bean.PublishListBean;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.bean.TopicPublishBean;
import cn.galvivo.modules.topic.bean.TopicPublishInfoBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.PublishVideoBody;
import cn.galvivo.ormlite.model.PublishVideoResponse;
import cn.galvivo.ormlite.model.PublishVideoShareBody;
import cn.galvivo.ormlite.model.PublishVideoShareResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utils.event.NotificationEvent;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;
import app.config.AppConfig;

import app.util2.AppContext;
import app.util2.ImageLoader;

import app.media3.PhotoUtil;

import app.publish.media.MediaCache;

import app.richtext.RichTextHelper;

import json.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import modules.DraggableModuleKt;

public class TopicPublishActivity extends BaseActivity {

    private static final String TAG = "TopicPublishActivity---";
    /**
     * Request code that onActivityResult compares against to read a "topic" JSON string from the
     * returned intent and turn it into selectedTopic.
     */
    public int topicRequestCode = 3243;
    /**
     * -1 means "no topic" to every check in this class: the analytics map, the back-button event
     * and the publish-list request. onCreate replaces it with the "topic_id" extra, which becomes
     * 0 when extras exist but carry no such key.
     */
    public int topicId = -1;
    /**
     * Caller-supplied origin. It is sent as "place" when posting, with "publish" as the fallback,
     * and it is also the upload place, with "topic" or "video" as the fallback. isUserDetailPlace
     * tests it for "user_detail".
     */
    public String place = "";
    public String storage = "";
    /**
     * Topic actually sent with a text/photo post. It comes from the intent (default 0), is reset
     * to -1 by clearTopic and is overwritten by NotificationEvent. submitTopic only adds
     * "topic_id" when it is not -1, so a missing extra sends topic_id 0.
     */
    public int selectedTopicId = -1;
    /**
     * 1 switches the screen to the titled style: the title row is shown, the location row is
     * hidden, the submit button depends on media count instead of description text, and the album
     * opens with a different flag. 0 additionally fetches a topic location.
     */
    public int contentStyle = 0;
    public int homeworkId = 0;

    public String extraText = "";

    public ImageView ivBack;
    public TextView tvPublish;
    public RecyclerView recyclerView;
    /**
     * Created on the thread that constructs the activity, the main thread, so posting to it moves
     * upload callbacks back onto the UI thread before they touch views or start
     * submitTopic/submitVideoData.
     */
    public Handler mainHandler = new Handler();
    public GridLayoutManager gridLayoutManager;
    public PhotoAdapter photoAdapter;


    /**
     * Filled on the uploadPhotos worker thread with one UploadFile per photo, in adapter order.
     * submitTopic later reads each non-null entry's serverPath into the "photos" array.
     */
    public final List<UploadFile> uploadFiles = new ArrayList<>();
    /**
     * One dialog shared by the whole publish chain. Uploads create it, updateProgress drives it,
     * submitTopic and submitVideoData reuse it, and the success, failure and finish paths dismiss
     * it.
     */
    public CustomProgressDialog progressDialog;
    public TopicBaseBean topicBean;
    /**
     * Stays null until the publish-list request succeeds. While it is non-null (or place is
     * user_detail), the first footer bind skips that request and only toggles the topic rows.
     */
    public List<TopicItem> topicItems;
    /**
     * Set from the topic-picker result or from the publish-list response when a topic is preset.
     * submitTopic copies its id into TopicPublishBean, but the JSON payload takes its topic from
     * selectedTopicId.
     */
    public TopicItem selectedTopic;
    /**
     * Request code for SelectLocationActivity, started once location permission is granted.
     * onActivityResult reads the chosen place under this code.
     */
    public static final int REQUEST_CODE = 26;
    /**
     * Alias of this activity used as the Context and Activity argument inside anonymous listeners
     * and inner classes.
     */
    public TopicPublishActivity mActivity = this;

    /**
     * Entry point of the publish button. A logged-out user is sent to login and nothing is
     * uploaded.
     */
    public final void publishTopic() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        StatUtil.onEvent(51702002, buildAnalyticsParams());

        // Only photo (1) and video (4) rows are returned. SelectPhotosCompleteEvent builds every
        // media row with the type of the first cached entry, so checking the first item's type is
        // enough to pick the video or photo path.
        List<MediaItem> dataList = photoAdapter.collectMediaItems();
        if (dataList.size() == 0) {
            // A post with no media skips uploading entirely and submits with an empty storage
            // value.
            submitTopic("");
        } else {
            boolean isVideo = dataList.get(0).itemType == 4;

            if (isVideo) {
                uploadVideo(dataList.get(0));
            } else {
                uploadPhotos(dataList);
            }
        }
    }

    public Map<String, String> analyticsParams;

    /**
     * Built lazily and cached, so every analytics event reuses the map made on first use. A
     * topicId assigned after that first call (for example by onCreate) is not reflected. userId
     * and topic_id are added only when present, deviceId always.
     */
    public final Map<String, String> buildAnalyticsParams() {
        if (analyticsParams == null) {
            analyticsParams = new HashMap<>();
            Integer userId = ServerHandler.getCurrentUserId();
            if (userId != null) {
                analyticsParams.put("userId", String.valueOf(userId));
            }
            if (topicId != -1) {
                analyticsParams.put("topic_id", String.valueOf(topicId));
            }
            analyticsParams.put("deviceId", AppConfig.deviceId);
        }
        return analyticsParams;
    }

    /**
     * Copies the strings in list order into a JSONArray for the "photos" field of the post
     * payload.
     */
    public final JSONArray toJsonArray(List<String> list) {
        JSONArray ret = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ret.put(list.get(i));
        }
        return ret;
    }

    // MARK: - location picker

    public TextView tvLocationHint;
    /**
     * Right-hand location label, name and icon inside the footer row. They are captured in convert
     * and updated by onActivityResult and by the topic-location response.
     */
    public TextView tvLocationName;
    public ImageView ivLocationIcon;
    /**
     * null means no location is attached. It is filled from SelectLocationActivity's result or
     * from the topic's preset location, and both submit paths copy it into their payload only when
     * non-null.
     */
    public SelectedLocation location;

    // MARK: - models
    /**
     * 话题 bean
     */
    public static class TopicItem {
        /**
         * Lightweight topic entry. The publish-list handler appends a sentinel with id -1 to the
         * loaded list.
         */
        public TopicItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        int id;
        String name;
    }

    /**
     * 选中的地址 bean
     */
    public class SelectedLocation {
        /**
         * All fields are kept as strings exactly as they arrived from the intent or the server
         * map, and are passed through unchanged into the post payloads.
         */
        public String poiId;
        public String address;
        public String adcode;
        public String poiName;
        public String latitude;
        public String longitude;
    }

    // MARK: - text count label

    public final SpannableString buildCountSpan(int count, int max) {
        String string = count + "/" + max;
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#999999"));
        ForegroundColorSpan color1 = new ForegroundColorSpan(getResources().getColor(2131100677));
        SpannableString countSpan = new SpannableString(string);
        int index = String.valueOf(count).length() - 1 + 1;
        countSpan.setSpan(color1, 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countSpan.setSpan(color, index, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return countSpan;
    }

    // MARK: - photo adapter

    /**
     * 查找，选中的 MediaInfo
     */
    public final MediaInfo findMediaInfo(String imagePath) {
        for (MediaInfo info : MediaCache.getTopicPublishInstance().selected) {
            if (info.imagePath.equals(imagePath)) {
                return info;
            }
        }
        return null;
    }

    @SuppressLint("AutoDispose")
    public final void loadPublishInfo() {
        ApiClient.getInstance().getOrCreateApiService().getTopicPublishInfo(topicId, homeworkId)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<TopicPublishInfoBean>>() {
                    @Override
                    public void onNext(BaseResponse<TopicPublishInfoBean> res) {
                        if (res.state == 200 && res.data != null) {
                            TopicPublishInfoBean data = res.data;
                            LogUtil.d(TAG, "res.data = " + data);
                            String contentTips = data.getContent_tips();
                            Map route = data.getRoute();
                            String selectTopicTip = data.getSelect_topic_tips();

                            // The preset text is applied only once the header row has been bound,
                            // because etDesc is null before that. The counter is refreshed by hand
                            // with the same 500 limit the description watcher uses.
                            if (etDesc != null && ValidationUtils.isStringNotEmpty(data.getPreset_text())) {
                                etDesc.setText(data.getPreset_text());
                                tvTextCount.setText(buildCountSpan(data.getPreset_text().length(), 500));
                            }

                            // Stores the tips and jump route in the adapter and triggers a full
                            // rebind, so the footer row shows selectTopicTips and its clicks use
                            // the route.
                            photoAdapter.updateContentTips(contentTips, selectTopicTip, route);
                        } else {
                            ToastUtils2.showShortToast("请求失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast("请求失败");
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }
                });
    }

    /**
     * 获取 intent 数据
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();

        place = intent.getStringExtra("place");
        storage = intent.getStringExtra("storage");
        selectedTopicId = intent.getIntExtra("topic_id", 0);
        contentStyle = intent.getIntExtra("content_style", 0);
        if (contentStyle == 1) {
            // Exposure event fired only for the titled style, once per readIntentExtras call.
            StatUtil.trackKeyValueEvent("content_publish_page_exp");
        }
        homeworkId = intent.getIntExtra("homework_id", 0);

        MediaCache.getTopicPublishInstance().maxCount = intent.getIntExtra("max_count", 9);
        MediaCache.getTopicPublishInstance().minCount = intent.getIntExtra("min_count", 1);
        MediaCache.getTopicPublishInstance().maxDuration = intent.getIntExtra("max_duration", 180);
        MediaCache.getTopicPublishInstance().minDuration = intent.getIntExtra("min_duration", 3);
    }

    @Override
    public void finish() {
        super.finish();
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * True only when place equals "user_detail". The equals call is made on the literal, so a null
     * place simply yields false.
     */
    public final boolean isUserDetailPlace() {
        return (ValidationUtils.isStringNotEmpty(place)
                && "user_detail".equals(place));
    }

    // MARK: - permission handling

    public final void requestLocationPermission() {
        // Requests fine location with two explanatory strings from resources. Granting opens the
        // place picker for REQUEST_CODE, and denying shows a dialog pointing to settings instead
        // of retrying.
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION,
                mActivity.getString(2131887760),
                mActivity.getString(2131887753)));
        PermissionHelper
                .INSTANCE
                .request(mActivity, list, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied(@NonNull List<String> list1, @NonNull List<String> list2) {
                        DialogUtils.showMessageDialog(TopicPublishActivity.this, "请在设置中开启定位权限");
                    }

                    @Override
                    public void onGranted(@NonNull List<String> list) {
                        Intent intent = new Intent(TopicPublishActivity.this, SelectLocationActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
    }

    /**
     * Multi-type adapter for every row on the screen. It reads and writes activity state
     * (selectedTopicId, location, view fields) directly, because it is a non-static inner class of
     * the activity.
     */
    public class PhotoAdapter extends BaseDelegateMultiAdapter<MediaItem, BaseViewHolder>
            implements View.OnClickListener, DraggableModule {

        // state

        public String contentTips;
        /**
         * Holds the topic-selection hint shown in the footer. It and routeParams are filled by
         * updateContentTips and used on the next bind and on clicks.
         */
        public String selectTopicTips;
        public Map<?, ?> routeParams;
        /**
         * topicTitle and topicRule decide, on every footer bind, whether the selected-topic row
         * and the rule text are visible. An empty string means hidden.
         */
        public String topicTitle = "";
        public String topicRule = "";
        /**
         * Guards the one-time network requests in the footer bind, since notifyDataSetChanged
         * rebinds that row many times.
         */
        public boolean rulesLoaded = false;

        // child views

        public TextView tvRuleLabel;
        public TextView tvRule;
        public TextView tvTopicName;
        public TextView tvSelectTopicTips;
        public LinearLayout llTopicClear;
        public LinearLayout llLocation;
        public LinearLayout llTopicEmpty;
        public LinearLayout llTopicSelected;
        public TextView tvLocationPlaceholder;

        // constructor

        public PhotoAdapter() {
            // Starts with no data. onCreate adds the header, add-button and footer rows right
            // after construction.
            super(null);
            // The view type of a row is simply its MediaItem.itemType, and each of types 0 to 4 is
            // registered with its layout below.
            setMultiTypeDelegate(new BaseMultiTypeDelegate<MediaItem>() {
                @Override
                public int getItemType(List<? extends MediaItem> list, int i) {
                    return list.get(i).itemType;
                }
            });
            getMultiTypeDelegate()
                    .addItemType(0, 2131559647)
                    .addItemType(1, 2131559674)
                    .addItemType(4, 2131559675)
                    .addItemType(2, 2131559375)
                    .addItemType(3, 2131559646);
        }

        @Override
        public BaseDraggableModule addDraggableModule(BaseQuickAdapter baseQuickAdapter) {
            return DraggableModuleKt.createDraggableModule(this, baseQuickAdapter);
        }

        // onClick handler

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Both the location binding and the empty-topic row open the route delivered by
            // loadPublishInfo. They differ only in the analytics event they send.
            switch (v.getId()) {
                case R.id.ll_bind_location:
                    StatUtil.onEvent(52808007);
                    UnifyJumpHandler.INS.jump(mActivity, routeParams, false);
                    break;
                case R.id.ll_topic_delete:
                    clearTopic();
                    break;
                case R.id.ll_topic_content:
                    StatUtil.onEvent(52808009);
                    UnifyJumpHandler.INS.jump(mActivity, routeParams, false);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Shows the empty-topic row, hides the rule, and sets selectedTopicId to -1 so submitTopic
         * omits topic_id. Clearing topicTitle keeps the next rebind from showing the old topic
         * again. selectedTopic itself is left as it was.
         */
        public final void clearTopic() {
            StatUtil.onEvent(52808008);
            llTopicEmpty.setVisibility(View.VISIBLE);
            llTopicSelected.setVisibility(View.GONE);
            tvRuleLabel.setVisibility(View.GONE);
            tvRule.setVisibility(View.GONE);
            selectedTopicId = -1;
            topicTitle = "";
        }

        // convert

        @Override
        public void convert(BaseViewHolder helper, MediaItem item) {
            // Side of a square grid cell: screen width minus 27dp margins on each side, split
            // three ways. On a 1080px-wide screen at density 3, (1080 - 162) / 3 = 306px.
            int cardviewDimen = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(27 * 2)) / 3;
            switch (item.itemType) {
                case 3:
                    // Footer row (topic and location). Its views are re-captured into fields on
                    // every bind, so the fields always point at the currently bound row.
                    LinearLayout llContainer = helper.getView(R.id.ll_container);
                    tvRuleLabel = helper.getView(R.id.tv_rule_label);
                    tvRule = helper.getView(R.id.tv_rule);
                    llLocation = helper.getView(2131366044);
                    llTopicEmpty = helper.getView(R.id.ll_topic_content);
                    llTopicEmpty.setOnClickListener(this);
                    llTopicSelected = helper.getView(2131365734);
                    // The titled style has no location binding, so that row is hidden when
                    // contentStyle is 1.
                    llLocation.setVisibility(contentStyle == 1 ? View.GONE : View.VISIBLE);
                    helper.getView(R.id.ll_bind_location).setOnClickListener(PhotoAdapter.this);
                    tvLocationPlaceholder = helper.getView(R.id.tv_location_hint);
                    tvTopicName = helper.getView(R.id.tv_topic_name);
                    llTopicClear = helper.getView(R.id.ll_topic_delete);
                    llTopicClear.setOnClickListener(PhotoAdapter.this);

                    tvSelectTopicTips = helper.getView(R.id.tv_select_topic_tips);

                    // The container is disabled for one second per tap so that a double tap cannot
                    // stack permission requests or location pickers.
                    llContainer.setOnClickListener(v -> {
                        RichTextHelper.disableViewForDuration(v, 1000);
                        StatUtil.onEvent(51702005, buildAnalyticsParams());
                        requestLocationPermission();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });

                    tvLocationHint = helper.getView(R.id.tv_location_right_hint);
                    tvLocationName = helper.getView(R.id.tv_location_right_location);
                    ivLocationIcon = helper.getView(R.id.iv_location_right_icon);

                    // Rebinding re-creates the default label state, so an already chosen location
                    // is shown again here.
                    if (location != null) {
                        tvLocationHint.setVisibility(View.GONE);
                        tvLocationName.setVisibility(View.VISIBLE);
                        tvLocationName.setText(location.poiName);
                        ivLocationIcon.setImageResource(2131233953);
                    }

                    if (!rulesLoaded) {
                        // Set before the requests start, so the rebinds they and loadPublishInfo
                        // cause do not send them again.
                        rulesLoaded = true;

                        // Fetches the topic rule off the main thread. onPostExecute runs on the
                        // main thread and shows the rule only when it is non-empty, storing it in
                        // topicRule so later rebinds keep it visible.
                        new AsyncTask<String, Void, HashMap<String, String>>() {
                            @Override
                            protected HashMap<String, String> doInBackground(String... strings) {
                                return ServerApi.getTopicRule(topicId);
                            }

                            @Override
                            protected void onPostExecute(HashMap<String, String> resMap) {
                                if (resMap == null) {
                                    return;
                                }
                                if (resMap.containsKey("rule") && ValidationUtils.isStringNotEmpty(resMap.get("rule"))) {
                                    topicRule = resMap.get("rule");
                                    tvRule.setText(topicRule);
                                    tvRuleLabel.setVisibility(View.VISIBLE);
                                    tvRule.setVisibility(View.VISIBLE);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        if (contentStyle == 0) {
                            // Only the default style fetches the selected topic's preset location.
                            // It uses selectedTopicId, which at this point still holds the intent
                            // value.
                            new AsyncTask<String, Void, HashMap<String, String>>() {
                                @Override
                                protected HashMap<String, String> doInBackground(String... strings) {
                                    return ServerApi.getTopicLocation(selectedTopicId);
                                }

                                @Override
                                protected void onPostExecute(HashMap<String, String> resMap) {
                                    // location is set only when the response carries a name.
                                    if (resMap == null) {
                                        return;
                                    }
                                    if (resMap.containsKey("name")) {
                                        location = new SelectedLocation();
                                        location.poiName = resMap.get("name");
                                        location.latitude = resMap.get("latitude");
                                        location.longitude = resMap.get("longitude");
                                        location.adcode = resMap.get("adcode");

                                        tvLocationHint.setVisibility(View.GONE);
                                        tvLocationName.setVisibility(View.VISIBLE);
                                        tvLocationName.setText(resMap.get("name"));
                                        ivLocationIcon.setImageResource(2131233953);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        // With the topic list already loaded, or when coming from user_detail, no
                        // request is made and the rows only reflect whether selectedTopic exists.
                        // The topicTitle block below runs afterwards on the same bind and decides
                        // the final visibility.
                        if (topicItems != null || isUserDetailPlace()) {
                            if (selectedTopic != null) {
                                llTopicSelected.setVisibility(View.VISIBLE);
                                tvTopicName.setText(topicTitle);
                                llTopicEmpty.setVisibility(View.GONE);
                            } else {
                                llTopicEmpty.setVisibility(View.VISIBLE);
                                llTopicSelected.setVisibility(View.GONE);
                            }
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            if (topicId != -1) map.put("topic_id", String.valueOf(topicId));
                            // Asynchronous Retrofit call whose callbacks run on the main thread on
                            // Android, so the view fields can be updated directly. Failures are
                            // ignored and leave the empty-topic row as it is.
                            ApiClient.getInstance().getCallApiService().getTopicPublishList(map)
                                    .enqueue(new Callback<BaseResponse<PublishListBean>>() {
                                        @Override
                                        public void onFailure(Call<BaseResponse<PublishListBean>> call, Throwable error) {
                                        }

                                        @Override
                                        public void onResponse(Call<BaseResponse<PublishListBean>> call, Response<BaseResponse<PublishListBean>> response) {

                                            if (response.body() != null && response.body().state == 200) {
                                                PublishListBean data = response.body().data;
                                                if (data != null) {
                                                    // An immutable topic hides the clear button so the
                                                    // preset topic cannot be removed.
                                                    if (data.immutable) {
                                                        llTopicClear.setVisibility(View.GONE);
                                                    } else {
                                                        llTopicClear.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                if (data == null) {
                                                    return;
                                                }
                                                topicItems = data.topics;
                                                // A sentinel entry with id -1 is appended after the
                                                // server topics.
                                                topicItems.add(new TopicItem(-1, "更多话题"));

                                                // A topic is preselected only when this screen was
                                                // opened for a topic and the response names one with
                                                // a non-zero id. Setting topicTitle keeps it visible
                                                // across later rebinds.
                                                if (topicId != -1 && data.id != 0 && data.name != null) {
                                                    selectedTopic = new TopicItem(data.id, data.name);
                                                    tvTopicName.setText(data.name);
                                                    topicTitle = data.name;
                                                    llTopicSelected.setVisibility(View.VISIBLE);
                                                    llTopicEmpty.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                    tvSelectTopicTips.setText(selectTopicTips);

                    // Runs on every footer bind after any one-time setup, so topicTitle (set here,
                    // by applyTopic or by clearTopic) is what finally decides which topic row is
                    // visible.
                    if (topicTitle != null && !topicTitle.isEmpty()) {
                        LogUtil.d("RlvAdapter---", "convert topicTitle =" + topicTitle);
                        llTopicSelected.setVisibility(View.VISIBLE);
                        tvTopicName.setText(topicTitle);
                        llTopicEmpty.setVisibility(View.GONE);
                    } else {
                        llTopicEmpty.setVisibility(View.VISIBLE);
                        llTopicSelected.setVisibility(View.GONE);
                    }

                    if (topicRule != null && !topicRule.isEmpty()) {
                        tvRule.setText(topicRule);
                        tvRuleLabel.setVisibility(View.VISIBLE);
                        tvRule.setVisibility(View.VISIBLE);
                    } else {
                        tvRuleLabel.setVisibility(View.GONE);
                        tvRule.setVisibility(View.GONE);
                    }
                    break;

                case 0: {
                    // Add-button row (type 0), sized to one square grid cell.
                    RelativeLayout addView = helper.getView(R.id.rl_photo_add);
                    ViewGroup.LayoutParams layoutParams = addView.getLayoutParams();
                    layoutParams.height = cardviewDimen;
                    layoutParams.width = cardviewDimen;
                    addView.setLayoutParams(layoutParams);
                    addChildClickViewIds(R.id.rl_photo_add);
                    break;
                }
                case 1: {
                    // Photo row (type 1). The card is forced square and item.path is loaded into
                    // it with the shared placeholder resource.
                    CardView cardView = helper.getView(R.id.iv_item_photo);
                    ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                    layoutParams.height = cardviewDimen;
                    layoutParams.width = cardviewDimen;
                    cardView.setLayoutParams(layoutParams);

                    ImageView imageView = helper.getView(R.id.mv_img);
                    ImageLoader.loadImageWithBlurTransform(getApplicationContext(), item.path, 2131233922, 6, imageView);
                    break;
                }
                case 2: {
                    // the header views are bound only once
                    if (tvTextCount != null) {
                        break;
                    }

                    // Header row (type 2). The title views are captured even when the title row is
                    // hidden, because submitTopic and submitVideoData always read etTitle.
                    lineTipView = helper.getView(R.id.view_line_tip);
                    lineTipView.setVisibility(View.GONE);

                    llTitleContainer = helper.getView(R.id.ll_title_container);
                    etTitle = helper.getView(R.id.et_title);
                    tvTitleCount = helper.getView(R.id.tv_title_count);
                    // Title input exists only in the titled style, with a 20-character limit and
                    // its own counter.
                    if (contentStyle == 1) {
                        llTitleContainer.setVisibility(View.VISIBLE);
                        tvTitleCount.setText(buildCountSpan(0, 20));
                        etTitle.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                String content = s.toString();
                                tvTitleCount.setText(buildCountSpan(content.length(), 20));
                                updateSubmitButton();
                            }

                            // Text past 20 characters is cut off, which fires the watcher again at
                            // exactly 20, so it stops. Pasting 25 characters briefly shows
                            // "25/20", then characters 20 to 24 are deleted and the counter reads
                            // "20/20".
                            @Override
                            public void afterTextChanged(Editable s) {
                                if (s.length() > 20) {
                                    ToastUtils2.showShortToast("最多只能输入 20 个字符");
                                    s.delete(20, s.length());
                                }
                            }
                        });
                        // While the field has focus, the parent RecyclerView is told not to
                        // intercept the gesture until ACTION_UP, so vertical drags scroll the text
                        // instead of the list. Returning false leaves normal EditText handling in
                        // place.
                        etTitle.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (!etTitle.hasFocus()) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                    return false;
                                }
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                return false;
                            }
                        });
                    } else {
                        llTitleContainer.setVisibility(View.GONE);
                    }

                    // tvTextCount is assigned only here, which is what the bound-once check at the
                    // top of this case relies on.
                    tvTextCount = helper.getView(R.id.tv_count);
                    tvTextCount.setText(buildCountSpan(0, 500));

                    etDesc = helper.getView(R.id.et_desc);
                    // Description watcher. It updates the 500-character counter and the submit
                    // button on every change, and collapses the top margin and shows the divider
                    // tip once the text grows past five lines.
                    etDesc.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String content = s.toString();
                            tvTextCount.setText(buildCountSpan(content.length(), 500));
                            updateSubmitButton();

                            if (etDesc.getLineCount() > 5) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etDesc.getLayoutParams();
                                params.topMargin = 0;
                                etDesc.setLayoutParams(params);
                                lineTipView.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etDesc.getLayoutParams();
                                params.topMargin = AppUtil.dp2px(9);
                                etDesc.setLayoutParams(params);
                                lineTipView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Same trimming rule as the title, at 500 characters. The second
                            // watcher pass sees exactly 500 and leaves the text alone.
                            if (s.length() > 500) {
                                ToastUtils2.showShortToast("最多只能输入 500 个字符");
                                s.delete(500, s.length());
                            }
                        }
                    });
                    // Same scroll hand-off as the title field, so that a long description can be
                    // scrolled inside the list.
                    etDesc.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (!etDesc.hasFocus()) {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return false;
                        }
                    });
                    break;
                }

                case 4: {
                    // Video row (type 4). "Reselect" reopens the photo picker with the clip's
                    // height/width ratio, for example 1080 / 1920 = 0.5625 for a landscape clip.
                    View view = helper.getView(R.id.iv_item_photo);
                    TextView tvReselect = helper.getView(R.id.tv_reselect);
                    tvReselect.setOnClickListener(v -> {
                        PhotoSelectActivity.showActivity(mActivity, 1.0 * item.height / item.width, storage, place,
                                MediaCache.topicPublishKey, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The shorter side is fitted to the cell and the other side is scaled by the
                    // aspect ratio. For example, on a 306px cell, a 1920x1080 video gets 306 by
                    // 306 * 1920 / 1080 = 544 in integer math. A zero width or height falls back
                    // to a square cell.
                    if (item.width <= 0 || item.height <= 0) {
                        layoutParams.width = cardviewDimen;
                        layoutParams.height = cardviewDimen;
                    } else if (item.width > item.height) {
                        layoutParams.height = cardviewDimen;
                        layoutParams.width = cardviewDimen * item.width / item.height;
                    } else {
                        layoutParams.width = cardviewDimen;
                        layoutParams.height = cardviewDimen * item.height / item.width;
                    }
                    view.setLayoutParams(layoutParams);

                    ImageView imageView = helper.getView(R.id.mv_img);
                    // The cover image, not the video file, is what gets displayed in the cell.
                    ImageLoader.loadImageWithBlurTransform(getApplicationContext(), item.coverPath, 2131233922, 6, imageView);
                    break;
                }
                default:
                    break;
            }
        }

        // public interface

        /**
         * 获取items 数据
         *
         * @return 类型是1和4的数据
         */
        public final List<MediaItem> collectMediaItems() {
            // Returns the media rows (photos and video) in their current adapter order, which is
            // also the upload order.
            List<MediaItem> dataList = getData();
            List<MediaItem> returnList = new ArrayList<>();
            for (MediaItem item : dataList) {
                if (item.itemType == 1 || item.itemType == 4) {
                    returnList.add(item);
                }
            }
            return returnList;
        }

        /**
         * 更新话题引导数据，刷新UI
         *
         * @param contentTips     话题引导
         * @param selectTopicTips 选择话题引导
         * @param route           话题信息点击跳转数据
         */
        public final void updateContentTips(String contentTips, String selectTopicTips, Map<?, ?> route) {
            // Stores the server tips and route, then rebinds everything so the footer shows
            // selectTopicTips and routes its clicks.
            LogUtil.d("RlvAdapter---", "initData,contentTips = " + contentTips);
            StatUtil.onEvent(52808003);
            this.contentTips = contentTips;
            this.selectTopicTips = selectTopicTips;
            this.routeParams = route;
            notifyDataSetChanged();
        }

        /**
         * 更新话题内容，刷新UI
         *
         * @param mediaItem 话题标题   话题规则
         */
        public final void applyTopic(MediaItem mediaItem) {
            // The MediaItem is only a carrier for the title and rule strings. After the rebind,
            // the footer shows the topic row, plus the rule when it is non-empty.
            topicTitle = mediaItem.topicTitle;
            topicRule = mediaItem.topicRule;
            notifyDataSetChanged();
        }

        /**
         * 只保留类型是2和3的数据，移除其余项
         */
        public final void removeNonMediaItems() {
            // Keeps only the header and footer and removes every media and add-button row. No
            // notify is sent here, so the caller must rebuild the list and notify.
            Iterator<MediaItem> iterator = getData().iterator();
            while (iterator.hasNext()) {
                MediaItem item = iterator.next();
                if (item.itemType != 2 && item.itemType != 3) {
                    iterator.remove();
                }
            }
        }
    }


    public class MediaItem {
        /**
         * 0 = add
         * 1 = image
         * 2 = text input
         * 3 = topic and location
         * 4 = video
         */
        public int itemType = 0;

        /**
         * Photo rows use path. Video rows use the video, cover, duration, rotation and size
         * fields, all copied from the selected MediaInfo.
         */
        public String path;
        public String topicTitle = "";
        public String topicRule = "";

        public float duration;
        public String videoPath;
        public String coverPath;
        public int videoDegree;
        public int width;
        public int height;

        public MediaItem(int type) {
            itemType = type;
        }

        /**
         * Carrier used by NotificationEvent for applyTopic. itemType keeps its default of 0, and
         * the item is never added to the adapter.
         */
        public MediaItem(String topicTitle, String topicRule) {
            this.topicTitle = topicTitle;
            this.topicRule = topicRule;
        }
    }

    /**
     * 更新 提交按钮状态
     */
    public final void updateSubmitButton() {
        // Titled style: enabled once at least one photo or video exists. Default style: enabled
        // when the description is non-empty and at most 500 characters, so 0 characters disables
        // and 1 to 500 enable. Before the adapter or header exists (as in onCreate) the result is
        // disabled.
        boolean ok = false;
        if (contentStyle == 1) {
            ok = photoAdapter != null && photoAdapter.collectMediaItems().size() > 0;
        } else if (etDesc != null) {
            String content = etDesc.getText().toString();
            boolean empty1 = ValidationUtils.isStringNotEmpty(content);
            boolean empty2 = content.length() > 500;
            ok = !empty2 && empty1;
        }
        if (ok) {
            tvPublish.setEnabled(true);
            tvPublish.setClickable(true);
            tvPublish.setTextColor(getResources().getColor(2131100677));
        } else {
            tvPublish.setEnabled(false);
            tvPublish.setEnabled(false);
            tvPublish.setTextColor(Color.parseColor("#FFC7C0"));
        }
    }

    @SuppressLint("AutoDispose")
    public final void shareVideo(PublishVideoResponse data) {
        // Second step after a successful video publish. It reports a share on channel 15 for the
        // new video id.
        PublishVideoShareBody publishVideoShareBody = new PublishVideoShareBody();
        publishVideoShareBody.channel = 15;
        ApiClient.getInstance()
                .getOrCreateApiService()
                .publishVideoShare("video", data.id, "share", publishVideoShareBody)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<PublishVideoShareResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PublishVideoShareResponse> res) {
                        AppUtil.safeDismiss(progressDialog);
                        LogUtil.d(TAG, "shareVideo " + res.toString());
                        // On state 200 the optional route map is serialised to JSON for
                        // ShowContentDialogActivity, then the screen closes. Any other state only
                        // dismisses the dialog and keeps the draft on screen.
                        if (res.state == 200) {
                            String route = null;
                            if (res.data != null && !res.data.route.isEmpty()) {
                                route = new JSONObject(res.data.route).toString();
                            }
                            ShowContentDialogActivity.showActivity(mActivity, route, null);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /*
     * 弹出放弃发布的Dialog
     */
    public final void showDiscardDialog() {
        // Used by both the back arrow and the system back key. Confirming sends the discard event
        // and finishes, and cancelling leaves the draft as it is.
        CommonDialog dialog = new CommonDialog(TopicPublishActivity.this);
        dialog.setMessage("确定放弃发布吗？");
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                StatUtil.onEvent(51702001, buildAnalyticsParams());
                finish();
            }
        });
        dialog.show();
    }

    // MARK: - 提交话题data
    public void submitTopic(final String storage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交帖子");
        } else {
            progressDialog = AppUtil.showProgressDialog(mActivity, "正在提交帖子");
        }

        final TopicPublishBean data = new TopicPublishBean();
        if (selectedTopic != null) {
            data.topic_id = selectedTopic.id;
        }
        data.photos = new ArrayList<String>();
        // Photo URLs come from uploadFiles in upload order. Null slots are skipped, so the array
        // can be shorter than the list.
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i) != null) {
                data.photos.add(uploadFiles.get(i).serverPath);
            }
        }

        try {
            final JSONObject params = new JSONObject();

            // Both text fields come from the header row, so this needs the type-2 row to have been
            // bound. The title is sent trimmed even when the title row is hidden.
            params.put("title", etTitle.getText() == null ? "" : etTitle.getText().toString().trim());
            params.put("desc", etDesc.getText().toString().trim());
            params.put("photos", toJsonArray(data.photos));
            params.put("homework_id", homeworkId);

            params.put("storage", storage);
            if (location != null) {
                JSONObject loc = new JSONObject();
                loc.put("poi_id", location.poiId);
                loc.put("adcode", location.adcode);
                loc.put("name", location.poiName);
                loc.put("longitude", location.longitude);
                loc.put("latitude", location.latitude);
                params.put("location", loc);
            }

            params.put("place", ValidationUtils.isStringNotEmpty(place) ? place : "publish");
            if (selectedTopicId != -1) {
                params.put("topic_id", selectedTopicId);
            }

            // The POST is made in doInBackground, so the network call stays off the main thread.
            // State 200 opens the success dialog with the optional success_route and finishes,
            // 401110 sends the user to bind a phone, and any other state toasts the server
            // message.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params_) {
                    JSONObject res = ServerHandler.postJsonObject(ApiUrls.PUBLISH_TOPIC, params);
                    try {
                        int state = res.getInt("state");
                        if (state == 200) {
                            JSONObject resdata = res.optJSONObject("data");
                            String showContent = null;
                            if (resdata != null) {
                                JSONObject json = resdata.optJSONObject("success_route");
                                if (json != null) {
                                    showContent = json.toString();
                                }
                            }
                            ShowContentDialogActivity.showActivity(mActivity, showContent, null);
                            finish();
                        } else if (state == 401110) {
                            BindPhoneActivity.showActivity(TopicPublishActivity.this, "topic_content", false);
                        } else {
                            ToastUtils2.showShortToast(res.optString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The dialog is dismissed while the activity is not destroyed, also after a
                    // successful post has called finish.
                    if (!isDestroyed()) {
                        AppUtil.safeDismiss(progressDialog);
                    }
                }
            }.execute();
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @SuppressLint("AutoDispose")
    public final void submitVideoData(String storage, List<cn.galvivo.bean.UploadFile> uploadFiles) {
        // Accepts exactly two uploaded files, the video and its cover. Any other count aborts with
        // a toast and leaves the dialog as it is.
        boolean valid = uploadFiles != null;
        valid = valid && uploadFiles.size() == 2;
        if (!valid) {
            ToastUtils2.showShortToast("上传素材异常，请稍后再试");
            return;
        }
        if (progressDialog != null) {
            progressDialog.setMessage("正在提交帖子");
        } else {
            progressDialog = AppUtil.showProgressDialog(mActivity, "正在提交帖子");
        }

        // The first media row supplies the width, height and duration sent with the video.
        // publishTopic only reaches here when that row is a video.
        MediaItem mediaItem = photoAdapter.collectMediaItems().get(0);

        // The upload result's order is not relied on: if file 0 ends in ".mp4" it is the video
        // (logoIndex 1, videoIndex 0), otherwise file 1 is (logoIndex 0, videoIndex 1).
        int logoIndex = uploadFiles.get(0).path.endsWith(".mp4") ? 1 : 0;
        int videoIndex = 1 - logoIndex;

        PublishVideoBody videoData = new PublishVideoBody();
        PublishVideoBody.PublishVideoBean videoBean = new PublishVideoBody.PublishVideoBean();
        videoBean.upload = true;
        videoBean.race = "old_friend";
        videoBean.renderer = AppConfig.versionCode;
        // The video payload falls back to "old_friend" as its place, while the photo path falls
        // back to "publish".
        videoBean.place = ValidationUtils.isStringNotEmpty(place) ? place : "old_friend";
        videoBean.name = this.etTitle.getText() == null ? "" : this.etTitle.getText().toString().trim();
        videoBean.desc = this.etDesc.getText() == null ? "" : this.etDesc.getText().toString().trim();
        videoBean.mp4_path = uploadFiles.get(videoIndex).path;
        videoBean.mp4_etag = uploadFiles.get(videoIndex).etag;
        videoBean.mp4_width = mediaItem.width;
        videoBean.mp4_height = mediaItem.height;
        videoBean.logo_path = uploadFiles.get(logoIndex).path;
        videoBean.logo_etag = uploadFiles.get(logoIndex).etag;
        videoBean.storage = storage;
        videoBean.duration = mediaItem.duration;
        videoBean.code = AppUtil.getUUID();
        videoBean.udid = AppConfig.deviceId;
        videoBean.hd = 10;

        // The location block is attached only when one was chosen. Otherwise videoBean.location is
        // left unset.
        LocationBean locationBean = new LocationBean();
        if (this.location != null) {
            locationBean.adcode = this.location.adcode;
            locationBean.name = this.location.poiName;
            locationBean.latitude = this.location.latitude;
            locationBean.longitude = this.location.longitude;
            locationBean.poi_id = this.location.poiId;
            videoBean.location = locationBean;
        }

        videoData.video = videoBean;
        ApiClient.getInstance()
                .getOrCreateApiService()
                .publishVideo(videoData)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<PublishVideoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PublishVideoResponse> res) {
                        LogUtil.d(TAG, "submitVideoData video : " + videoData.toString() + "\n" + res.toString());
                        if (res.state != 200) {
                            ToastUtils2.showShortToast(res.msg);
                            AppUtil.safeDismiss(progressDialog);
                            return;
                        }

                        // On success the dialog stays open. shareVideo dismisses it and finishes
                        // the screen.
                        shareVideo(res.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast("发布失败，请稍后再试 ");
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    // MARK: - upload -- top

    public final void updateProgress(final int progress) {
        // Upload callbacks can arrive off the UI thread, so the update is posted to the main
        // handler. progressDialog must already exist, which both upload methods ensure before
        // starting.
        AppContext.INSTANCE.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });
    }

    /*
     * 上传图片
     */
    public final void uploadPhotos(final List<MediaItem> photos) {
        photos.size();
        photos.size();

        // The dialog is shown on the calling (main) thread before the worker starts, so
        // updateProgress always finds it.
        progressDialog = AppUtil.showProgressDialog(mActivity, "正在上传图片");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rebuilt from scratch on each attempt, so a retry does not append to files left
                // from an earlier one.
                uploadFiles.clear();
                for (int i = 0; i < photos.size(); i++) {
                    MediaItem info = photos.get(i);

                    UploadFile uFile = new UploadFile(AppUtil.getPhotoUploadPath());
                    // Each photo goes through PhotoUtil.scaleToMinSide with 720, and the returned
                    // path becomes the file's local upload path.
                    uFile.setLocalPath(PhotoUtil.scaleToMinSide(info.path, 720));
                    uploadFiles.add(uFile);
                }

                String place = TopicPublishActivity.this.place;
                place = TextUtils.isEmpty(TopicPublishActivity.this.place) ? "topic" : place;
                CloudAdapter.INSTANCE.getSignAndUpload(uploadFiles, "qcloud", place, new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {
                        TopicPublishActivity.this.updateProgress(progress);
                    }

                    @Override
                    public void onUploadResult(boolean success, final UploadFile uploadFile) {
                        // On success the progress is forced to 100 and submitTopic runs on the
                        // main thread with the storage reported by the uploaded file. On failure
                        // the dialog is dismissed with a toast, and nothing is posted.
                        if (success) {
                            TopicPublishActivity.this.updateProgress(100);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    submitTopic(uploadFile.storage);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    ToastUtils2.showShortToast(mActivity, "上传图片失败");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String error) {
                    }
                });
            }
        }).start();
    }

    /*
     * 上传视频和封面
     */
    public final void uploadVideo(MediaItem mediaItem) {
        progressDialog = AppUtil.showProgressDialog(mActivity, "正在上传视频");
        // The video is added before its cover. submitVideoData then tells them apart by the ".mp4"
        // suffix rather than by position.
        List<cn.galvivo.bean.UploadFile> files = new ArrayList<>();
        cn.galvivo.bean.UploadFile videoFile = new cn.galvivo.bean.UploadFile(AppUtil.getVideoUploadPath(), mediaItem.videoPath);
        cn.galvivo.bean.UploadFile coverFile = new cn.galvivo.bean.UploadFile(AppUtil.getPhotoUploadPath(), mediaItem.coverPath);
        files.add(videoFile);
        files.add(coverFile);
        String uploadPlace = place;
        uploadPlace = TextUtils.isEmpty(uploadPlace) ? "video" : uploadPlace;
        cn.galvivo.upload.CloudAdapter.INSTANCE.batchUpload(files, "", uploadPlace, new cn.galvivo.upload.CloudAdapter.BatchUploadCallback() {
            @Override
            public void onError3(String message) {
            }

            @Override
            public void onFailure3(String error) {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast("资源上传失败");
            }

            @Override
            public void onGroupDone(final String uploadStorage, final List<cn.galvivo.bean.UploadFile> uploaded, boolean success) {
                // Only a successful group continues, to submitVideoData on the main thread with
                // the storage and file list the upload reports.
                if (success) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitVideoData(uploadStorage, uploaded);
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress) {
                updateProgress(progress);
            }

            @Override
            public void onStart() {
            }
        });
    }

    // MARK: - text field

    public TextView tvTextCount;
    public EditText etDesc;
    public View lineTipView;

    public LinearLayout llTitleContainer;
    public EditText etTitle;
    public TextView tvTitleCount;


    // MARK: - activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, so the screen opens on the list rather than the description
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(2131558820);
        // The shared topic-publish cache is reset first, then readIntentExtras writes this
        // screen's limits into it.
        MediaCache.getTopicPublishInstance().resetAll();
        readIntentExtras();

        ivBack = findViewById(R.id.ivBack);
        tvPublish = findViewById(R.id.tvPublish);
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                publishTopic();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                Map<String, String> paramsMap = new HashMap<>();
                if (topicId != -1) {
                    paramsMap.put("topic_id", String.valueOf(topicId));
                }
                StatUtil.onEvent(52305012, paramsMap);
                showDiscardDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Called before the adapter and header exist, so the button starts disabled in both
        // styles.
        updateSubmitButton();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            topicId = data.getInt("topic_id", 0);
        }

        // photo adapter

        recyclerView = (RecyclerView) findViewById(R.id.rv_photo);
        gridLayoutManager = new GridLayoutManager(mActivity, 3);
        // The header and footer rows span all three columns, and photo, video and add-button rows
        // take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MediaItem item = photoAdapter.getItem(position);
                if (item == null) {
                    return 1;
                }
                if (item.itemType == 2 || item.itemType == 3) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Adds no extra spacing: only the default offsets apply.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        photoAdapter = new PhotoAdapter();
        // Fixed layout: header at position 0, add button at 1, footer at 2. Media rows are later
        // inserted at index 1, so adapter position p maps to cache index p - 1.
        photoAdapter.addData(new MediaItem(2));
        photoAdapter.addData(new MediaItem(0));
        photoAdapter.addData(new MediaItem(3));

        recyclerView.setAdapter(photoAdapter);
        photoAdapter.addChildClickViewIds(R.id.rl_photo_add, R.id.rl_close, R.id.iv_item_photo);
        photoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Disabling the tapped view briefly keeps one tap from opening two screens.
                RichTextHelper.disableViewTemporarily(view);
                int id = view.getId();
                if (id == R.id.iv_item_photo) {
                    ArrayList<String> imageList = new ArrayList<>();
                    MediaItem previewVideo = null;
                    boolean videoExists = false;
                    // Any video row wins, so the video preview opens. Otherwise all photo paths go
                    // to the multi-preview, starting at i - 1 because the header occupies position
                    // 0: tapping position 3 opens the third photo, index 2.
                    for (MediaItem data : photoAdapter.getData()) {
                        if (data.itemType == 1) {
                            imageList.add(data.path);
                        }
                        if (data.itemType == 4) {
                            videoExists = true;
                            previewVideo = data;
                        }
                    }

                    if (videoExists) {
                        PublishVideoPreviewActivity.showActivity(
                                mActivity,
                                previewVideo.videoPath,
                                previewVideo.width,
                                previewVideo.height,
                                previewVideo.coverPath,
                                MediaCache.topicPublishKey
                        );
                    } else {
                        PhotoMultiPreviewActivity.showActivity(mActivity, imageList, true, true, i - 1, false);
                    }
                } else if (id == R.id.rl_photo_add) {
                    // The album picker gets true unless contentStyle is 1.
                    boolean isSingleVideo = contentStyle != 1;
                    AlbumSelectActivity.showActivity(TopicPublishActivity.this, isSingleVideo, MediaCache.topicPublishKey);
                } else if (id == R.id.rl_close) {
                    RichTextHelper.disableViewForDuration(view, 1000);
                    StatUtil.onEvent(51702003, buildAnalyticsParams());
                    PhotoAdapter adapter = photoAdapter;
                    adapter.remove(i);
                    // Cache entries after the removed one move up a slot, so their selectNum drops
                    // by one. Entry j in the cache is adapter position j + 1, so starting at j = i
                    // touches exactly the entries that followed.
                    for (int j = i; j < MediaCache.getTopicPublishInstance().selected.size(); j++) {
                        MediaCache.getTopicPublishInstance().selected.get(j).selectNum--;
                    }
                    int index = i - 1;
                    if (index >= MediaCache.getTopicPublishInstance().selected.size()) {
                        return;
                    }
                    MediaInfo info = MediaCache.getTopicPublishInstance().selected.get(index);
                    info.selectNum = 0;
                    MediaCache.getTopicPublishInstance().selected.remove(index);
                    if (ValidationUtils.isCollectionEmpty(MediaCache.getTopicPublishInstance().selected)) {
                        // With nothing selected, the mode is cleared so the next pick may choose
                        // either photos or video.
                        MediaCache.getTopicPublishInstance().mode = "";
                    }

                    // The add button comes back only if it was missing: either the row before the
                    // footer is now a photo (the list had been full), or the removed item was the
                    // video. For example, 9 of 9 photos give [header, p1..p9, footer]; removing p3
                    // leaves size 10, position 8 is a photo, and an add button is inserted at 9.
                    int last = adapter.getData().size() - 2;
                    MediaItem lastItem = photoAdapter.getItem(last);
                    if ((lastItem != null && lastItem.itemType == 1) || "video".equals(info.type)) {
                        adapter.addData(photoAdapter.getData().size() - 1, new MediaItem(0));
                    }
                    updateSubmitButton();
                }
            }
        });

        BaseDraggableModule draggableModule = photoAdapter.getDraggableModule();
        draggableModule.setDragEnabled(true);
        // After a drag, the cache selection is rebuilt in the new adapter order and each photo's
        // selectNum is set to its adapter position, so the first photo gets 1. Photos without a
        // cache match are dropped from the selection.
        draggableModule.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                List<MediaInfo> selected = new ArrayList<>();
                List<MediaItem> photos = photoAdapter.getData();
                for (int j = 0; j < photos.size(); j++) {
                    MediaItem photo = photos.get(j);
                    if (photo.itemType == 1) {
                        MediaInfo info = findMediaInfo(photo.path);
                        if (info != null) {
                            info.selectNum = j;
                            selected.add(info);
                        }
                    }
                }
                MediaCache.getTopicPublishInstance().selected = selected;
                StatUtil.onEvent(51702004, buildAnalyticsParams());
            }
        });

        // Registered only after photoAdapter exists, because every event handler below uses it.
        // The publish-info request then fills in the preset text and the topic tips.
        EventBus.getDefault().register(TopicPublishActivity.this);
        loadPublishInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared cache instance is discarded together with the screen, and the EventBus
        // registration is undone.
        MediaCache.removeInstance(MediaCache.topicPublishKey);
        EventBus.getDefault().unregister(TopicPublishActivity.this);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly: the user must confirm in
        // the discard dialog.
        showDiscardDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == topicRequestCode && resultCode == Activity.RESULT_OK) {
            // Only selectedTopic is updated from the picked topic. topicTitle and selectedTopicId
            // are left as they were.
            String topicStr = data.getStringExtra("topic");
            if (ValidationUtils.isStringNotEmpty(topicStr)) {
                topicBean = JsonUtil.fromJson(topicStr, TopicBaseBean.class);
                selectedTopic = new TopicItem(topicBean.id, topicBean.name);
            }
        } else if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            int kind = data.getIntExtra("type", -1);

            // Type 1 from the place picker clears the location and restores the hint and icon, and
            // type 0 stores the chosen place and shows its name.
            if (kind == 1) {
                location = null;
                tvLocationHint.setVisibility(View.VISIBLE);
                tvLocationName.setVisibility(View.GONE);
                ivLocationIcon.setImageResource(2131233952);
            } else if (kind == 0) {
                location = new SelectedLocation();
                location.adcode = data.getStringExtra("adcode");
                location.address = data.getStringExtra("address");
                location.latitude = data.getStringExtra("latitude");
                location.longitude = data.getStringExtra("longitude");
                location.poiName = data.getStringExtra("name");
                location.poiId = data.getStringExtra("poi_id");

                if (tvLocationName != null) {
                    tvLocationHint.setVisibility(View.GONE);
                    tvLocationName.setVisibility(View.VISIBLE);
                    tvLocationName.setText(location.poiName);
                    ivLocationIcon.setImageResource(2131233953);
                }
            }
        }

    }

    // MARK: - upload -- photo adapter

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddPhotoDoneEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemovePhotoEvent event) {
        // event.pos is a cache index. Adapter position pos + 1 is removed, following entries are
        // renumbered, and the add button is restored if the list had been full, as in the close
        // handler (without the video case).
        if (event.pos >= 0 && event.pos < MediaCache.getTopicPublishInstance().selected.size()) {
            int i = event.pos + 1;
            photoAdapter.remove(i);
            for (int j = i; j < MediaCache.getTopicPublishInstance().selected.size(); j++) {
                MediaInfo res = MediaCache.getTopicPublishInstance().selected.get(j);
                res.selectNum--;
            }

            int index = i - 1;
            MediaCache.getTopicPublishInstance().selected.get(index).selectNum = 0;
            MediaCache.getTopicPublishInstance().selected.remove(index);

            int lastIndex = photoAdapter.getData().size() - 2;
            MediaItem lastItem = photoAdapter.getItem(lastIndex);
            // 添加上 上传按钮
            if (lastItem != null && lastItem.itemType == 1) {
                photoAdapter.addData(photoAdapter.getData().size() - 1, new MediaItem(0));
            }

            updateSubmitButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        // Ignores selections made for other MediaCache keys.
        if (!TextUtils.equals(event.key, MediaCache.topicPublishKey))
            return;

        List<MediaItem> temp = new ArrayList<>();

        LogUtil.d(TAG, "onMessageEvent SelectPhotosCompleteEvent " + MediaCache.getTopicPublishInstance().selected + "\n " + MediaCache.getTopicPublishInstance().cropped);
        MediaCache.getTopicPublishInstance();
        // If the picker returned the same media as before, the list is left as it is.
        if (MediaCache.mediaListEquals(MediaCache.getTopicPublishInstance().selected, MediaCache.getTopicPublishInstance().cropped)) {
            return;
        }

        // The picker's cropped list becomes the new selection and cropped is emptied for the next
        // round.
        MediaCache.getTopicPublishInstance().selected.clear();
        MediaCache.getTopicPublishInstance().selected.addAll(MediaCache.getTopicPublishInstance().cropped);
        MediaCache.getTopicPublishInstance().cropped.clear();

        // The list is rebuilt from the new selection rather than merged, which also removes the
        // old add button.
        photoAdapter.removeNonMediaItems();

        for (int j = 0; j < MediaCache.getTopicPublishInstance().selected.size(); j++) {
            MediaInfo info = MediaCache.getTopicPublishInstance().selected.get(j);
            // The first entry's type sets the mode, and every entry is turned into a row of that
            // type, so a selection is all video rows or all photo rows.
            if (j == 0) {
                MediaCache.getTopicPublishInstance().mode = info.type;
            }

            MediaItem mediaItem;
            if ("video".equals(MediaCache.getTopicPublishInstance().mode)) {
                mediaItem = new MediaItem(4);
                mediaItem.coverPath = info.imageTempPath;
                mediaItem.videoDegree = info.videoDegree;
                mediaItem.duration = info.duration;
                mediaItem.width = info.width;
                mediaItem.height = info.height;
                mediaItem.videoPath = info.videoPath;
            } else {
                mediaItem = new MediaItem(1);
                mediaItem.path = info.imagePath;
            }
            temp.add(mediaItem);
        }

        if (ValidationUtils.isCollectionNotEmpty(temp)) {
            // Media rows go right after the header, at position 1. An empty selection clears the
            // mode instead.
            photoAdapter.addData(1, temp);
        } else {
            MediaCache.getTopicPublishInstance().mode = "";
        }

        // The add button is appended before the footer in photo mode while the rows (media plus
        // header and footer) number fewer than maxCount + 2, or when nothing is selected. With
        // maxCount 9, five photos give 7 rows and get an add button, and nine give 11 and none.
        // Video mode never gets one.
        boolean job1 = "photo".equals(MediaCache.getTopicPublishInstance().mode);
        job1 = job1 && photoAdapter.getData().size() < MediaCache.getTopicPublishInstance().maxCount + 1 + 1;
        if (job1 || ValidationUtils.isCollectionEmpty(temp)) {
            photoAdapter.addData(photoAdapter.getData().size() - 1, new MediaItem(0));
        }

        photoAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    @SuppressLint("AutoDispose")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        // The notification carries a "data" string holding JSON with the new topic_id and
        // topic_title. A malformed string is caught and only printed.
        JSONObject msg = event.msg;
        if (msg != null) {
            String data = msg.optString("data");
            try {
                JSONObject notification = new JSONObject(data);
                // A missing "topic_id" yields 0 here.
                selectedTopicId = notification.optInt("topic_id");

                // The blocking rule lookup runs inside map on an IO thread and the result is
                // delivered on the main thread. A missing rule becomes "", so applyTopic hides the
                // rule text.
                Observable.just(0)
                        .map(new Function<Integer, String>() {
                            @Override
                            public String apply(Integer res) throws Exception {
                                HashMap<String, String> resMap = ServerApi.getTopicRule(selectedTopicId);
                                if (resMap != null) {
                                    if (resMap.containsKey("rule")) {
                                        return resMap.get("rule");
                                    }
                                }
                                return "";
                            }
                        })
                        .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscribe(d);
                            }

                            @Override
                            public void onNext(String res) {
                                // The title comes from the notification and the rule from the
                                // lookup. applyTopic stores both and rebinds the footer.
                                photoAdapter.applyTopic(new MediaItem(notification.optString("topic_title"), res));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Lets a signed-in user write a text post of up to 300 characters, optionally attach a location,
 * and send it as JSON to the publish endpoint. When the "place" extra is "pk_topic", it also shows
 * a two-sided vote panel and posts under the vote topic's id. The screen is a three-column grid
 * RecyclerView whose adapter draws each PKItem by its type: 4 is the vote panel, 2 is the text
 * editor, 3 is the location, topic and rule row. The adapter stores the views it binds in activity
 * fields, so onActivityResult, updateRightButtonState and submitTopic reach those views only after
 * the matching item has been bound. Votes go through sendVote, which keeps one request in flight
 * at a time, while the rule lookup, location lookup and publish request run as AsyncTasks.
 */
package cn.galvivo.modules.topic.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.ApiUrls;
import app.config.AppConfig;

import app.richtext.RichTextHelper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.SelectLocationActivity;
import cn.galvivo.modules.topic.bean.RefreshPKTopicEventEntity;
import cn.galvivo.modules.topic.bean.RefreshPKTopicEventPoint;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.bean.TopicPublishBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import modules.DraggableModuleKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKTopicPublishActivity extends BaseActivity {

    /**
     * Location sent with the post; null means none. It is set by a type-0 picker result or by the
     * server location lookup, and cleared by a type-1 picker result.
     */
    private LocationInfo location;

    /**
     * Request code for SelectLocationActivity, matched in onActivityResult to read the picked or
     * cleared location.
     */
    public static final int REQUEST_CODE = 26;

    /**
     * Request code whose RESULT_OK result carries a "topic" JSON extra, which is parsed into
     * topicBean and topic.
     */
    private int topicRequestCode = 3243;
    private TopicBaseBean topicBean;
    /**
     * Chosen topic. When non-null, its id goes into the payload, but in pk mode that topic_id is
     * then overwritten with pkTopicId.
     */
    private TopicItem topic;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TopicAdapter adapter;
    private CustomProgressDialog progressDialog;
    private TopBar topBar;
    private EditText contentEdit;
    private TextView topicNameText;
    private TextView locationText;
    private ImageView locationIcon;
    private TextView countText;
    private View countLayout;
    private TextView locationHintText;
    /**
     * Built once by buildRequestParams and cached, so a later change to topicId does not reach
     * these stat parameters.
     */
    private Map<String, String> requestParams;
    private LinearLayout topicLayout;
    /**
     * Stays -1 only when the launch intent has no extras bundle; otherwise it becomes the
     * "topic_id" extra, or 0 when that key is absent. It feeds the stat params, the rule lookup
     * and the votes.
     */
    private int topicId = -1;
    private String place = "";
    /**
     * -1 lets the user pick a side in the vote panel; 0 shows the support side as already chosen;
     * any other value shows the against side as chosen.
     */
    private int supportStatus = -1;
    /**
     * Read from the same "topic_id" extra as topicId, defaulting to 0. It is the publish topic_id
     * in pk mode and the key for the location lookup.
     */
    private int pkTopicId = -1;
    /**
     * JSON string set by the rule lookup and parsed when the topic row is tapped; while it is
     * still empty, parsing throws, and the error is caught and logged.
     */
    private String route = "";
    private TextView tipText;

    /**
     * Local toggle state of the two vote buttons; each click handler leaves at most one of the
     * pair set.
     */
    private boolean supportSelected = false;
    private boolean againstSelected = false;
    /**
     * True while a vote request is running. A click made during that request is parked in
     * pendingVoteStatus; later clicks overwrite it, so only the most recent one is sent
     * afterwards.
     */
    private boolean voteInProgress;
    private Integer pendingVoteStatus;
    private String supportOpinion = "";
    private String againstOpinion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, until the user taps the editor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pk_topic_publish);

        Intent mIntent = getIntent();
        place = mIntent.getStringExtra("place");
        supportStatus = mIntent.getIntExtra("support_status", -1);
        pkTopicId = mIntent.getIntExtra("topic_id", 0);
        supportOpinion = mIntent.getStringExtra("support_opinion");
        againstOpinion = mIntent.getStringExtra("against_opinion");

        topBar = findViewById(R.id.top_bar);
        // The right button publishes; its enabled state is driven by updateRightButtonState.
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublish();
            }
        });
        // The left button logs a stat event, adding topic_id only once it is known, then asks for
        // confirmation before leaving, the same as the back key.
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> param = new HashMap<>();
                if (topicId != -1) {
                    param.put("topic_id", String.valueOf(topicId));
                }
                StatUtil.onEvent(52305012, param);
                showDiscardDialog();
            }
        });

        // Runs before the adapter exists, so contentEdit is still null and the publish button
        // starts disabled.
        updateRightButtonState();

        // Overwrites the -1 default of topicId with the extra, falling back to 0 when the key is
        // missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topicId = bundle.getInt("topic_id", 0);
        }
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new GridLayoutManager(activity, 3);
        // Every item type this screen creates (2, 3, 4) spans all 3 columns, so each item fills a
        // full row; the span of 1 applies only when no item exists at the position.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                PKItem entity = adapter.getItem(position);
                if (entity == null) {
                    return 1;
                }
                return (entity.type == 2 || entity.type == 4 || entity.type == 3) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter();
        // Order matters: in pk mode the vote panel sits above the editor, then the options row.
        // The adapter constructor registers a layout for type 4 only in pk mode, which matches
        // this add.
        if (isPkTopic()) {
            adapter.addData(new PKItem(4));
        }
        adapter.addData(new PKItem(2));
        adapter.addData(new PKItem(3));
        recyclerView.setAdapter(adapter);
        // This decoration keeps the default offsets, so it adds no spacing between items.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    /**
     * Lazily fills the shared stat map with userId when a user is signed in, topic_id when it is
     * not -1, and deviceId, then returns the same map on every later call.
     */
    private Map<String, String> buildRequestParams() {
        if (requestParams == null) {
            requestParams = new HashMap<>();
            Integer userId = ServerHandler.getCurrentUserId();
            if (userId != null) {
                requestParams.put("userId", String.valueOf(userId));
            }
            if (topicId != -1) {
                requestParams.put("topic_id", String.valueOf(topicId));
            }
            requestParams.put("deviceId", AppConfig.deviceId);
        }
        return requestParams;
    }

    /**
     * When no user is signed in, it only opens login and submits nothing; the user must tap
     * publish again after signing in.
     */
    private void onPublish() {
        if (ServerHandler.isLoggedIn()) {
            StatUtil.onEvent(51702002, buildRequestParams());
            submitTopic();
        } else {
            RegisterAndLoginActivity.showActivity(this, true, false);
        }
    }

    /**
     * Copies the strings in list order; an empty list gives an empty JSON array.
     */
    private JSONArray toJsonArray(List<String> list) {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }
        return jsonArray;
    }

    /**
     * Colours the count orange and the "/total" part gray. Example: count 12 and total 300 give
     * "12/300", enoughLength is 1, so characters 0 to 1 ("12") are orange and "/300" is gray;
     * count 0 colours only the leading "0".
     */
    private SpannableString buildCountSpan(int count, int total) {
        String text = count + "/" + total;
        ForegroundColorSpan notEnoughTextColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));//深灰色
        ForegroundColorSpan enoughTextColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.v7_orange_ff5f50));
        SpannableString textSpannableString = new SpannableString(text);
        int enoughLength = String.valueOf(count).length() - 1;
        textSpannableString.setSpan(enoughTextColorSpan, 0,
                enoughLength + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textSpannableString.setSpan(notEnoughTextColorSpan, enoughLength + 1,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpannableString;
    }

    /**
     * True only when place equals "pk_topic"; a null or empty place gives false.
     */
    private boolean isPkTopic() {
        return (ValidationUtils.isStringNotEmpty(place) && "pk_topic".equals(place));
    }

    /**
     * Asks for fine location. When it is granted, the picker opens for a result under
     * REQUEST_CODE; when it is denied, a tip dialog shows instead.
     */
    private void requestLocationPermission() {
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION,
                activity.getString(R.string.permission_title_location),
                activity.getString(R.string.permission_message_location)));

        PermissionHelper.INSTANCE.request(activity, list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                Intent mIntent = new Intent(PKTopicPublishActivity.this, SelectLocationActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, @NonNull List<String> foreverDeniedPermissions) {
                DialogUtils.showTipDialog(PKTopicPublishActivity.this, "请在设置中开启定位权限");
            }
        });
    }

    /**
     * Keeps at most one vote request in flight. Example: a tap on support sends status 0; a tap on
     * against (1) and then a withdrawal (-1) while it runs leave -1 pending, which is sent once
     * the first request finishes, and 1 is never sent.
     */
    private void sendVote(final int topicId, final int status) {
        if (voteInProgress) {
            pendingVoteStatus = status;
            return;
        }
        voteInProgress = true;
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                return ServerApi.supportTopic(topicId, status);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Cleared before the pending check, so the recursive call below is not parked
                // again and starts its own request.
                voteInProgress = false;
                LogUtil.debug("pkVote", integer.toString());
                if (pendingVoteStatus != null) {
                    int nextStatus = pendingVoteStatus;
                    pendingVoteStatus = null;
                    // Uses this call's topicId parameter, which shadows the field, for the queued
                    // vote.
                    sendVote(topicId, nextStatus);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirming logs a stat event and closes the screen without saving; cancel does nothing here.
     */
    private void showDiscardDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage("确定放弃发布吗？");
        commonDialog.setListener(new CommonDialog.ActionListener() {

            @Override
            public void onConfirm() {
                StatUtil.onEvent(51702001, buildRequestParams());
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        commonDialog.show();
    }

    /**
     * Enables publish only for non-empty text of at most 300 characters. Example: 300 characters
     * enable it, 301 disable it, and a null contentEdit (editor not yet bound) disables it.
     */
    private void updateRightButtonState() {
        boolean contentNotEmpty = false;
        boolean contentOverLimit = false;
        if (contentEdit != null) {
            String content = contentEdit.getText().toString();
            contentNotEmpty = ValidationUtils.isStringNotEmpty(content) && content.length() <= 300;
            contentOverLimit = content.length() > 300;
        }
        // The enabled colour matches the count colour in buildCountSpan; the disabled state uses a
        // pale tint.
        if (!contentOverLimit && contentNotEmpty) {
            topBar.getRightBtn().setEnabled(true);
            topBar.getRightBtn().setClickable(true);
            topBar.getRightBtn().setTextColor(getResources().getColor(R.color.v7_orange_ff5f50));
        } else {
            topBar.getRightBtn().setEnabled(false);
            topBar.getRightBtn().setEnabled(false);
            topBar.getRightBtn().setTextColor(Color.parseColor("#FFC7C0"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Topic result: the JSON extra becomes topicBean and topic, and the topic row is shown.
        // This assumes the type-3 item is already bound, because topicNameText and topicLayout
        // come from it.
        if (requestCode == topicRequestCode && resultCode == RESULT_OK) {
            String json = data.getStringExtra("topic");
            if (ValidationUtils.isStringNotEmpty(json)) {
                topicBean = JsonUtil.fromJson(json, TopicBaseBean.class);
                topic = new TopicItem(topicBean.id, topicBean.name);
                topicNameText.setText(topic.name);
                topicLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Location picker result: type 1 clears the location and restores the hint, and type 0
            // stores all six picked fields.
            int type = data.getIntExtra("type", -1);
            if (type == 1) {
                location = null;
                locationHintText.setVisibility(View.VISIBLE);
                locationText.setVisibility(View.GONE);
                locationIcon.setImageResource(R.drawable.icon_location);
            } else if (type == 0) {
                location = new LocationInfo();
                location.adcode = data.getStringExtra("adcode");
                location.address = data.getStringExtra("address");
                location.latitude = data.getStringExtra("latitude");
                location.longitude = data.getStringExtra("longitude");
                location.name = data.getStringExtra("name");
                location.poiId = data.getStringExtra("poi_id");
                // The views exist only after the type-3 item is bound; without them the location
                // is still stored, and it appears when that item binds.
                if (locationText != null) {
                    locationHintText.setVisibility(View.GONE);
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(location.name);
                    locationIcon.setImageResource(R.drawable.icon_location_selected);
                }
            }
        }
    }

    /**
     * Back goes through the same confirmation, so it never closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    public void submitTopic() {
        // Reuses a progress dialog that is already showing instead of stacking a second one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交帖子");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在提交帖子");
        }
        TopicPublishBean topicPublishBean = new TopicPublishBean();
        if (topic != null) {
            topicPublishBean.topic_id = topic.id;
        }
        // Photos are always an empty list on this screen, so the payload carries "photos": [].
        topicPublishBean.photos = new ArrayList<>();

        try {
            final JSONObject data = new JSONObject();
            data.put("title", "");
            if (topic != null) {
                // Put as a string here; in pk mode the put below replaces it with the integer
                // pkTopicId.
                data.put("topic_id", "" + topic.id);
            }
            data.put("desc", contentEdit.getText().toString());
            data.put("photos", toJsonArray(topicPublishBean.photos));
            // The location object carries poi_id, adcode, name, longitude and latitude but not
            // address. org.json drops keys whose value is null, so a location that came from the
            // server lookup sends only name, longitude and latitude.
            if (location != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("poi_id", location.poiId);
                locationJson.put("adcode", location.adcode);
                locationJson.put("name", location.name);
                locationJson.put("longitude", location.longitude);
                locationJson.put("latitude", location.latitude);
                data.put("location", locationJson);
            }

            // place=pk_topic 时使用投票话题的 topic_id
            if (isPkTopic()) {
                data.put("topic_id", pkTopicId);
            }

            // Both the request and the response handling run in doInBackground. State 200 in pk
            // mode posts a RefreshPKTopicEventEntity(0) and closes; state 200 otherwise opens
            // ShowContentDialogActivity and closes; 401110 opens the bind-phone screen; any other
            // state toasts the server "msg".
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... uris) {
                    JSONObject resultJson = ServerHandler.postJsonObject(ApiUrls.PUBLISH_TOPIC, data);
                    try {
                        int s = resultJson.getInt("state");
                        if (s == 200) {
                            if (isPkTopic()) {
                                EventBus.getDefault().post(new RefreshPKTopicEventEntity(0));
                                finish();
                            } else {
                                Intent intent = new Intent(PKTopicPublishActivity.this, ShowContentDialogActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if (s == 401110) {
                            BindPhoneActivity.showActivity(PKTopicPublishActivity.this, "topic_content", false);
                        } else {
                            ToastUtils2.showShortToast(resultJson.optString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The dialog is dismissed only while the activity is alive, because it may
                    // already have been finished by the success branch.
                    if (!isDestroyed()) {
                        AppUtil.safeDismiss(progressDialog);
                    }
                }
            }.execute();
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Id and name of a topic picked through the topic result; only id and name are kept from
     * TopicBaseBean.
     */
    private static class TopicItem {
        int id;
        String name;

        public TopicItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * All fields are strings, stored as they come from intent extras or the lookup map; address is
     * stored but not sent.
     */
    private class LocationInfo {
        public String poiId;
        public String adcode;
        public String name;
        public String address;
        public String longitude;
        public String latitude;
    }

    /**
     * The type selects both the layout registered in TopicAdapter and the span in the grid.
     */
    private class PKItem {
        int type;
        String label = "";
        String hint = "";

        public PKItem(int type) {
            this.type = type;
        }
    }

    /**
     * Renders the three item types and writes the views it binds into activity fields, so the
     * activity methods can read the editor text and update the location and topic rows. It also
     * handles clicks for the option and change-opinion layouts.
     */
    private class TopicAdapter extends BaseDelegateMultiAdapter<PKItem, BaseViewHolder> implements DraggableModule, View.OnClickListener {

        private LinearLayout supportOptionLayout;
        private LinearLayout againstOptionLayout;
        private TextView supportCountText;
        private TextView againstCountText;
        private LinearLayout refreshLayout;
        private TextView ruleText;
        private TextView routeText;
        private TextView hintText;
        private String supportLabel = "";
        private String againstLabel = "";
        private Map<?, ?> jumpParams;
        /**
         * Makes sure the rule and location lookups start only once, even if the type-3 item is
         * bound again.
         */
        private boolean loadStarted = false;

        public TopicAdapter() {
            super(null);
            // The item type is PKItem.type itself, so every type added to the adapter needs a
            // layout registered below.
            setMultiTypeDelegate(new BaseMultiTypeDelegate<PKItem>() {
                @Override
                public int getItemType(@NonNull List<? extends PKItem> data, int position) {
                    PKItem entity = data.get(position);
                    return entity.type;
                }
            });
            getMultiTypeDelegate()
                    .addItemType(2, R.layout.topic_create_first)
                    .addItemType(3, R.layout.topic_create_second);
            if (isPkTopic()) {
                getMultiTypeDelegate().addItemType(4, R.layout.topic_create_third);
            }
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, PKItem entity) {

            int width = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(18 * 3)) / 3;
            if (entity.type == 2) {
                // The editor is wired only on the first bind; on a rebind countText is already
                // set, so no second TextWatcher or touch listener is added.
                if (countText == null) {
                    countLayout = holder.getView(R.id.count_layout);
                    countLayout.setVisibility(View.GONE);
                    countText = holder.getView(R.id.tv_count);
                    tipText = holder.getView(R.id.text_tips);
                    // Starts the counter at 0/300 to match the 300-character limit checked in
                    // updateRightButtonState.
                    countText.setText(buildCountSpan(0, 300));
                    contentEdit = holder.getView(R.id.et_content);
                    if (isPkTopic()) {
                        countText.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                    }
                    if (isPkTopic()) {
                        SpannableString hint = new SpannableString("说说你的想法...");
                        contentEdit.setHint(hint);
                    }
                    contentEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String content = s.toString();
                            // Recomputed on each keystroke. In pk mode the counter is hidden and
                            // the tip shows what remains; example: 280 characters give 20.
                            countText.setText(buildCountSpan(content.length(), 300));
                            if (isPkTopic()) {
                                countText.setVisibility(View.GONE);
                                tipText.setVisibility(View.VISIBLE);
                                tipText.setText("还可以输入" + (300 - content.length()) + "个字");
                            }
                            // Keeps the publish button in step with the current text length.
                            updateRightButtonState();
                            // Beyond 5 lines the editor loses its 9dp top margin and the counter
                            // row appears; at 5 lines or fewer the margin returns and the counter
                            // row hides.
                            if (contentEdit.getLineCount() > 5) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentEdit.getLayoutParams();
                                layoutParams.topMargin = 0;
                                contentEdit.setLayoutParams(layoutParams);
                                countLayout.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentEdit.getLayoutParams();
                                layoutParams.topMargin = AppUtil.dp2px(9);
                                contentEdit.setLayoutParams(layoutParams);
                                countLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // 输入框有焦点时不让父容器拦截滑动，抬起手指后恢复
                    contentEdit.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (contentEdit.hasFocus()) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                // On finger up, the parent may intercept again. Returning false
                                // leaves the EditText to handle the touch itself.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return false;
                        }
                    });
                }
            } else if (entity.type == 3) {
                // Binds the options row, and stores its option, rule and hint views in adapter
                // fields for onClick and showOpinionPanel.
                LinearLayout layout = holder.getView(R.id.switch_container);
                ruleText = holder.getView(R.id.text_rule);
                routeText = holder.getView(R.id.text_operation);
                LinearLayout opinionLayout = holder.getView(R.id.column_support_against);
                supportOptionLayout = holder.getView(R.id.layout_support);
                supportOptionLayout.setOnClickListener(this);
                againstOptionLayout = holder.getView(R.id.layout_against);
                againstOptionLayout.setOnClickListener(this);
                supportCountText = holder.getView(R.id.text_support_count);
                againstCountText = holder.getView(R.id.text_against_count);
                refreshLayout = holder.getView(R.id.layout_change_opinion);
                refreshLayout.setOnClickListener(this);
                hintText = holder.getView(R.id.text_switch_hint);
                // Tapping the location row disables it for 1000 ms against double taps, logs a
                // stat event, then asks for location permission.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RichTextHelper.disableViewForDuration(v, 1000L);
                        StatUtil.onEvent(51702005, buildRequestParams());
                        requestLocationPermission();
                    }
                });
                topicNameText = holder.getView(R.id.text_topic_name);
                topicLayout = holder.getView(R.id.layout_topic);
                // Opens the destination described by route; the JSON is parsed on every tap.
                topicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);
                        try {
                            JSONObject jsonObject = new JSONObject(route);
                            UnifyJumpHandler.INS.jump(activity, jsonObject, false);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
                locationHintText = holder.getView(R.id.text_location_hint);
                locationText = holder.getView(R.id.text_location);
                locationIcon = holder.getView(R.id.location_icon);
                // Restores the selected location display when this item is bound after a location
                // was already set.
                if (location != null) {
                    locationHintText.setVisibility(View.GONE);
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(location.name);
                    locationIcon.setImageResource(R.drawable.icon_location_selected);
                }

                if (!loadStarted) {
                    loadStarted = true;
                    // Rule lookup keyed by topicId. A null map is ignored; otherwise the rule text
                    // goes to the text_operation view and route is stored for the topic row tap.
                    new AsyncTask<String, Void, HashMap<String, String>>() {
                        @Override
                        protected HashMap<String, String> doInBackground(String... strings) {
                            return ServerApi.getTopicRule(topicId);
                        }

                        @Override
                        protected void onPostExecute(HashMap<String, String> map) {
                            if (map == null) {
                                return;
                            }
                            TextView ruleText = holder.getView(R.id.text_operation);
                            if (map.containsKey("rule")) {
                                ruleText.setText(map.get("rule"));
                            }
                            if (map.containsKey("route")) {
                                route = map.get("route");
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Location lookup keyed by pkTopicId. When the map has "name", it replaces any
                    // location with name, latitude and longitude only, leaving poiId and adcode
                    // null, and shows it.
                    new AsyncTask<String, Void, HashMap<String, String>>() {
                        @Override
                        protected HashMap<String, String> doInBackground(String... strings) {
                            return ServerApi.getTopicLocation(pkTopicId);
                        }

                        @Override
                        protected void onPostExecute(HashMap<String, String> map) {
                            if (map == null) {
                                return;
                            }
                            if (map.containsKey("name")) {
                                location = new LocationInfo();
                                location.name = map.get("name");
                                location.latitude = map.get("latitude");
                                location.longitude = map.get("longitude");
                                locationHintText.setVisibility(View.GONE);
                                locationText.setVisibility(View.VISIBLE);
                                locationText.setText(map.get("name"));
                                locationIcon.setImageResource(R.drawable.icon_location_selected);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // INVISIBLE rather than GONE keeps the topic row's space when no topic is
                    // chosen.
                    if (topic != null) {
                        topicNameText.setText(topic.name);
                        topicLayout.setVisibility(View.VISIBLE);
                    } else {
                        topicLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // In pk mode the topic, attach, location and rule widgets are hidden on every
                // bind, while the lookups above still run.
                if (isPkTopic()) {
                    topicNameText.setVisibility(View.GONE);
                    topicLayout.setVisibility(View.GONE);
                    holder.getView(R.id.text_attach).setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    ruleText.setVisibility(View.GONE);
                    routeText.setVisibility(View.GONE);
                }
            } else if (entity.type == 4) {
                LinearLayout layout = holder.getView(R.id.topic_root);
                TextView support = holder.getView(R.id.support_button);
                TextView against = holder.getView(R.id.against_button);
                TextView hint = holder.getView(R.id.switch_hint);
                // The opinion labels come straight from the intent extras with a '#' prefix.
                support.setText("#" + supportOpinion);
                against.setText("#" + againstOpinion);
                Map<String, String> params = new HashMap<>();
                if (topicId != -1) {
                    params.put("topic_id", String.valueOf(topicId));
                }
                // Not voted yet: both buttons toggle. Status 0 is support, 1 is against and -1
                // withdraws; selecting posts event 0 or 1, and switching sides also posts -3 or -2
                // for the side that was cleared.
                if (supportStatus == -1) {
                    support.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The params map is shared by both buttons, so "opinion" holds
                            // whichever was tapped last.
                            params.put("opinion", "red");
                            StatUtil.onEvent(52305014, params);
                            supportSelected = !supportSelected;
                            if (supportSelected) {
                                // A switch from against sends only this 0 vote, with no separate
                                // -1 for the side that was cleared.
                                sendVote(topicId, 0);
                                RefreshPKTopicEventPoint event = new RefreshPKTopicEventPoint(0);
                                EventBus.getDefault().post(event);
                                hint.setText("您已选择观点");
                                support.setBackgroundResource(R.drawable.bg_topic_red);
                                support.setTextColor(getResources().getColor(R.color.white));
                                if (againstSelected) {
                                    againstSelected = false;
                                    against.setBackgroundResource(R.drawable.bg_topic_white_blue);
                                    against.setTextColor(getResources().getColor(R.color.pk_explain_text_blue));
                                    RefreshPKTopicEventPoint blueEvent = new RefreshPKTopicEventPoint(-3);
                                    EventBus.getDefault().post(blueEvent);
                                }
                            } else {
                                // Withdrawing by tapping the same button again sends -1 and posts
                                // no event.
                                sendVote(topicId, -1);
                                support.setBackgroundResource(R.drawable.bg_topic_white_red);
                                support.setTextColor(getResources().getColor(R.color.pk_explain_text_red));
                                if (!againstSelected) {
                                    hint.setText("请选择观点");
                                }
                            }
                        }
                    });
                    against.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.put("opinion", "blue");
                            StatUtil.onEvent(52305014, params);
                            againstSelected = !againstSelected;
                            if (againstSelected) {
                                sendVote(topicId, 1);
                                RefreshPKTopicEventPoint event = new RefreshPKTopicEventPoint(1);
                                EventBus.getDefault().post(event);

                                hint.setText("您已选择观点");
                                against.setBackgroundResource(R.drawable.bg_topic_blue);
                                against.setTextColor(getResources().getColor(R.color.white));
                                if (supportSelected) {
                                    supportSelected = false;
                                    support.setBackgroundResource(R.drawable.bg_topic_white_red);
                                    support.setTextColor(getResources().getColor(R.color.pk_explain_text_red));
                                    RefreshPKTopicEventPoint redEvent = new RefreshPKTopicEventPoint(-2);
                                    EventBus.getDefault().post(redEvent);
                                }
                            } else {
                                sendVote(topicId, -1);
                                against.setBackgroundResource(R.drawable.bg_topic_white_blue);
                                against.setTextColor(getResources().getColor(R.color.pk_explain_text_blue));
                                if (!supportSelected) {
                                    hint.setText("请选择观点");
                                }
                            }
                        }
                    });
                } else if (supportStatus == 0) {
                    hint.setText("您已选择观点");
                    support.setBackgroundResource(R.drawable.bg_topic_red);
                    support.setTextColor(getResources().getColor(R.color.white));
                    against.setVisibility(View.GONE);
                    against.setHeight(0);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)support.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    support.setLayoutParams(layoutParams);
                } else {
                    hint.setText("您已选择观点");
                    against.setBackgroundResource(R.drawable.bg_topic_blue);
                    against.setTextColor(getResources().getColor(R.color.white));
                    support.setVisibility(View.GONE);
                    support.setHeight(0);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)support.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    support.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return DraggableModuleKt.createDraggableModule(this, baseQuickAdapter);
        }

        /**
         * Shows the support option and hides the against option and both rule texts. It needs the
         * type-3 item to be bound first, because these fields are set only there.
         */
        public void showOpinionPanel() {
            StatUtil.onEvent(52808008);
            supportOptionLayout.setVisibility(View.VISIBLE);
            againstOptionLayout.setVisibility(View.GONE);
            ruleText.setVisibility(View.GONE);
            routeText.setVisibility(View.GONE);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // Both option layouts log their own event, then jump with jumpParams; the
            // change-opinion layout opens the panel.
            switch (view.getId()) {
                case R.id.layout_support: {
                    StatUtil.onEvent(52808009);
                    UnifyJumpHandler.INS.jump(activity, jumpParams, false);
                    break;
                }
                case R.id.layout_against: {
                    StatUtil.onEvent(52808007);
                    UnifyJumpHandler.INS.jump(activity, jumpParams, false);
                    break;
                }
                case R.id.layout_change_opinion:
                    showOpinionPanel();
                    break;
                default:
                    break;
            }
            // Reports every click to auto-tracking, whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}

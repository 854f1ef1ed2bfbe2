/*
 * Drives the video publish form: cover preview, title input, default or chosen location, topic
 * display and a checkbox. The host supplies the topic and cover through setTopic and
 * setCoverBitmap after the views exist, and receives publish, cover-click and topic-clear events
 * through PublishCallback. The default location is fetched from the server in the background once
 * the view is created. It can be replaced or cleared through SelectLocationActivity, which is
 * started with request code 26 after the location permission is granted. The title is cached in
 * videoTitle on each edit that stays within 60 characters.
 */
package cn.galvivo.modules.short_video_record.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.StatUtil;
import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.ui.activity.SelectLocationActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SVpulishFragment extends BaseFragment implements View.OnClickListener {
    public RoundRectImageView coverView;
    public EditText titleEdit;
    public LinearLayout locationLayout;
    public TextView topicText;
    public LinearLayout topicLayout;
    public CheckBox checkBox;
    public TextView publishText;
    public Context context;
    public int topicId;
    /**
     * Default title returned by getVideoTitle until the user types a title of 60 characters or
     * fewer.
     */
    public String videoTitle = "我的视频";
    public TextView noLocationText;
    public TextView locationNameText;
    public ImageView locationIcon;
    public Button backButton;
    public LocationBean location;
    public String thumbPath;
    public TopicBaseBean topic;
    /**
     * Used in onClick without a null check, so setCallback must run before the publish, cover or
     * topic-layout views are tapped.
     */
    public PublishCallback callback;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Touches coverView directly, so it only works after onCreateView has bound the views.
     */
    public void setCoverBitmap(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public void setTopic(TopicBaseBean topic) {
        // A null topic is ignored, which keeps whatever topic was set before.
        if (topic == null) return;
        this.topic = topic;
        // An empty name hides the topic row and resets its label; otherwise the row shows the
        // name.
        if (TextUtils.isEmpty(topic.name)) {
            topicText.setText("选择话题");
            topicLayout.setVisibility(View.GONE);
        } else {
            topicLayout.setVisibility(View.VISIBLE);
            topicText.setText(this.topic.name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sv_mymv_publish, container, false);
        // loadArguments runs before bindViews because bindViews needs thumbPath to show the cover
        // from disk.
        context = getContext();
        loadArguments();
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only after the views exist, because onPostExecute writes to the
        // location views.
        fetchLocation();
    }

    public final void fetchLocation() {
        //获取默认的地址
        new AsyncTask<String, Void, HashMap<String, String>>() {

            @Override
            public HashMap<String, String> doInBackground(String... params) {
                // Runs on the AsyncTask pool, so the network call stays off the main thread.
                HashMap<String, String> res = ServerApi.getDefaultLocation();
                return res;
            }

            @Override
            public void onPostExecute(HashMap<String, String> data) {
                // location is replaced by an empty bean before the null check, so a failed fetch
                // still leaves a non-null location with empty fields.
                location = new LocationBean();
                if (data == null) {
                    return;
                }
                // The fields are copied and the location views switched only when the map has a
                // "name" key; the other keys may come back null.
                if (data.containsKey("name")) {
                    location.name = data.get("name");
                    location.latitude = data.get("latitude");
                    location.longitude = data.get("longitude");
                    location.adcode = data.get("adcode");
                    noLocationText.setVisibility(View.GONE);
                    locationNameText.setVisibility(View.VISIBLE);
                    locationNameText.setText(location.name);
                    locationIcon.setImageResource(R.drawable.location_icon);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public final void loadArguments() {
        Bundle args = getArguments();
        // getInt returns 0 when "topic_id" is absent.
        topicId = args.getInt("topic_id");
        thumbPath = args.getString("thumb_path");
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 61 characters a toast appears and videoTitle keeps its last value of 60
                // characters or fewer, while the EditText still shows all 61.
                if (s.length() > 60) {
                    ToastUtils2.showShortToast("限制输入60个字");
                } else {
                    videoTitle = s.toString();
                }
            }
        });
        publishText.setOnClickListener(this);
    }

    public final void bindViews(View view) {
        coverView = (RoundRectImageView) view.findViewById(R.id.iv_thumb_public);
        titleEdit = (EditText) view.findViewById(R.id.et_title);
        locationLayout = (LinearLayout) view.findViewById(R.id.location_adder);
        locationLayout.setOnClickListener(this);
        topicText = (TextView) view.findViewById(R.id.topic_name_text);
        topicLayout = (LinearLayout) view.findViewById(R.id.topic_load_layout);
        topicLayout.setOnClickListener(this);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        publishText = (TextView) view.findViewById(R.id.fragment_publish);
        backButton = (Button) view.findViewById(R.id.btn_back);
        // The cover is loaded from the path only when the path is non-empty and the file exists.
        if (!TextUtils.isEmpty(thumbPath)) {
            File temp = new File(thumbPath);
            if (temp.exists()) {
                coverView.setImageURI(Uri.fromFile(temp));
            }
        }
        view.findViewById(R.id.delete_btn).setOnClickListener(this);
        view.findViewById(R.id.topic_clear).setOnClickListener(this);
        noLocationText = (TextView) view.findViewById(R.id.no_location_text);
        locationNameText = (TextView) view.findViewById(R.id.location_name_text);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 26 matches the request code used in requestLocationPermission; cancelled results are
        // ignored.
        if (requestCode == 26
                && resultCode == Activity.RESULT_OK) {
            // type 1 clears the location and type 0 carries a chosen place; -1 (missing) and any
            // other value change nothing.
            int type = data.getIntExtra("type", -1);
            if (type == 1) {
                // Unlike a failed default fetch, clearing sets location to null, so onPublish then
                // receives null.
                location = null;
                noLocationText.setVisibility(View.VISIBLE);
                locationNameText.setVisibility(View.GONE);
                locationIcon.setImageResource(R.drawable.location_icon_nothing);
            } else if (type == 0) {
                // A fresh bean is built so that poi_id, which the default fetch never sets, comes
                // only from the picked place.
                location = new LocationBean();
                location.adcode = data.getStringExtra("adcode");
                location.latitude = data.getStringExtra("latitude");
                location.longitude = data.getStringExtra("longitude");
                location.name = data.getStringExtra("name");
                location.poi_id = data.getStringExtra("poi_id");
                noLocationText.setVisibility(View.GONE);
                locationNameText.setVisibility(View.VISIBLE);
                locationNameText.setText(location.name);
                locationIcon.setImageResource(R.drawable.location_icon);
            }
        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Dispatches on view id; the analytics click is tracked after every branch, including
        // default.
        switch (v.getId()) {
            case R.id.location_adder:
                // Opens the topic's publish route, and only once a topic has been set.
                if (topic != null) {
                    UnifyJumpHandler.INS.jump(context, topic.topic_publish_route, false);
                }
                break;
            case R.id.fragment_publish:
                // Sends the current location, which may be null or empty, together with the
                // checkbox state.
                callback.onPublish(location, checkBox.isChecked());
                break;
            case R.id.iv_thumb_public:
                callback.onCoverClick();
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.delete_btn:
                // Starts the permission flow that leads to the location picker and logs a stat
                // event.
                requestLocationPermission();
                StatUtil.onEvent(53205003);
                break;
            case R.id.topic_clear:
                // Jumps to the topic route only when a topic is set and its id is 0.
                if (topic != null && topic.id == 0) {
                    UnifyJumpHandler.INS.jump(context, topic.topic_publish_route, false);
                }
                break;
            case R.id.topic_load_layout:
                // Resets the topic row locally, then tells the host so that it can drop its topic
                // too.
                topicLayout.setVisibility(View.GONE);
                topicText.setText("选择话题");
                callback.onTopicClear();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void requestLocationPermission() {
        ArrayList<PermissionBean> requests = new ArrayList<>();
        // Asks for fine location, passing the title and text used when the permission is denied.
        requests.add(new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION,
                context.getString(R.string.permission_location_denied_title),
                context.getString(R.string.permission_location_denied_text)));
        PermissionHelper.INSTANCE.request(context, requests, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedPermissionList) {
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                // Request code 26 is checked again in onActivityResult.
                startActivityForResult(intent, 26);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissionList,
                                 @NonNull List<String> deniedTextList) {
                // On denial a tip dialog is shown and the picker is not opened.
                DialogUtils.showTipDialog(getActivity(), "请在设置中开启定位权限");
            }

        });
    }

    public interface PublishCallback {
        /**
         * The second argument is the form checkbox's checked state at the moment publish is
         * tapped.
         */
        void onPublish(LocationBean bean, boolean publish);

        void onTopicClear();

        void onCoverClick();
    }
}

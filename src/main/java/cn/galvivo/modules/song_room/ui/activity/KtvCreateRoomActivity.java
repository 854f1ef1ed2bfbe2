/*
 * Builds the screen where a user sets up a karaoke room before it opens, then submits it to the
 * server. requestCreateRoom checks that the user is logged in and eligible, and showActivity
 * passes the server's draft room values into onCreate through intent extras. Click handlers,
 * bottom dialogs and activity results change shared fields such as roomMode, roomMinutes,
 * roomKind, roomPassword, logoPath and logoEtag. submitRoom checks those fields, uploads the cover
 * on a background task, and only after a successful upload calls createRoomOnServer, which sends
 * every field and opens the room screen when the reply code is 200.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import app.util2.ImageLoader;
import cn.galvivo.utilcode.util.StatusBarUtil;

import app.ktv.KtvApi;


import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.song_room.adapter.InvitedUserAdapter;
import cn.galvivo.modules.song_room.adapter.KtvPaddingDecoration;
import cn.galvivo.modules.song_room.model.bean.KtvCreateRoomBean;
import cn.galvivo.modules.song_room.model.event.InviteFriendEvent;
import cn.galvivo.modules.song_room.ui.view.KtvPassWordView;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileProviderUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KtvCreateRoomActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private TextView noticeText;
    private TextView modeText;
    private TextView minutesText;
    private TextView permissionText;
    private TextView passwordText;
    private ImageView coverImage;
    private CardView coverCard;
    private ImageView coverThumb;
    /**
     * True once nameText holds a real room name rather than the layout's placeholder; the edit
     * screen is prefilled only when it is set.
     */
    private boolean nameChanged;
    private boolean noticeChanged;
    /**
     * Storage id reported by the cover upload callback; it is passed to createRoomOnServer once
     * the upload task finishes.
     */
    private String coverStorage;
    /**
     * Server path of the uploaded cover, set only when the upload callback reports success; it is
     * sent to KtvApi.updateRoom as the cover path.
     */
    private String coverServerPath;
    private RelativeLayout coverLayout;
    private RelativeLayout passwordLayout;
    /**
     * Marker on the mode row, shown until the mode row is tapped once; the
     * "ktv_create_redpoint_shown" preference keeps it hidden after that.
     */
    private View redPointView;
    private RecyclerView inviteRecycler;
    private InvitedUserAdapter inviteAdapter;

    /**
     * Id of the draft room from the server; it is sent back on update and passed to the invite
     * screen and the room home screen.
     */
    private int roomId;
    /**
     * Cover path relative to AppConfig.externalDir, for example "photos/<deviceId>/<uuid>.jpg"
     * after a crop; submitRoom refuses to proceed while it is null.
     */
    private String logoPath;
    private String logoUrl;
    private String logoEtag; //封面etag
    private String roomName;
    private String roomAnnouncement;
    private int roomMode;
    /**
     * Room duration in minutes, where 999999 means no limit; 0 comes from a missing extra and
     * leaves the minutes label unchanged.
     */
    private int roomMinutes;
    /**
     * Compared with 1 to unlock the study mode and, together with roomMode, to choose the mode
     * label.
     */
    private int authority;
    /**
     * Either publicKind or privateKind once chosen; the private value makes the password row
     * visible and requires a password before submit.
     */
    private String roomKind;
    /**
     * The four-character password from the password dialog; choosing public access clears it to an
     * empty string.
     */
    private String roomPassword;
    /**
     * Ids of invited friends, kept free of duplicates by onMessageEvent and sent as a list to
     * KtvApi.updateRoom.
     */
    private List<Integer> invitedUserIds;

    /**
     * Server values for room access, compared with roomKind using equals so that a null roomKind
     * matches neither.
     */
    private final String publicKind = "public";
    private final String privateKind = "private";

    //检查创建房间资格，通过后打开创建页
    public static void requestCreateRoom(final Context context, final String from) {
        // A logged-out user is sent to the login screen with the caller's source tag, and no
        // request is made.
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, "login", false, from);
            return;
        }
        // Asks the server whether this user may create a room; the same reply carries the draft
        // room values that showActivity copies into the intent.
        ApiClient.getInstance().getService().createKtvRoom().enqueue(new Callback<BaseResponse<KtvCreateRoomBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<KtvCreateRoomBean>> call, Throwable throwable) {
                ToastUtil.show(context, "网络访问异常");
            }

            @Override
            public void onResponse(Call<BaseResponse<KtvCreateRoomBean>> call, Response<BaseResponse<KtvCreateRoomBean>> response) {
                // An empty body or empty data ends the callback quietly, while a non-empty msg is
                // shown as a toast before the data check.
                if (null == response.body()) return;
                if (ValidationUtils.isNotEmpty(response.body().msg)) ToastUtils2.showShortToast(response.body().msg);
                if (null == response.body().data) return;

                KtvCreateRoomBean bean = response.body().data;
                LogUtil.debug("KtvCreateRoomActivity", bean.toString());
                // Only passport_status 2 opens the screen; for any other status the user sees
                // passport_text and stays where they are.
                int status = bean.passport_status;
                ToastUtil.show(context, bean.passport_text);

                if (status == 2) showActivity(context, bean);
            }
        });
    }

    /**
     * Copies every draft field into extras under the same keys that onCreate reads back, so a key
     * renamed here must also be renamed there.
     */
    public static void showActivity(Context context, KtvCreateRoomBean bean) {
        Intent intent = new Intent(context, KtvCreateRoomActivity.class);
        intent.putExtra("room_id", bean.room_id);
        intent.putExtra("logo_path", bean.logo_path);
        intent.putExtra("logo_url", bean.logo_url);
        intent.putExtra("logo_etag", bean.logo_etag);
        intent.putExtra("room_name", bean.room_name);
        intent.putExtra("room_announcement", bean.room_announcement);
        intent.putExtra("room_mode", bean.room_mode);
        intent.putExtra("room_minutes", bean.room_minutes);
        intent.putExtra("authority", bean.authority);
        intent.putExtra("room_kind", bean.room_kind);
        intent.putExtra("room_password", bean.room_password);
        context.startActivity(intent);
    }

    @Override
    public boolean needSetStatusBar() {
        // Returning false leaves status bar setup to the StatusBarUtil.immersive call in onCreate.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.immersive(this);
        setContentView(2131558497);
        // Registered here and unregistered in onDestroy so that onMessageEvent receives invite
        // events only while this screen exists.
        EventBus.getDefault().register(this);

        // Missing int extras fall back to 0 and missing strings to null; refreshRoomInfo treats
        // both as "not set".
        roomId = getIntent().getIntExtra("room_id", 0);
        logoPath = getIntent().getStringExtra("logo_path");
        logoUrl = getIntent().getStringExtra("logo_url");
        logoEtag = getIntent().getStringExtra("logo_etag");
        roomName = getIntent().getStringExtra("room_name");
        roomAnnouncement = getIntent().getStringExtra("room_announcement");
        roomKind = getIntent().getStringExtra("room_kind");
        roomPassword = getIntent().getStringExtra("room_password");
        roomMode = getIntent().getIntExtra("room_mode", 0);
        roomMinutes = getIntent().getIntExtra("room_minutes", 0);
        authority = getIntent().getIntExtra("authority", 0);

        StatUtil.onEvent(53810001);

        // initView must run before refreshRoomInfo, because refreshRoomInfo writes into the views
        // that initView looks up.
        initView();

        refreshRoomInfo();

        invitedUserIds = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this);
    }

    //刷新房间信息
    private void refreshRoomInfo() {
        // A cover that already exists on the server is shown at once as both the main image and
        // the thumbnail.
        if (ValidationUtils.isNotEmpty(logoUrl)) {
            ImageLoader.loadImage(this, logoUrl, 0, coverImage);
            coverCard.setVisibility(View.VISIBLE);

            ImageLoader.loadThumbnail(this, logoUrl, 2131100551, coverThumb);
            coverThumb.setVisibility(View.VISIBLE);

            //下载logo
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a plain thread so the network download stays off the main thread;
                    // the file is saved at the local path that logoPath names, the same path
                    // submitRoom later uploads.
                    CloudAdapter.INSTANCE.downloadFile(logoUrl, AppConfig.externalDir + logoPath);
                }
            }).start();
        }

        // Prefilled values are drawn in gray and flagged as changed, just like values the user
        // enters, so the edit screens open with them.
        if (ValidationUtils.isNotEmpty(roomName)) {
            nameText.setText(roomName);
            nameText.setTextColor(Color.parseColor("#FF999999"));
            nameChanged = true;
        }

        if (ValidationUtils.isNotEmpty(roomAnnouncement)) {
            noticeText.setText(roomAnnouncement);
            noticeText.setTextColor(Color.parseColor("#FF999999"));
            noticeChanged = true;
        }

        // Mode label rule: roomMode 1 always shows the song-room label and 2 the study label; with
        // roomMode 0, authority 0 gives the song-room label and authority 1 the study label, for
        // example mode 0 with authority 1 shows the study label; other pairs keep the layout's
        // text.
        if (roomMode == 1 || (roomMode != 2 && authority == 0)) modeText.setText("歌房模式");
        else if (roomMode == 2 || authority == 1) modeText.setText("学堂模式");
        modeText.setTextColor(Color.parseColor("#FF999999"));

        // A duration of 0 keeps the placeholder, 999999 shows the no-limit label, and any other
        // value shows a number, so 30 becomes "30分钟".
        if (roomMinutes > 0) {
            minutesText.setTextColor(Color.parseColor("#FF999999"));
            if (roomMinutes == 999999) minutesText.setText("无限制");
            else minutesText.setText(roomMinutes + "分钟");
        }

        // An empty kind prompts the user to set access; "public" and "private" show their labels
        // in gray, and any other value leaves the text unchanged.
        if (ValidationUtils.isEmpty(roomKind)) {
            permissionText.setText("请设置权限");
        } else if (publicKind.equals(roomKind)) {
            permissionText.setText("所有人可进入");
            permissionText.setTextColor(Color.parseColor("#FF999999"));
        } else if (privateKind.equals(roomKind)) {
            permissionText.setText("输入密码进入");
            permissionText.setTextColor(Color.parseColor("#FF999999"));
        }

        // The password row is shown only for private rooms; initView's layout state is left as it
        // is otherwise.
        if (privateKind.equals(roomKind)) passwordLayout.setVisibility(View.VISIBLE);

        // The password is shown in plain text after the "当前：" prefix; with no password the row
        // asks the user to set one.
        if (ValidationUtils.isNotEmpty(roomPassword)) {
            passwordText.setText("当前：" + roomPassword);
            passwordText.setTextColor(Color.parseColor("#FF999999"));
        } else {
            passwordText.setText("请设置密码");
        }
    }

    /**
     * Looks up every view the class uses, routes all row clicks to onClick, and sets up the
     * invited-friend grid with four columns.
     */
    private void initView() {
        findViewById(R.id.ktv_room_edit_name_layout).setOnClickListener(this);
        findViewById(R.id.ktv_room_edit_notice_layout).setOnClickListener(this);
        findViewById(R.id.ktv_room_edit_mode_layout).setOnClickListener(this);
        findViewById(R.id.ktv_room_edit_minutes_layout).setOnClickListener(this);
        findViewById(R.id.user_invite_layout).setOnClickListener(this);
        findViewById(R.id.ktv_room_edit_permission_layout).setOnClickListener(this);
        passwordLayout = findViewById(R.id.ktv_room_edit_password_layout);
        passwordLayout.setOnClickListener(this);
        findViewById(R.id.ktv_room_create_button).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        redPointView = findViewById(R.id.ktv_redpoint_mode);
        // The mode-row marker is shown only while the preference flag is still false.
        if (!MyPreference.INSTANCE.getAttributeBoolean("ktv_create_redpoint_shown", false))
            redPointView.setVisibility(View.VISIBLE);
        coverLayout = findViewById(R.id.ktv_room_edit_photo_layout);
        coverLayout.setOnClickListener(this);
        coverImage = findViewById(R.id.ktv_room_cover);
        coverCard = findViewById(R.id.ktv_room_cover_card);
        coverThumb = findViewById(R.id.ktv_room_cover_thumb);
        nameText = findViewById(R.id.ktv_room_name_text);
        noticeText = findViewById(R.id.ktv_room_notice_text);
        modeText = findViewById(R.id.ktv_room_mode_text);
        minutesText = findViewById(R.id.ktv_room_minutes_text);
        permissionText = findViewById(R.id.ktv_room_permission_text);
        passwordText = findViewById(R.id.ktv_room_password_text);

        inviteRecycler = findViewById(R.id.user_recycler);
        inviteRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        inviteAdapter = new InvitedUserAdapter(this);
        inviteRecycler.setAdapter(inviteAdapter);
        inviteRecycler.addItemDecoration(new KtvPaddingDecoration());
    }

    /**
     * Request codes: 0 comes back from the name editor, 1 from the notice editor, and 1000 from
     * the camera, whose photo is then sent to the crop screen.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Any result other than RESULT_OK, such as a cancelled editor or camera, is ignored and
        // the current values stay.
        if (responseCode != RESULT_OK) return;

        switch (requestCode) {
            case 0:
                String name = intent.getStringExtra("name");
                nameText.setText(name);
                nameText.setTextColor(Color.parseColor("#FF999999"));
                nameChanged = true;
                break;
            case 1:
                String notice = intent.getStringExtra("notice");
                noticeText.setText(notice);
                noticeText.setTextColor(Color.parseColor("#FF999999"));
                noticeChanged = true;
                break;
            // The camera writes into the file prepared by captureCameraPhoto, whose path
            // photoTempPath holds, so that path is handed to the crop step.
            case 1000:
                startPhotoZoom(photoTempPath);
                break;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Each row logs its own stat event before acting; the permission, password and create rows
        // log nothing here.
        switch (view.getId()) {
            case R.id.back_layout:
                StatUtil.onEvent(53810002);
                finish();
                break;
            case R.id.ktv_room_edit_name_layout: {
                StatUtil.onEvent(53810005);
                Intent intent = new Intent(this, EditRoomNameActivity.class);
                // The current text is passed only when it is a real value, so the editor never
                // opens with the placeholder text.
                if (nameChanged) intent.putExtra("name", nameText.getText().toString());
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.ktv_room_edit_notice_layout: {
                StatUtil.onEvent(53810006);
                Intent intent = new Intent(this, EditRoomNoticeActivity.class);
                if (noticeChanged) intent.putExtra("notice", noticeText.getText().toString());
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.ktv_room_edit_photo_layout:
                StatUtil.onEvent(53810004);
                showPhotoPickerDialog();
                break;
            case R.id.ktv_room_edit_mode_layout:
                StatUtil.onEvent(53810007);
                // The first tap on the mode row hides the marker for good by saving the preference
                // flag before the dialog opens.
                redPointView.setVisibility(View.GONE);
                MyPreference.INSTANCE.setAttributeBoolean("ktv_create_redpoint_shown", true);
                showModeDialog();
                break;
            case R.id.ktv_room_edit_minutes_layout:
                StatUtil.onEvent(53810008);
                showMinutesDialog();
                break;
            case R.id.user_invite_layout:
                StatUtil.onEvent(53810009);
                // The chosen friends come back through InviteFriendEvent and are handled by
                // onMessageEvent rather than onActivityResult.
                SelectFriendsActivity.showActivity(KtvCreateRoomActivity.this, "friend", roomId);
                break;
            case R.id.ktv_room_edit_permission_layout:
                showPermissionDialog();
                break;
            case R.id.ktv_room_edit_password_layout:
                showPasswordDialog();
                break;
            case R.id.ktv_room_create_button: {
                submitRoom();
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 提交创建房间请求
     */
    private void submitRoom() {
        // Checks run in order: a cover (both a path and a hash) is required first, then a private
        // room needs a non-empty password; only when both pass does anything get uploaded.
        if (logoPath == null || logoEtag == null) {
            ToastUtil.show(this, "请选择封面!");
        } else if (privateKind.equals(roomKind) && ValidationUtils.isEmpty(roomPassword)) {
            ToastUtils2.showShortToast("当前设置为输入密码进入，请设置密码");
        } else {
            // The stat payload records the duration as "0" when it is 999999, and the invite list
            // as Arrays.toString output, for example "[12, 40]".
            Map<String, String> entry = new HashMap<>();
            entry.put("photoPath", logoPath);
            entry.put("roomName", nameText.getText().toString());
            entry.put("announcement", noticeText.getText().toString());
            entry.put("mode", roomMode + "");
            entry.put("minutes", roomMinutes == 999999 ? "0" : roomMinutes + "");
            entry.put("invite", Arrays.toString(invitedUserIds.toArray()));
            StatUtil.onEvent(53810003, entry);

            //上传图片，得到存储id
            new AsyncTask<String,String,Boolean>(){

                @Override
                protected Boolean doInBackground(String... strings) {
                    // Uploads the single local cover file synchronously inside doInBackground; the
                    // boolean returned by getSignAndUpload decides what onPostExecute does.
                    final UploadFile pic = new UploadFile();
                    pic.path = logoPath;
                    List<UploadFile> imgs = new ArrayList<>();
                    imgs.add(pic);
                    boolean result = CloudAdapter.INSTANCE.getSignAndUpload(imgs, "qcloud", "live_photo", new CloudAdapter.UploadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int percent) {

                        }

                        @Override
                        public void onResult(boolean success, UploadFile upFile) {
                            // The storage id is stored whatever the success flag, but the server
                            // path is stored only on success.
                            coverStorage = upFile.storage; // 将存储id用来创建房间
                            if (success) {
                                coverServerPath = pic.serverPath;// 服务器存放路径
                            }
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                  return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // A failed upload shows a toast and stops, so the room is created only after
                    // the cover has been uploaded.
                    if(result){
                        createRoomOnServer(coverStorage);
                    }else{
                        ToastUtil.show(KtvCreateRoomActivity.this,"upload cover failed");
                    }
                }
            }.execute();

        }
    }

    /**
     * Sends all room fields, the uploaded cover path and the given storage id to KtvApi.updateRoom
     * on a background task.
     */
    private void createRoomOnServer(String img) {//通知服务器创建房间

        // The texts are read here on the main thread, before the task starts, because
        // doInBackground must not touch the views.
        final String name = nameText.getText().toString();
        final String announcement = noticeText.getText().toString();
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                //调用接口创建房间
                return KtvApi.updateRoom(roomId, name, announcement,coverServerPath, logoEtag,roomMode,roomMinutes, roomKind, roomPassword, invitedUserIds,img);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A 200 reply opens the room screen for the same roomId and closes this one; any
                // other code leaves the user here with no message.
                if (result == 200) {
                    KtvHomeActivity.showActivity(KtvCreateRoomActivity.this, roomId, "");
                    KtvCreateRoomActivity.this.finish();
                }
            }

        }.execute();
    }

    /**
     * Offers camera, gallery and cancel; each choice logs the same stat event, with "1", "2" or
     * "0" as the value.
     */
    private void showPhotoPickerDialog() {
        final List<PopItem> popItems = new ArrayList<>();
        popItems.add(new PopItem("open_camera", MyApplication.getToString(2131886381)));
        popItems.add(new PopItem("pic_photo", MyApplication.getToString(2131886379)));
        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412), getResources().getColor(2131100677)));

        final BottomPopDialog popDialog = new BottomPopDialog(this);
        popDialog.setItems(popItems);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                Map<String, String> entry = new HashMap<>();
                // The dialog closes on each of the three keys; an unknown key logs the event with
                // an empty map and leaves the dialog open.
                switch (item.getKey()) {
                    case "open_camera": // 拍照
                        entry.put("LIVE_PUBLISH_SELECT_PIC_KEY", "1");
                        dispatchPhotoAction(1000);
                        popDialog.dismiss();
                        break;
                    case "pic_photo": // 从相册中选择
                        entry.put("LIVE_PUBLISH_SELECT_PIC_KEY", "2");
                        dispatchPhotoAction(2000);
                        popDialog.dismiss();
                        break;
                    case "cancel":
                        entry.put("LIVE_PUBLISH_SELECT_PIC_KEY", "0");
                        popDialog.dismiss();
                }
                StatUtil.onEvent(52004008, entry);
            }
        });
        popDialog.show();
    }

    /**
     * Action 1000 goes through the camera permission before capture, and 2000 opens the crop
     * screen with no image path for it to pick from.
     */
    private void dispatchPhotoAction(int action) {
        switch (action) {
            case 1000:
                requestCameraPermission(1000);
                break;
            case 2000:
                startPhotoZoom(null);
                break;
        }
    }

    /**
     * Path of the file the camera writes into; captureCameraPhoto sets it, and onActivityResult
     * reads it for request code 1000.
     */
    String photoTempPath;

    /**
     * Opens the crop screen and registers a listener under a new UUID, which the crop activity
     * gets as IntentActCodeKey so its result can be routed back here.
     */
    public void startPhotoZoom(String path) { // 为UUID注册裁剪结果的回调
        final String currentUuid = AppUtil.getUUID();

        Intent intent = new Intent(this, StudioCoverCropActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, currentUuid);
        // The crop screen is asked for a 485 by 565 frame.
        intent.putExtra("width", 485);
        intent.putExtra("height", 565);
        if (path != null) intent.putExtra("image_path", path);
        startActivity(intent);

        // The listener is registered after startActivity, so it relies on the crop result arriving
        // only later, in a later callback.
        ActivityDispatchManager.INS.setDispatchListener(
                currentUuid, new ActivityDispatchManager.ActivityDispatchListener() {
                    @Override
                    public void onCancel(BaseActivity activity) {
                        activity.finish();
                    }

                    @Override
                    public void onResult(BaseActivity activity, Object event) {
                        activity.finish();
                        Bitmap bitmap = (Bitmap) event;
                        // Each crop is saved under a new UUID file name inside photos/<deviceId>/
                        // as JPEG at quality 80, so earlier crops are never overwritten.
                        String croppedPath = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg";
                        boolean saved = ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + croppedPath,
                                80);
                        if (saved) {
                            LogUtil.info("KtvCreateRoomActivity", "保存裁剪后的图片成功");
                            logoPath = croppedPath;
                            ImageLoader.loadLocalFile(KtvCreateRoomActivity.this, AppConfig.externalDir + logoPath,2131233922, coverImage);
                            coverCard.setVisibility(View.VISIBLE);
                            // logoPath and logoEtag are updated together from the saved file, so
                            // the hash always belongs to the file that will be uploaded; if the
                            // save fails, both keep their old values.
                            logoEtag = HashUtil.fileHash(AppConfig.externalDir + logoPath);

                            ImageLoader.loadThumbnailFromPath(KtvCreateRoomActivity.this, AppConfig.externalDir + logoPath, 2131232872, coverThumb);
                            coverThumb.setVisibility(View.VISIBLE);
                        } else {
                            LogUtil.error("KtvCreateRoomActivity", "保存裁剪后的图片失败");
                        }
                    }
                });
    }

    /**
     * Asks for CAMERA with two explanation strings; capture begins only in onGranted, and a denial
     * does nothing more.
     */
    private void requestCameraPermission(final int action) {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean(
                "CAMERA",
                getString(2131887758),
                getString(2131887751)));
        PermissionHelper.INSTANCE.request(
                this, permissions, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsList) {
                        captureCameraPhoto(action);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedPermissions,
                                         @NonNull List<String> permanentDeniedPermissions) {

                    }
                });
    }

    private void captureCameraPhoto(int actionCode) {
        // Both operands are ints, so they are added before the ".jpg" is appended: user id 42 with
        // action 1000 gives "1042.jpg".
        String fileName = ServerHandler.getCurrentUserId().intValue() + actionCode + ".jpg";
        File imageFile = new File(AppConfig.externalDir + "photos/", fileName);
        File parent = imageFile.getParentFile();
        // Makes sure the photos directory exists, then swaps any old file for a new empty one that
        // the camera app will write into.
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            LogUtil.error(e);
        }
        // Saved before launching the camera so onActivityResult can find the photo under request
        // code 1000.
        photoTempPath = imageFile.getPath();
        Uri imageFileUri = FileProviderUtils.getUriForFile(imageFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only when some app can handle ACTION_IMAGE_CAPTURE; otherwise nothing
        // happens after the file has been prepared.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            startActivityForResult(takePictureIntent, 1000);
        }
    }

    /**
     * Bottom dialog for choosing the room mode; the song mode is open to all, while the study mode
     * needs authority 1.
     */
    private void showModeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, 2131559971, null);
        ImageView songRoomImage = view.findViewById(R.id.song_room_image);
        ImageView studyRoomImage = view.findViewById(R.id.study_room_image);
        TextView cancelText = view.findViewById(R.id.tv_close);
        final AlertDialog modeDialog = builder.create();
        AppUtil.safeShow(modeDialog);
        StatUtil.onEvent(53810010);
        Window window = modeDialog.getWindow();
        if (null != window) {
            modeDialog.getWindow().setBackgroundDrawable(null);
            // Full screen width, 167 dp high and anchored at the bottom; this runs only when the
            // dialog has a window.
            modeDialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(167));
            window.setGravity(Gravity.BOTTOM);
        }
        modeDialog.setContentView(view);

        songRoomImage.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(modeDialog);
                StatUtil.onEvent(53810011);
                roomMode = 1;
                modeText.setText("歌房模式");
                modeText.setTextColor(Color.parseColor("#FF999999"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        studyRoomImage.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53810012);
                // Without authority 1 the dialog stays open with a toast, and roomMode and the
                // label stay unchanged.
                if (authority == 1) {
                    AppUtil.safeDismiss(modeDialog);
                    roomMode = 2;
                    modeText.setText("学堂模式");
                    modeText.setTextColor(Color.parseColor("#FF999999"));
                } else {
                    ToastUtils2.showShortToast("该模式为星河学堂讲师专属模式");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(modeDialog);
                StatUtil.onEvent(53810013);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Bottom dialog for the room duration, with a counter adjusted by plus and minus, a second
     * option that sets the 999999 no-limit value, and a Done button that writes the label.
     */
    private void showMinutesDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, 2131559972, null);
        RelativeLayout noLimitLayout = view.findViewById(R.id.no_limit_layout);
        final TextView countText = view.findViewById(R.id.minutes_text);
        final TextView normalText = view.findViewById(R.id.normal_text);
        TextView doneText = view.findViewById(R.id.done_text);
        final ImageView minusImage = view.findViewById(R.id.minus_image);
        final ImageView plusImage = view.findViewById(R.id.plus_image);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); //设置点击外部不可取消
        AppUtil.safeShow(dialog);
        StatUtil.onEvent(53810014);
        Window window = dialog.getWindow();
        if (null != window) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(240));
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(view);

        // The counter starts at the current minutes unless the value is the 999999 no-limit
        // sentinel, which keeps the layout's own counter text.
        if (roomMinutes != 999999) countText.setText(roomMinutes + "");

        // Swaps the selection backgrounds to the counter option and takes roomMinutes from the
        // counter text, so the value goes back from no limit to a number.
        noLimitLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                noLimitLayout.setBackgroundResource(2131232919);
                normalText.setBackgroundResource(2131232916);
                roomMinutes = Integer.valueOf(countText.getText().toString());

                plusImage.setBackgroundResource(2131232115);
                minusImage.setBackgroundResource(2131232117);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Marks the other option as selected, sets the 999999 no-limit value, and leaves the
        // counter text as it is.
        normalText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53810017);
                noLimitLayout.setBackgroundResource(2131232916);
                normalText.setBackgroundResource(2131232919);
                plusImage.setBackgroundResource(2131232114);
                minusImage.setBackgroundResource(2131232116);
                roomMinutes = 999999;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        plusImage.setOnClickListener(new View.OnClickListener() { // 加号
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53810016);
                noLimitLayout.setBackgroundResource(2131232919);
                normalText.setBackgroundResource(2131232916);
                plusImage.setBackgroundResource(2131232115);
                minusImage.setBackgroundResource(2131232117);
                // Reads the counter's text rather than roomMinutes, so after choosing no limit the
                // next tap counts on from the number shown: a counter at 30 becomes 31.
                int current = Integer.valueOf(countText.getText().toString());
                roomMinutes = current + 1;
                countText.setText(roomMinutes + "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        minusImage.setOnClickListener(new View.OnClickListener() { // 减号
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53810015);
                noLimitLayout.setBackgroundResource(2131232919);
                normalText.setBackgroundResource(2131232916);
                plusImage.setBackgroundResource(2131232115);
                minusImage.setBackgroundResource(2131232117);
                int current = Integer.valueOf(countText.getText().toString());
                // The counter never drops below 1; at 1 a toast explains the minimum and the value
                // stays.
                if (current > 1) {
                    roomMinutes = current - 1;
                    countText.setText(roomMinutes + "");
                } else {
                    ToastUtils2.showShortToast("最短设置 1 分钟");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() { // 完成
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                StatUtil.onEvent(53810018);
                // Done is the only control here that closes the dialog, and it copies roomMinutes
                // into the row label.
                if (roomMinutes == 999999) {
                    minutesText.setText("无限制");
                } else minutesText.setText(roomMinutes + "分钟");
                minutesText.setTextColor(Color.parseColor("#FF999999"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Bottom dialog for access: the public option clears the password and hides its row, the
     * private option shows the row and opens the password dialog straight away.
     */
    private void showPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, 2131559964, null);
        TextView publicText = view.findViewById(R.id.public_text);
        TextView privateText = view.findViewById(R.id.private_text);
        TextView cancelText = view.findViewById(R.id.cancel_text);

        final AlertDialog permissionDialog = builder.create();
        AppUtil.safeShow(permissionDialog);
        Window window = permissionDialog.getWindow();
        if (null != window) {
            permissionDialog.getWindow().setBackgroundDrawable(null);
            permissionDialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(168));
            window.setGravity(Gravity.BOTTOM);
        }

        publicText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(permissionDialog);
                roomKind = publicKind;
                // Clearing the password stops an old private password from being sent with a
                // public room.
                roomPassword = "";
                permissionText.setText("所有人可进入");
                permissionText.setTextColor(Color.parseColor("#FF999999"));
                passwordLayout.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        privateText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(permissionDialog);
                roomKind = privateKind;
                permissionText.setText("输入密码进入");
                permissionText.setTextColor(Color.parseColor("#FF999999"));
                passwordLayout.setVisibility(View.VISIBLE);
                // Opens the password dialog at once so that a private room is not left without
                // one; submitRoom still checks for this.
                showPasswordDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(permissionDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The content view is set only after the click listeners are attached and the window has
        // been sized.
        permissionDialog.setContentView(view);
    }

    /**
     * Dialog for entering a four-character password; it shows the current one if any, and shows
     * the keyboard as soon as it opens.
     */
    private void showPasswordDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, 2131559981, null);
        final TextView cancelText = view.findViewById(R.id.cancel_text);
        TextView doneText = view.findViewById(R.id.done_text);
        final KtvPassWordView passWordView = view.findViewById(R.id.pass_word_view);
        final TextView titleText = view.findViewById(R.id.tv_title);
        final TextView currentPwdText = view.findViewById(R.id.current_password);

        // An existing password changes the title to the "modify" wording and is shown in the
        // dialog.
        if (ValidationUtils.isNotEmpty(roomPassword)) {
            titleText.setText("修改密码");
            currentPwdText.setText("当前密码：" + roomPassword);
        }

        final EditText passwordEdit = passWordView.inputEdit;
        final AlertDialog passwordDialog = builder.create();
        passwordDialog.setCanceledOnTouchOutside(false); //设置点击外部不可取消
        AppUtil.safeShow(passwordDialog);

        Window window = passwordDialog.getWindow();
        if (null != window) {
            // AlertDialog can set these flags on its window, which stops the input field from
            // raising the soft keyboard, so they are cleared here.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(passwordDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only exactly four characters are accepted; any other length keeps the dialog
                // open and shows a toast.
                if (passwordEdit.getText() != null && passwordEdit.getText().length() == 4) {
                    AppUtil.safeDismiss(passwordDialog);
                    roomPassword = passwordEdit.getText().toString();
                    passwordText.setText("当前：" + roomPassword);
                    passwordText.setTextColor(Color.parseColor("#FF999999"));
                } else {
                    ToastUtils2.showShortToast("请输入 4 位密码");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        passwordDialog.setContentView(view);

        // Posted so that focus and the keyboard request run after the dialog's view is attached;
        // calling them at once could leave the keyboard hidden.
        passwordEdit.post(new Runnable() {
            @Override
            public void run() {
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(passwordEdit, 0);
            }
        });
    }

    //接收邀请好友事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InviteFriendEvent event) {
        // Events that arrive before the adapter exists are dropped.
        if (null == inviteAdapter || null == event) return;
        // An add is applied only if the id is not yet in the list, so a repeated event adds no
        // second grid entry.
        if (event.add && !invitedUserIds.contains(event.user.id)) {
            inviteAdapter.addFriend(event.user);
            invitedUserIds.add(event.user.id);
        }
        // A removal only changes the id list; it does not touch the adapter.
        if (!event.add && invitedUserIds.contains(event.user.id)) {
            // Boxing the id makes List.remove delete by value; a plain int would be taken as a
            // list index.
            invitedUserIds.remove(Integer.valueOf(event.user.id));
        }
    }
}

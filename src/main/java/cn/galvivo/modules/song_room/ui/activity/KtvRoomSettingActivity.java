/*
 * Runs the settings screen for a KTV room: name, notice, cover image, time limit in minutes, entry
 * kind with an optional four-digit password, and links to member-list screens. Values arrive
 * through the launch Intent and are shown in row views. Edits made in child activities, dialogs
 * and the cover crop flow update both the views and the fields, and set isChanged. A cover edit
 * goes from capture or gallery to crop, then to a local save, an MD5 hash and an upload in an
 * AsyncTask that fills coverStorage and coverServerPath. Leaving by the back key or the back icon
 * either just finishes or, if anything changed, sends the working copy through KtvApi.updateRoom
 * in a second AsyncTask and finishes with the edited values as the result.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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

import analytics2.StatUtil;

import api.ApiClient;

import popup.PopItem;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.main.model.bean.FeedbackCreateRequest;
import cn.galvivo.modules.song_room.ui.view.KtvPassWordView;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.BaseRouteBean;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileProviderUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.ktv.KtvApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.ImageLoader;
import util2.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the row clicks itself through onClick; the fields below are the working copy of the room
 * that saveRoom sends.
 */
public class KtvRoomSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entry-kind strings; the methods below compare and assign the same literals directly rather
     * than these fields.
     */
    public final String kindPublic = "public";
    public final String kindPrivate = "private";
    public int roomId;
    public String roomName;
    public String roomAnnouncement;
    public String roomCover;
    /**
     * Written from the upload callback and read inside saveRoom's background task, hence volatile;
     * null until an upload completes.
     */
    public volatile String coverStorage;
    public TextView tvRoomName, tvRoomNotice, tvRoomMinutes, tvRoomKind;
    /**
     * Set by every kind of edit (name, notice, cover, minutes, kind) and decides whether leaving
     * saves first or simply finishes.
     */
    public boolean isChanged;
    /**
     * coverPath is relative to AppConfig.externalDir, photoPath is the absolute camera output
     * file, and password is only set once a four-character entry is confirmed.
     */
    public String coverMd5, coverPath, photoPath, roomKind, password;
    /**
     * Server path of the uploaded cover, set only when the upload callback reports success.
     */
    public volatile String coverServerPath;
    public ImageView ivRoomCover;

    /**
     * roomMinutes uses 999999 as the value the screen displays as 无限制 (no limit); roomMode is
     * passed through unchanged to updateRoom.
     */
    public int roomMode, roomMinutes;

    /**
     * Relationship list types passed to KtvRelationshipActivity, one per member-management row.
     */
    public final String typeManager = "manager";
    public final String typeController = "controller";
    public final String typeMute = "mute";
    public final String typeBlacklist = "blacklist";

    public String tag = KtvRoomSettingActivity.class.getSimpleName();

    /**
     * Starts the screen with plain startActivity; the extra keys must match those read in
     * onCreate, including "room_id" for the id.
     */
    public static void showActivity(final Context context, int roomId, String roomName,
                                    String roomAnnouncement, String roomCover, String roomKind, int roomMode, int roomMinutes) {
        Intent intent = new Intent(context, KtvRoomSettingActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomAnnouncement", roomAnnouncement);
        intent.putExtra("roomCover", roomCover);
        intent.putExtra("roomKind", roomKind);
        intent.putExtra("roomMode", roomMode);
        intent.putExtra("roomMinutes", roomMinutes);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_room_setting);

        // Missing extras fall back to 0 for the ints and null for the strings.
        roomId = getIntent().getIntExtra("room_id", 0);
        roomName = getIntent().getStringExtra("roomName");
        roomAnnouncement = getIntent().getStringExtra("roomAnnouncement");
        roomKind = getIntent().getStringExtra("roomKind");
        roomCover = getIntent().getStringExtra("roomCover");
        roomMode = getIntent().getIntExtra("roomMode", 0);
        roomMinutes = getIntent().getIntExtra("roomMinutes", 0);

        initView();
    }

    public final void initView() {
        RelativeLayout rlRoomName = findViewById(R.id.rl_room_name);
        RelativeLayout rlRoomCover = findViewById(R.id.rl_room_cover);
        RelativeLayout rlRoomNotice = findViewById(R.id.rl_room_notice);
        RelativeLayout rlRoomMinutes = findViewById(R.id.rl_room_minutes);
        RelativeLayout rlRoomLock = findViewById(R.id.rl_room_lock);
        RelativeLayout rlManager = findViewById(R.id.rl_room_manager);
        RelativeLayout rlController = findViewById(R.id.rl_room_controller);
        RelativeLayout rlMute = findViewById(R.id.rl_room_mute);
        RelativeLayout rlBlacklist = findViewById(R.id.rl_room_blacklist);
        RelativeLayout rlRoomQuit = findViewById(R.id.rl_room_quit);
        ImageView ivBack = findViewById(R.id.iv_back);

        setClickListeners(rlRoomName, rlRoomCover, rlRoomNotice, rlRoomMinutes, rlManager,
                rlRoomLock, rlController, rlMute, rlBlacklist, rlRoomQuit, ivBack);

        tvRoomName = findViewById(R.id.tv_room_name_content);
        tvRoomName.setText(roomName);
        tvRoomNotice = findViewById(R.id.tv_room_notice_content);
        tvRoomNotice.setText(roomAnnouncement);
        ivRoomCover = findViewById(R.id.iv_room_cover);
        tvRoomMinutes = findViewById(R.id.tv_room_minutes);
        tvRoomKind = findViewById(R.id.tv_room_lock_content);

        // Shows the cover from the roomCover value received at launch, before any local crop
        // replaces it.
        ImageLoader.loadImageSimple(this, roomCover, ivRoomCover);

        // A limit of zero or less leaves the minutes label as laid out; 999999 shows the no-limit
        // text, and anything else, e.g. 30, shows "30分钟".
        if (roomMinutes > 0) {
            if (roomMinutes == 999999) {
                tvRoomMinutes.setText("无限制");
            } else {
                tvRoomMinutes.setText(roomMinutes + "分钟");
            }
        }
        // A kind other than public or private keeps the layout's default text.
        if (ValidationUtils.isStringEmpty(roomKind)) {
            tvRoomKind.setText("请设置权限");
        } else if ("public".equals(roomKind)) {
            tvRoomKind.setText("所有人可进入");
        } else if ("private".equals(roomKind)) {
            tvRoomKind.setText("输入密码进入");
        }
    }

    /**
     * Registers the activity as the click handler on each given view; a null view in the list
     * would throw here.
     */
    public final void setClickListeners(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Same decision as the back icon in onClick: unsaved edits go through saveRoom, which
        // finishes the screen after the request returns.
        if (isChanged) {
            saveRoom(coverStorage);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled pickers or editors leave all state untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request codes come from onClick (0 for name, 1 for notice) and capturePhoto (1000 for
        // the camera).
        switch (requestCode) {
            case 0:
                String newRoomName = intent.getStringExtra("name");
                // TextUtils.equals compares contents, so returning the same text does not mark the
                // room as changed.
                if (!TextUtils.equals(newRoomName, tvRoomName.getText())) {
                    tvRoomName.setText(newRoomName);
                    isChanged = true;
                }
                break;
            case 1:
                String newRoomNotice = intent.getStringExtra("notice");
                if (!TextUtils.equals(newRoomNotice, tvRoomNotice.getText())) {
                    tvRoomNotice.setText(newRoomNotice);
                    isChanged = true;
                }
                break;
            case 1000:
                // The camera has written to photoPath, which is now handed to the crop screen.
                startPhotoZoom(photoPath);
                break;
        }
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                if (isChanged) {
                    saveRoom(coverStorage);
                } else {
                    finish();
                }
                break;
            case R.id.rl_room_name:
                Intent nameIntent = new Intent(this, EditRoomNameActivity.class);
                // The editor gets the current label text, which may already hold an unsaved edit.
                nameIntent.putExtra("name", tvRoomName.getText());
                startActivityForResult(nameIntent, 0);
                break;
            case R.id.rl_room_cover:
                showCoverSourceDialog();
                break;
            case R.id.rl_room_notice:
                Intent noticeIntent = new Intent(this, EditRoomNoticeActivity.class);
                noticeIntent.putExtra("notice", tvRoomNotice.getText().toString());
                startActivityForResult(noticeIntent, 1);
                break;
            case R.id.rl_room_minutes:
                showMinutesDialog();
                break;
            case R.id.rl_room_lock:
                showKindDialog();
                break;
            case R.id.rl_room_manager:
                KtvRelationshipActivity.showActivity(this, roomId, typeManager);
                break;
            case R.id.rl_room_controller:
                KtvRelationshipActivity.showActivity(this, roomId, typeController);
                break;
            case R.id.rl_room_mute:
                KtvRelationshipActivity.showActivity(this, roomId, typeMute);
                break;
            case R.id.rl_room_blacklist:
                KtvRelationshipActivity.showActivity(this, roomId, typeBlacklist);
                break;
            case R.id.rl_room_quit:
                // This row fetches a route from the server and jumps to it rather than acting
                // locally.
                fetchRouteAndJump();
                break;
            default:
                break;
        }
        // Reports every click, including unhandled ids, to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void capturePhoto(int code) {
        int currentUserId = ServerHandler.getCurrentUserId().intValue();
        // Both operands are ints, so they are added before the string join: user 42 with code 1000
        // yields "1042.jpg", not "421000.jpg".
        String fileName = currentUserId + code + ".jpg";
        File file = new File(AppConfig.externalDir + "photos/", fileName);
        File parentFile = file.getParentFile();
        // Creates the photos directory under externalDir on first use.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        try {
            //存在就删除，重新创建
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            // A failure here is only logged; the camera is still launched with this file as its
            // target.
            LogUtil.printException(e);
        }

        // Stored so onActivityResult can pass this file to the crop screen when request 1000
        // returns.
        this.photoPath = file.getPath();

        // The file is turned into a Uri by FileProviderUtils.getUriForFile and handed to the camera as its output target.
        Uri uri = FileProviderUtils.getUriForFile(file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent nothing is launched and no result
        // arrives.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Wraps capturePhoto behind a runtime camera permission request; code is passed through and
     * used in the file name.
     */
    public final void requestCameraPermission(int code) {
        ArrayList<PermissionBean> permissions = new ArrayList<>();

        permissions.add(new PermissionBean(
                "CAMERA",
                getString(R.string.permission_camera),
                getString(R.string.permission_camera_des)
        ));

        PermissionHelper.INSTANCE.request(this, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // The camera is launched only from the grant callback.
                capturePhoto(code);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, @NonNull List<String> gotoSetting) {

            }
        });
    }

    /**
     * img is the storage value the callers read from coverStorage at the moment of leaving.
     */
    public final void saveRoom(String img) {
        // Text is read on the UI thread before the task starts, because views must not be touched
        // from doInBackground.
        final String name = tvRoomName.getText().toString();
        final String notice = tvRoomNotice.getText().toString();
        // This snapshot lets the background step tell whether img was this same value and, if so,
        // read coverStorage again after the upload.
        final String storageAtCall = coverStorage;

        new AsyncTask<Void, Integer, Integer>() {
            @Override
            public Integer doInBackground(Void... params) {
                // Runs after a pending cover upload on the same serial executor, so the storage is read now.
                String storage = TextUtils.equals(img, storageAtCall) ? coverStorage : img;
                // coverServerPath and coverMd5 are null when no new cover was uploaded in this
                // session; roomKind and password carry the dialogs' picks.
                int ret = KtvApi.updateRoom(roomId, name, notice, coverServerPath, coverMd5, roomMode, roomMinutes, roomKind, password, null, storage);
                return ret;
            }

            // Finishes with RESULT_OK once the request returns, whatever code updateRoom gave;
            // coverPath in the result is null unless a cover was cropped here.
            @Override public void onPostExecute(Integer integer) {

                Intent intent = new Intent();
                intent.putExtra("roomName", name);
                intent.putExtra("roomAnnouncement", notice);
                intent.putExtra("roomCover", coverPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.execute();
    }

    /**
     * Bottom sheet offering camera, gallery and cancel; each choice dismisses the sheet and logs
     * which one was picked.
     */
    public final void showCoverSourceDialog() {
        List<PopItem> items = new ArrayList<>();

        items.add(new PopItem("open_camera", MyApplication.getToString(R.string.tips_open_camera)));
        items.add(new PopItem("pic_photo", MyApplication.getToString(R.string.tips_open_photo)));
        items.add(new PopItem("cancel",
                MyApplication.getToString(R.string.cancel),
                getResources().getColor(R.color.main_color)));

        final BottomPopDialog popDialog = new BottomPopDialog(this);
        popDialog.setItems(items);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                HashMap<String, String> eventMap = new HashMap<>();
                // Keys map to the codes dispatchPhotoSource expects: 1000 for the camera, 2000 for
                // the gallery.
                switch (item.getKey()) {
                    case "open_camera":
                        dispatchPhotoSource(1000);
                        popDialog.dismiss();
                        eventMap.put("LIVE_PUBLISH_SELECT_PIC_KEY", "1");
                        break;
                    case "pic_photo":
                        dispatchPhotoSource(2000);
                        popDialog.dismiss();
                        eventMap.put("LIVE_PUBLISH_SELECT_PIC_KEY", "2");
                        break;
                    case "cancel":
                        popDialog.dismiss();
                        eventMap.put("LIVE_PUBLISH_SELECT_PIC_KEY", "0");
                        break;
                }
                // Sent after any item click, with "1", "2" or "0" for camera, gallery or cancel.
                StatUtil.onEvent(52004008, eventMap);
            }
        });
        popDialog.show();
    }

    /**
     * The camera goes through the permission request; the gallery path opens the crop screen with
     * no image path.
     */
    public final void dispatchPhotoSource(int code) {
        switch (code) {
            case 1000:
                requestCameraPermission(code);
                break;
            case 2000:
                startPhotoZoom(null);
                break;
        }
    }

    /**
     * 开启一个页面去裁剪图片
     */
    public void startPhotoZoom(String mPhotoFile) {
        // The id ties this crop screen to the listener registered at the end of the method through
        // ActivityDispatchManager.
        final String id = AppUtil.getUUID();

        //跳转去裁剪图片
        Intent intent = new Intent(this, StudioCoverCropActivity.class);
        intent.putExtra(IntentActCodeKey, id);
        // Passed to the crop screen as its width and height extras.
        intent.putExtra("width", 485);
        intent.putExtra("height", 565);
        // With no path (the gallery case) the extra is left off.
        if (mPhotoFile != null)
            intent.putExtra("image_path", mPhotoFile);
        startActivity(intent);

        // The crop screen hands back a Bitmap through this listener, which finishes that screen
        // itself in both outcomes.
        ActivityDispatchManager.ActivityDispatchListener dispatchListener = new ActivityDispatchManager.ActivityDispatchListener() {
            @Override
            public void onResult(BaseActivity activity, Object data) {
                activity.finish();
                Bitmap bitmap = (Bitmap) data;

                // Saved under a fresh UUID in a per-device folder, so every crop gets a new file;
                // coverPath keeps this relative form for the upload and the result Intent.
                String coverName = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg";
                String fileDir = AppConfig.externalDir + coverName;
                // JPEG at quality 80; if saving fails, the cover, hash and change flag stay as
                // they were and no upload starts.
                if (ImageUtil.INS.saveBitmapToFile(bitmap, fileDir, 80)) {
                    Log.d(tag, "保存裁剪后的图片成功");
                    coverPath = coverName;
                    ImageLoader.loadLocalFileCropped(KtvRoomSettingActivity.this, AppConfig.externalDir + coverPath, R.drawable.loading_location, ivRoomCover);

                    // Hash of the saved file, sent with the cover in saveRoom.
                    coverMd5 = FileMd5Util.getFileMd5(AppConfig.externalDir + coverPath);

                    isChanged = true;

                    uploadCover();
                } else {
                    Log.d(tag, "保存裁剪后的图片失败");
                }
            }

            @Override
            public void onCancel(BaseActivity activity) {
                activity.finish();
            }
        };

        // Registered after startActivity; the crop screen's result reaches onResult through this
        // id.
        ActivityDispatchManager.INS.setDispatchListener(id, dispatchListener);
    }

    /**
     * Bottom dialog for the time limit: option1 selects a custom count shown in valueText, option2
     * selects no limit (999999), option3 adds a minute, option4 removes one down to a floor of 1,
     * and tv_sure confirms.
     */
    public final void showMinutesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_minutes_layout, null);
        final RelativeLayout option1 = (RelativeLayout) view.findViewById(R.id.rl_option1);
        final TextView valueText = (TextView) view.findViewById(R.id.tv_minutes_value);
        final TextView option2 = (TextView) view.findViewById(R.id.tv_option2);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_sure);
        final ImageView option4 = (ImageView) view.findViewById(R.id.iv_option4);
        final ImageView option3 = (ImageView) view.findViewById(R.id.iv_option3);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        StatUtil.onEvent(53810014);

        // Sized after the show call so the window exists: full screen width, 240dp tall, pinned to
        // the bottom.
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(240));
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(view);

        // The no-limit value is never put in the box as a number.
        if (roomMinutes != 999999) {
            valueText.setText(roomMinutes + "");
        }
        // Each option click writes roomMinutes right away; confirming only refreshes the row label
        // and sets isChanged.
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                option1.setBackgroundResource(R.drawable.shap_corner_stroke_fff);
                option2.setBackgroundResource(R.drawable.shap_corner_fff);
                option3.setBackgroundResource(R.drawable.minutes_sub_press);
                option4.setBackgroundResource(R.drawable.minutes_add_press);
                option2.setTextColor(Color.parseColor("#FF555555"));
                valueText.setTextColor(Color.WHITE);
                if (!TextUtils.isEmpty(valueText.getText())) {
                    // Takes the count now in the box as the limit, if there is one.
                    roomMinutes = Integer.valueOf(valueText.getText().toString());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(53810017);
                option1.setBackgroundResource(R.drawable.shap_corner_fff);
                option2.setBackgroundResource(R.drawable.shap_corner_stroke_fff);
                option3.setBackgroundResource(R.drawable.minutes_sub_normal);
                option4.setBackgroundResource(R.drawable.minutes_add_normal);
                option2.setTextColor(Color.WHITE);
                valueText.setTextColor(Color.parseColor("#FF999999"));
                // Marks no limit, greying the count box.
                roomMinutes = 999999;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(53810016);
                option1.setBackgroundResource(R.drawable.shap_corner_stroke_fff);
                option2.setBackgroundResource(R.drawable.shap_corner_fff);
                option3.setBackgroundResource(R.drawable.minutes_sub_press);
                option4.setBackgroundResource(R.drawable.minutes_add_press);
                option2.setTextColor(Color.parseColor("#FF555555"));
                valueText.setTextColor(Color.WHITE);
                int value = Integer.valueOf(valueText.getText().toString());
                // Example: with the box at 30, a click stores and shows 31.
                roomMinutes = value + 1;
                valueText.setText(roomMinutes + "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(53810015);
                option1.setBackgroundResource(R.drawable.shap_corner_stroke_fff);
                option2.setBackgroundResource(R.drawable.shap_corner_fff);
                option3.setBackgroundResource(R.drawable.minutes_sub_press);
                option4.setBackgroundResource(R.drawable.minutes_add_press);
                option2.setTextColor(Color.parseColor("#FF555555"));
                valueText.setTextColor(Color.WHITE);
                int value = Integer.valueOf(valueText.getText().toString());
                // Example: with the box at 1, a click only shows the toast and keeps 1; with the
                // box at 5, it gives 4.
                if (value <= 1) {
                    ToastUtils2.showShortToast("最短设置 1 分钟");
                } else {
                    roomMinutes = value - 1;
                    valueText.setText(roomMinutes + "");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);

                // Marks the room changed even if the value equals the one it had before.
                isChanged = true;
                StatUtil.onEvent(53810018);
                if (roomMinutes == 999999) {
                    tvRoomMinutes.setText("无限制");
                } else {
                    tvRoomMinutes.setText(roomMinutes + "分钟");
                }
                tvRoomMinutes.setTextColor(Color.parseColor("#FF999999"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Preselects the option that matches the current limit; performClick runs its listener, so
        // option1's branch reads the box into roomMinutes before the text is set again.
        if (roomMinutes == 999999) {
            option2.performClick();
        } else {
            option1.performClick();
            valueText.setText(roomMinutes + "");
        }
    }

    /**
     * Bottom dialog choosing public or private entry; both choices mark the room changed, and
     * private goes on to the password dialog.
     */
    public final void showKindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_kind_layout, null);
        TextView public_ = view.findViewById(R.id.tv_public);
        TextView private_ = view.findViewById(R.id.tv_private);
        TextView cancel = view.findViewById(R.id.tv_cancel);

        final AlertDialog dialog = builder.create();

        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            // Same bottom layout as the minutes dialog, 168dp tall.
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(168));
            window.setGravity(Gravity.BOTTOM);
        }
        public_.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                isChanged = true;
                // Any password set earlier stays in the field and is still sent by saveRoom.
                roomKind = "public";
                tvRoomKind.setText("所有人可进入");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        private_.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                isChanged = true;
                // The kind is set before a password is given; cancelling the next dialog keeps
                // private with whatever password was there, possibly null.
                roomKind = "private";
                tvRoomKind.setText("输入密码进入");
                showPasswordDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Password dialog; confirm accepts only exactly four characters from the KtvPassWordView's
     * inner EditText.
     */
    public final void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_ktv_password, null);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView sure = view.findViewById(R.id.tv_sure);

        KtvPassWordView pwdView = view.findViewById(R.id.pwd_view);

        final EditText inputEdit = pwdView.inputEdit;

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // AlertDialog windows can carry these flags, which stop the soft keyboard from
            // appearing for an EditText in custom content; clearing them lets it show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A wrong length keeps the dialog open, and password is written only on success.
                if (inputEdit.getText() == null || inputEdit.getText().length() != 4) {
                    ToastUtils2.showShortToast("请输入 4 位密码");
                } else {
                    AppUtil.safeDismiss(dialog);
                    password = inputEdit.getText().toString();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.setContentView(view);
        // Deferred until the view is attached, so the focus and keyboard requests take effect.
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
            }
        });
    }

    /**
     * Uploads the file at coverPath through CloudAdapter off the UI thread; results land in
     * coverStorage and coverServerPath.
     */
    public final void uploadCover() {
        new AsyncTask<String, String, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                UploadFile uploadFile = new UploadFile();
                // Relative path as set in the crop listener.
                uploadFile.path = coverPath;
                List<UploadFile> files = new ArrayList<>();
                files.add(uploadFile);
                boolean uploaded = CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "live_photo", new CloudAdapter.UploadCallback() {

                    @Override
                    public void onComplete(boolean success, UploadFile f) {
                        // Storage is recorded whether or not the upload succeeded.
                        coverStorage = f.storage;

                        if (success) {
                            // Reads the server path from the local UploadFile rather than from the
                            // callback's f.
                            coverServerPath = uploadFile.serverPath;
                        }
                    }

                    @Override public void onStart() {}

                    @Override public void onProgress(int percent) {}

                    @Override public void onFail(String err) {}
                });
                return uploaded;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // The outcome is only logged; nothing here retries or informs the user.
                if (aBoolean) {
                    LogUtil.log(tag, "onPostExecute: uploadCover success");
                } else {
                    LogUtil.log(tag, "onPostExecute: uploadCover fail");

                }
            }

        }.execute();
    }

    /**
     * Shows a progress dialog, posts a text-type request through createFeedback, and follows the
     * route in the response.
     */
    public final void fetchRouteAndJump() {
        final Dialog dialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(dialog);
        FeedbackCreateRequest apply = new FeedbackCreateRequest("text", null, null, null);

        Call<BaseResponse<BaseRouteBean>> call = ApiClient.getInstance().getApiService().createFeedback(apply);
        call.enqueue(new Callback<BaseResponse<BaseRouteBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<BaseRouteBean>> call,
                                   Response<BaseResponse<BaseRouteBean>> response) {
                AppUtil.safeDismiss(dialog);
                // Only state 200 with data leads to a jump; another state with a body shows its
                // message if it is not empty; a null body just closes the dialog.
                if (response.body() != null && response.body().state == 200) {
                    BaseRouteBean data = response.body().data;
                    if (data != null) {
                        UnifyJumpHandler.INS.jump(KtvRoomSettingActivity.this, data.route, false);
                    }
                } else if (response.body() != null) {
                    if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastHelper.show(KtvRoomSettingActivity.this, response.body().msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<BaseRouteBean>> call, Throwable t) {
                // A network failure only closes the progress dialog.
                AppUtil.safeDismiss(dialog);
            }
        });
    }
}

/*
 * Collects the settings for a live room and submits them, then either starts the broadcast at once
 * or opens the info screen for a scheduled one. The settings are a cover image, a title, a member
 * limit, a room type with an optional 4-digit password, a location, and, when scheduled, a start
 * time and a description. Each click goes through onClick to a dialog that writes its choice back
 * into a TextView; those views' text and selected flags are the state that submitLive checks and
 * saveLive turns into a new Live. A chosen cover is saved locally after cropping and uploaded in
 * the background, and the room is saved only if the upload succeeds. When an existing Live arrives
 * in the intent, the form is prefilled, switched into scheduled mode and its room type is locked.
 */
package cn.galvivo.ui.activity.live;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.av.model.AvManager;
import cn.galvivo.av.model.AvSettings;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.RoomApi;
import cn.galvivo.handler.SlidePrivilegeHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.location.ActionCallback;
import cn.galvivo.location.LbsLocationListener;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import cn.galvivo.ui.view.wheelview.LoopView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements ActionCallback so that the LbsLocationListener created in startLocation can report
 * results back to onLocationChanged.
 */
public class PublishLiveActivity extends BaseActivity implements View.OnClickListener, ActionCallback {
    private final static String TAG = PublishLiveActivity.class.getSimpleName();
    private LocationClient locationClient;
    /**
     * Last address resolved by onLocationChanged; while it is non-empty, onResume and the location
     * toggle show it instead of starting another location request.
     */
    private String address;
    /**
     * Set to a 4-character string only by the password dialog's confirm button; reset to "" when
     * public or invite is chosen, when the password dialog is cancelled, or when a schedule time
     * is confirmed. saveLive sends it only when it is non-empty.
     */
    private String password;
    /**
     * Existing room passed in as the "live" extra, or null for a new room; saveLive reuses its
     * room id and onCreate uses it to prefill the form.
     */
    private Live live;
    /**
     * Path of the saved cropped cover, relative to PathConsts.BASE_DIR; when non-empty, submitLive
     * uploads it before saving the room, and saveLive hashes BASE_DIR plus this path.
     */
    private String coverPath;
    private TextView selectCoverText, publishLiveText, orderLiveText, timeText, contentText, roomSizeText, roomTypeText, locationText;
    private EditText titleEdit, contentEdit;
    /**
     * File Uri handed to the camera; onActivityResult reads its path for request 100, so it must
     * be set before the capture intent starts.
     */
    private Uri imageUri;
    private View roomSizeLayout, roomTypeLayout, orderTimeLayout, contentLayout;
    private Dialog picChooseDialog, roomSizeDialog, roomTypeDialog, inputPasswordDialog, contentDialog, orderTypeDialog;
    private ImageView locationToggle, coverView;
    /**
     * True only when storage write, camera and phone-state permissions are all granted, or on
     * platforms before M; pickImage does nothing but show a toast while it is false.
     */
    private boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_publish);

        live = (Live) this.getIntent().getSerializableExtra("live");

        publishLiveText = (TextView) findViewById(R.id.publish_live);
        publishLiveText.setOnClickListener(this);
        orderLiveText = (TextView) findViewById(R.id.order_live);
        orderLiveText.setOnClickListener(this);
        selectCoverText = (TextView) findViewById(R.id.select_cover);
        selectCoverText.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        View coverLayout = findViewById(R.id.cover_layout);
        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
        // The cover box keeps a 16:9 shape: for a 1080 px wide screen, 1080 * 9 = 9720, divided by
        // 16.0 gives 607.5, which the cast truncates to 607.
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels * 9 / 16.0);
        coverLayout.setLayoutParams(layoutParams);

        locationToggle = (ImageView) findViewById(R.id.toggle_location);
        locationToggle.setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.text_location);
        // Location sharing starts on; saveLive sends the address only while this selected flag is
        // set.
        locationToggle.setSelected(true);

        titleEdit = (EditText) findViewById(R.id.edit_title);
        roomSizeLayout = findViewById(R.id.select_room_size);
        roomSizeLayout.setOnClickListener(this);

        roomTypeLayout = findViewById(R.id.select_room_type);
        roomTypeLayout.setOnClickListener(this);

        orderTimeLayout = findViewById(R.id.select_order_time);
        orderTimeLayout.setOnClickListener(this);

        contentLayout = findViewById(R.id.write_content);
        // The description row stays hidden until a schedule time is confirmed or an existing live
        // is loaded, since a description is only required and sent for scheduled rooms.
        contentLayout.setVisibility(View.GONE);
        contentLayout.setOnClickListener(this);

        roomSizeText = (TextView) findViewById(R.id.text_room_size);
        // The selected flag records that a size was actually picked; submitLive refuses to go on
        // until it is true, and saveLive parses the text only then.
        roomSizeText.setSelected(false);
        roomTypeText = (TextView) findViewById(R.id.text_room_type);

        timeText = (TextView) findViewById(R.id.text_time);
        contentText = (TextView) findViewById(R.id.text_content);

        // initContentDialog must run before the prefill block below, because it assigns
        // contentEdit, which that block writes into. The order-type and order-time dialogs are
        // built lazily on first use instead.
        initPicChooseDialog();
        initRoomSizeDialog();
        initRoomTypeDialog();
        initInputPasswordDialog();
        initContentDialog();

        // Permissions are requested only once, here. pickImage refuses to run while this flag is
        // false, and onRequestPermissionsResult updates the flag when a grant arrives later.
        permissionGranted = checkPermissions();

        // Prefilling also switches to scheduled mode: the description row appears, the publish
        // button is hidden and the order button shown, so the only submit path is
        // submitLive(true).
        if (live != null) {
            ImageLoader.display(coverView, live.getLogoPath(), live.getLogoEtag(), null, false);
            timeText.setText(live.getStartTime());
            titleEdit.setText(live.getName());
            contentText.setText(live.getDesc());
            contentEdit.setText(live.getDesc());

            contentLayout.setVisibility(View.VISIBLE);
            publishLiveText.setVisibility(View.GONE);
            orderLiveText.setVisibility(View.VISIBLE);

            // The label is the limit followed by the "person" string, for example 20 plus that
            // suffix; saveLive strips the suffix again to get the number back.
            roomSizeText.setText(live.getMemberLimit() + MyApplication.getResString(R.string.person));
            roomSizeText.setSelected(true);

            // Maps the stored kind to its label; saveLive maps those same labels back to kinds, so
            // both mappings must change together. Any other kind leaves the label as the layout
            // set it.
            String kind = live.getKind();
            if (kind.equals("public")) {
                roomTypeText.setText(MyApplication.getResString(R.string.public_));
            } else if (kind.equals("invite")) {
                roomTypeText.setText(MyApplication.getResString(R.string.invite_));
            } else if (kind.equals("password")) {
                roomTypeText.setText(MyApplication.getResString(R.string.need_pass_));
            }
            // The room type of an existing room cannot be changed from this screen.
            roomTypeLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume without a resolved address starts a fresh location request; startLocation
        // stops any client already running first.
        if (CollectionUtil.isNotEmpty(address)) {
            locationText.setText(address);
        } else {
            locationText.setText(R.string.text_live_location);
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a still-running client so it does not keep delivering results to a destroyed
        // activity.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored fields, so each clickable
        // view must be the same instance that was assigned in onCreate.
        if (v == publishLiveText) {//发布直播
            submitLive(false);
        } else if (v == orderLiveText) {//发布预告
            submitLive(true);
        } else if (v == selectCoverText || v == coverView) {
            picChooseDialog.show();
        } else if (v == locationToggle) {
            // Flips sharing; turning it on reuses the known address or starts a new request, and
            // turning it off only changes the label, because saveLive checks the flag when it
            // builds the room.
            locationToggle.setSelected(!locationToggle.isSelected());
            if (locationToggle.isSelected()) {
                if (CollectionUtil.isNotEmpty(address)) {
                    locationText.setText(address);
                } else {
                    locationText.setText(R.string.text_live_location);
                    startLocation();
                }
            } else {
                locationText.setText(R.string.text_live_close_lbs);
            }
        } else if (v == roomSizeLayout) {
            roomSizeDialog.show();
        } else if (v == roomTypeLayout) {
            roomTypeDialog.show();
        } else if (v == orderTimeLayout) {
            // The first click builds the dialog, and initOrderTypeDialog shows it at its end, so
            // both branches display it.
            if (orderTypeDialog == null) {
                initOrderTypeDialog();
            } else {
                orderTypeDialog.show();
            }
        } else if (v == contentLayout) {
            contentDialog.show();
        }
    }

    /**
     * Validates the form and then saves it, uploading the cover first when one was chosen;
     * isMarking selects a scheduled room rather than an immediate broadcast.
     */
    private void submitLive(final boolean isMarking) {
        // Checks run in order and only the first missing field is reported; the time and
        // description are required only when isMarking is true.
        if (isMarking && timeText.getText().equals("")) {
            ToastUtil.show(this, MyApplication.getResString(R.string.not_set_order_time));
        } else if (titleEdit.getText().length() == 0) {
            ToastUtil.show(this, MyApplication.getResString(R.string.not_set_room_name));
        } else if (isMarking && contentText.getText().equals("")) {
            ToastUtil.show(this, MyApplication.getResString(R.string.not_set_content_des));
        } else if (!roomSizeText.isSelected()) {
            ToastUtil.show(this, MyApplication.getResString(R.string.not_set_room_size));
        } else {
            // With a cover, the room is saved only after the upload returns true, and saveLive
            // then records the cover path and hash; without a cover, saveLive runs at once with
            // hasCover false.
            if (CollectionUtil.isNotEmpty(coverPath)) {
                new AsyncTask<String, Void, Boolean>() {
                    Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = AppUtil.showProgressDialog(PublishLiveActivity.this, MyApplication.getResString(R.string.upload_photo));
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        return uploadCover(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean ret) {
                        onUploadResult(ret);
                    }

                    protected Boolean uploadCover(String... params) {
                        // Hands the relative coverPath to CloudAdapter.writeFile off the UI
                        // thread; the Boolean it returns decides in onUploadResult whether the
                        // room is saved.
                        return CloudAdapter.INSTANCE.writeFile(coverPath);
                    }

                    protected void onUploadResult(Boolean ret) {
                        // The progress dialog is dismissed before either outcome, so a failure
                        // toast is not hidden behind it.
                        AppUtil.safeDismiss(dialog);
                        if (ret) {
                            saveLive(true, isMarking);
                        } else {
                            ToastUtil.show(PublishLiveActivity.this, MyApplication.getResString(R.string.submit_fail));
                        }
                    }
                }.execute();
            } else {
                saveLive(false, isMarking);
            }
        }
    }

    /**
     * Builds a new Live from the form and saves it with RoomApi. The object is filled in
     * onPreExecute on the UI thread because it reads views; only the network call runs in the
     * background.
     */
    private void saveLive(final boolean hasCover, final boolean isMarking) {
        new AsyncTask<Object, Void, Integer>() {
            Dialog dialog;
            // This field shadows the activity's live; the activity's copy is reached through
            // PublishLiveActivity.this.live.
            Live live;

            @Override
            protected void onPreExecute() {
                dialog = AppUtil.showProgressDialog(PublishLiveActivity.this, MyApplication.getResString(R.string.submit_room_info));

                live = new Live();
                // An existing room keeps its own id; a new room takes the room id currently held
                // by AvManager.
                if (PublishLiveActivity.this.live != null) {
                    live.setRoomId(PublishLiveActivity.this.live.getRoomId());
                } else {
                    live.setRoomId(AvManager.getInstance().getRoomId());
                }
                live.setMarking(isMarking);
                if (hasCover) {
                    live.setLogoPath(coverPath);
                    // The hash is taken of BASE_DIR plus coverPath, the same file the crop
                    // callback wrote.
                    live.setLogoEtag(FileHashUtil.hash(PathConsts.BASE_DIR + coverPath));
                }
                if (CollectionUtil.isNotEmpty(titleEdit.getText().toString())) {
                    live.setName(titleEdit.getText().toString());
                } else {
                    // submitLive rejects an empty title before calling this, so on that path the
                    // typed title is used and the hint is only a fallback.
                    live.setName(titleEdit.getHint().toString());
                }
                // The start time and description are sent only for a scheduled room.
                if (isMarking) {
                    live.setStartTime(timeText.getText().toString());
                    live.setDesc(contentText.getText().toString());
                }
                // The label may or may not carry the "person" suffix: onCreate adds it, while the
                // size dialog stores the bare number. Stripping the suffix handles both, so "50"
                // plus the suffix and "50" alone both parse to 50. submitLive already requires the
                // selected flag, so on that path the default of 10 is not used.
                if (roomSizeText.isSelected()) {
                    String s = roomSizeText.getText().toString()
                            .replace(MyApplication.getResString(R.string.person), "");
                    live.setMemberLimit(Integer.parseInt(s));

                } else {
                    live.setMemberLimit(10);
                }
                // Turns the label back into a kind; if the label matches none of the three
                // strings, for example the layout's initial text, no kind is set.
                if (roomTypeText.getText().equals(MyApplication.getResString(R.string.public_))) {
                    live.setKind("public");
                } else if (roomTypeText.getText().equals(MyApplication.getResString(R.string.invite_))) {
                    live.setKind("invite");
                } else if (roomTypeText.getText().equals(MyApplication.getResString(R.string.need_pass_))) {
                    live.setKind("password");
                }
                if (CollectionUtil.isNotEmpty(password)) {
                    live.setPassword(password);
                }
                if (locationToggle.isSelected() && CollectionUtil.isNotEmpty(address)) {
                    live.setLocation(address);
                }
            }

            @Override
            protected Integer doInBackground(Object... params) {
                // The Integer returned by saveRoom is passed to onSaved, where null means the save
                // failed.
                return RoomApi.saveRoom(this.live);
            }

            @Override
            protected void onPostExecute(Integer ret) {
                onSaved(ret);
            }

            // On success with an immediate broadcast, AvManager and AvSettings are set up for the
            // host with zero viewers and likes, and LiveActivity is opened with id_status 1. On
            // success with a scheduled room, LiveInfoActivity is opened as host with the saved
            // Live. Both success paths finish this screen so Back does not return to the form.
            protected void onSaved(Integer room_id) {
                AppUtil.safeDismiss(dialog);
                if (room_id != null) {
                    //start live
                    if (!isMarking) {
                        Intent intent = new Intent(PublishLiveActivity.this, LiveActivity.class);
                        intent.putExtra("id_status", 1);
                        AvManager.getInstance().setLiveType(1);
                        AvManager.getInstance().setLiveStarted(true);
                        AvSettings.setLiveName(this.live.getName());
                        AvSettings.setHostId(AvManager.getInstance().getHostId());
                        AvSettings.setHostName(AvManager.getInstance().getHostName());
                        AvSettings.setRoomId(AvManager.getInstance().getRoomId());
                        AvSettings.setViewerCount(0);
                        AvSettings.setLikeCount(0);
                        startActivity(intent);
                    } else {
                        //save marking live
                        Intent intent = new Intent(PublishLiveActivity.this, LiveInfoActivity.class);
                        // For a scheduled room, the integer returned by the save is stored as the
                        // marked count, not as a room id.
                        this.live.setMarkedCount(room_id);

                        // The Live passed on gets an anchor User that carries only the host name
                        // taken from AvManager.
                        User anchor = new User();
                        anchor.setName(AvManager.getInstance().getHostName());
                        this.live.setAnchor(anchor);

                        intent.putExtra("live", this.live);
                        intent.putExtra("is_host", true);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    ToastUtil.show(PublishLiveActivity.this, MyApplication.getResString(R.string.submit_fail));
                }

            }
        }.execute();
    }

    /**
     * Creates a fresh client on each call after stopping any running one, and registers a listener
     * that reports to onLocationChanged through ActionCallback.
     */
    private void startLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        configureLocation();
        LbsLocationListener locationListener = new LbsLocationListener(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // Requests are set to repeat every 1000 ms, but onLocationChanged stops the client on its
        // first result, so each startLocation call yields a single update.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//过滤gps仿真结果
        locationClient.setLocOption(option);
    }

    /**
     * Text typed in contentEdit is copied into contentText only by the ok button or by the Enter
     * handling in ContentWatcher. Cancel leaves contentText unchanged, while the typed text stays
     * in the field for the next time the dialog opens.
     */
    private void initContentDialog() {
        contentDialog = new Dialog(this, R.style.floag_dialog);
        contentDialog.setContentView(R.layout.input_live_content_des);
        contentDialog.getWindow().setGravity(Gravity.CENTER);

        contentEdit = (EditText) contentDialog.findViewById(R.id.input_live_content);
        TextView count = (TextView) contentDialog.findViewById(R.id.count);
        // One ContentWatcher serves as both the text listener, which keeps the character count
        // updated, and the key listener, which confirms on Enter.
        ContentWatcher watcher = new ContentWatcher(count);
        contentEdit.addTextChangedListener(watcher);
        contentEdit.setOnKeyListener(watcher);

        TextView cancel = (TextView) contentDialog.findViewById(R.id.cancel);
        TextView ok = (TextView) contentDialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contentDialog.dismiss();

            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contentDialog.dismiss();
                contentText.setText(contentEdit.getText().toString());

            }
        });
    }

    private Dialog orderTimeDialog;

    /**
     * Lets the user choose between broadcasting now, which calls submitLive(false), and
     * scheduling, which opens the time dialog and builds it on first use. Ends by showing itself,
     * which is why onClick only builds the dialog on the first tap.
     */
    private void initOrderTypeDialog() {
        orderTypeDialog = new Dialog(this, R.style.floag_dialog);
        orderTypeDialog.setContentView(R.layout.live_type_choose);
        Display display = getWindowManager().getDefaultDisplay();
        Window window = orderTypeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Stretches the dialog window across the full display width and pins it to the bottom.
        lp.width = display.getWidth();
        window.setAttributes(lp);
        TextView publishLive = (TextView) orderTypeDialog.findViewById(R.id.dialog_publish_live);
        TextView orderLive = (TextView) orderTypeDialog.findViewById(R.id.dialog_order_live);
        publishLive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                orderTypeDialog.dismiss();
                submitLive(false);
            }
        });
        orderLive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                orderTypeDialog.dismiss();
                if (orderTimeDialog == null) {
                    initOrderTimeDialog();
                } else {
                    orderTimeDialog.show();
                }
            }
        });
        orderTypeDialog.show();
    }

    /**
     * Builds the day, hour and minute wheels for a scheduled start, and shows the dialog when
     * done.
     */
    private void initOrderTimeDialog() {
        orderTimeDialog = new Dialog(PublishLiveActivity.this, R.style.floag_dialog);
        orderTimeDialog.setContentView(R.layout.select_order_time_dialog);
        Display display = getWindowManager().getDefaultDisplay();
        Window window = orderTimeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        window.setAttributes(lp);

        final LoopView day = (LoopView) orderTimeDialog.findViewById(R.id.loop_view_day);
        final LoopView hour = (LoopView) orderTimeDialog.findViewById(R.id.loop_view_hour);
        final LoopView minute = (LoopView) orderTimeDialog.findViewById(R.id.loop_view_minute);
        TextView cancel = (TextView) orderTimeDialog.findViewById(R.id.select_time_cancel);
        TextView ok = (TextView) orderTimeDialog.findViewById(R.id.select_time_ok);
        // yearDay and monthDay are parallel lists: index i holds the year and the "MM-dd" text of
        // today plus i days, for seven days in all. Keeping the year per entry means a day that
        // falls after the year end still rebuilds with the following year.
        final List<String> yearDay = new ArrayList<>();
        final List<String> monthDay = new ArrayList<>();
        SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy", Locale.CHINA);
        SimpleDateFormat dateSdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        yearDay.add(yearSdf.format(calendar.getTime()));
        monthDay.add(dateSdf.format(calendar.getTime()));
        for (int i = 0; i < 6; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            yearDay.add(yearSdf.format(calendar.getTime()));
            monthDay.add(dateSdf.format(calendar.getTime()));
        }
        day.setTextSize(15.0F);
        // The day wheel starts at index 1, which is tomorrow.
        day.setInitPosition(1);
        day.setPaintCenterTextColor("#444444");
        day.setPaintOuterTextColor("#dcdcdc");
        day.setPaintIndicatorColor("#dcdcdc");
        day.setPaintIndicatorStrokeWidth(0.5F);
        day.setItems(monthDay);

        final List<String> hourDay = new ArrayList<>();
        // Hours are zero-padded, "00" to "23", so they match the HH part of the pattern used for
        // parsing.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourDay.add("0" + i);
            } else {
                hourDay.add(String.valueOf(i));
            }
        }
        hour.setTextSize(15.0F);
        hour.setPaintCenterTextColor("#444444");
        hour.setPaintOuterTextColor("#dcdcdc");
        hour.setPaintIndicatorColor("#dcdcdc");
        hour.setPaintIndicatorStrokeWidth(0.5F);
        hour.setItems(hourDay);

        final List<String> minuteDay = new ArrayList<>();
        // Only whole and half hours can be chosen, and this wheel does not wrap around.
        minuteDay.add("00");
        minuteDay.add("30");
        minute.setTextSize(15.0F);
        minute.disableLoop();
        minute.setPaintCenterTextColor("#444444");
        minute.setPaintOuterTextColor("#dcdcdc");
        minute.setPaintIndicatorColor("#dcdcdc");
        minute.setPaintIndicatorStrokeWidth(0.5F);
        minute.setItems(minuteDay);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                orderTimeDialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the selected entries into "yyyy-MM-dd HH:mm"; for example, day index 1,
                // hour "14" and minute index 1 give tomorrow's year and "MM-dd" followed by
                // "14:30". A time earlier than now, such as an hour already past on today's entry,
                // is rejected with a toast and the dialog stays open.
                StringBuffer sb = new StringBuffer();
                String y = yearDay.get(day.getSelectedItem());
                String d = monthDay.get(day.getSelectedItem());
                String h = hourDay.get(hour.getSelectedItem());
                String m = minuteDay.get(minute.getSelectedItem());
                sb.append(y).append("-");
                sb.append(d).append(" ");
                sb.append(h).append(":");
                sb.append(m);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Date date;
                try {
                    date = format.parse(sb.toString());
                    Date currentDate = new Date();
                    if (date.getTime() < currentDate.getTime()) {
                        ToastUtil.show(PublishLiveActivity.this, MyApplication.getResString(R.string.select_error_time));
                    } else {
                        // An accepted time switches the form into scheduled mode: the description
                        // row appears, the room type is forced to public with the password cleared
                        // and locked, and the order button replaces the publish button.
                        timeText.setText(format.format(date));
                        contentLayout.setVisibility(View.VISIBLE);
                        roomTypeLayout.setEnabled(false);
                        roomTypeText.setText(MyApplication.getResString(R.string.public_));
                        password = "";
                        publishLiveText.setVisibility(View.GONE);
                        orderLiveText.setVisibility(View.VISIBLE);
                        orderTimeDialog.dismiss();
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged, and the dialog stays open with nothing
                    // changed.
                    e.printStackTrace();
                }

            }
        });
        orderTimeDialog.show();
    }

    /**
     * Code 100 starts a camera capture that is then cropped, and code 200 opens the crop screen
     * without an image path; the sheet is dismissed after the request either way.
     */
    private void initPicChooseDialog() {
        picChooseDialog = new Dialog(this, R.style.floag_dialog);
        picChooseDialog.setContentView(R.layout.pic_choose);
        Display display = getWindowManager().getDefaultDisplay();
        Window window = picChooseDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        window.setAttributes(lp);
        TextView chooseCamera = (TextView) picChooseDialog.findViewById(R.id.choose_camera);
        TextView picLib = (TextView) picChooseDialog.findViewById(R.id.pic_lib);
        TextView cancel = (TextView) picChooseDialog.findViewById(R.id.btn_cancel);
        chooseCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pickImage(100);
                picChooseDialog.dismiss();
            }
        });
        picLib.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pickImage(200);
                picChooseDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                picChooseDialog.dismiss();
            }
        });
    }

    /**
     * One listener serves all four options and tells them apart by comparing views.
     */
    private void initRoomTypeDialog() {
        roomTypeDialog = new Dialog(this, R.style.floag_dialog);
        roomTypeDialog.setContentView(R.layout.room_type);
        Display display = getWindowManager().getDefaultDisplay();
        Window window = roomTypeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        roomTypeDialog.getWindow().setAttributes(lp);

        TextView public_ = (TextView) roomTypeDialog.findViewById(R.id.public_);
        TextView invite = (TextView) roomTypeDialog.findViewById(R.id.invite);
        final TextView needPass = (TextView) roomTypeDialog.findViewById(R.id.need_pass);
        final TextView cancel = (TextView) roomTypeDialog.findViewById(R.id.btn_cancel);

        class RoomTypeClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                if (v == cancel) {
                    roomTypeDialog.dismiss();
                } else {
                    if (v == needPass) {
                        // The password option does not change the label here; the label becomes
                        // the need_pass_ string only when a valid password is confirmed.
                        roomTypeDialog.dismiss();
                        inputPasswordDialog.show();
                    } else {
                        // Public and invite copy the tapped option's own text into roomTypeText,
                        // which saveLive compares with the public_ and invite_ strings, so those
                        // option labels must match them exactly.
                        password = "";
                        roomTypeText.setText(((TextView) v).getText());
                        roomTypeDialog.dismiss();
                    }

                }
            }
        }

        RoomTypeClickListener roomClickListener = new RoomTypeClickListener();

        public_.setOnClickListener(roomClickListener);
        invite.setOnClickListener(roomClickListener);
        needPass.setOnClickListener(roomClickListener);
        cancel.setOnClickListener(roomClickListener);
    }

    /**
     * Cancelling reverts the room to public with no password. Confirming accepts exactly four
     * characters, so "1234" is stored while "123" or an empty field shows the same error toast and
     * keeps the dialog open.
     */
    private void initInputPasswordDialog() {
        inputPasswordDialog = new Dialog(this, R.style.floag_dialog);
        inputPasswordDialog.setContentView(R.layout.input_password);
        inputPasswordDialog.getWindow().setGravity(Gravity.CENTER);

        final EditText passEdit = (EditText) inputPasswordDialog.findViewById(R.id.input_pass);
        TextView cancel = (TextView) inputPasswordDialog.findViewById(R.id.input_pass_cancel);
        TextView sure = (TextView) inputPasswordDialog.findViewById(R.id.input_pass_sure);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                password = "";
                inputPasswordDialog.dismiss();
                roomTypeText.setText(getString(R.string.public_));
            }
        });

        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = passEdit.getText().toString();
                if (CollectionUtil.isNotEmpty(s)) {//限制4位数
                    if (s.length() == 4) {
                        password = s;
                        inputPasswordDialog.dismiss();
                        roomTypeText.setText(getString(R.string.need_pass_));
                    } else {
                        ToastUtil.show(PublishLiveActivity.this, MyApplication.getResString(R.string.password_error));
                    }
                } else {
                    ToastUtil.show(PublishLiveActivity.this, MyApplication.getResString(R.string.password_error));
                }
            }
        });

    }

    /**
     * Each option's text, with the "person" suffix removed, is parsed and compared with the
     * privilege limit from SlidePrivilegeHandler. For example, with a limit of 20, tapping 50
     * shows a toast with {count} replaced by 20, while tapping 10 stores "10" without the suffix,
     * sets the selected flag and closes the sheet.
     */
    private void initRoomSizeDialog() {
        roomSizeDialog = new Dialog(this, R.style.floag_dialog);
        roomSizeDialog.setContentView(R.layout.room_size);
        Display display = getWindowManager().getDefaultDisplay();
        Window window = roomSizeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        roomSizeDialog.getWindow().setAttributes(lp);

        TextView five = (TextView) roomSizeDialog.findViewById(R.id.five_person);
        TextView ten = (TextView) roomSizeDialog.findViewById(R.id.ten_person);
        TextView twenty = (TextView) roomSizeDialog.findViewById(R.id.twenty_person);
        TextView fifty = (TextView) roomSizeDialog.findViewById(R.id.fifty_person);
        TextView hundred = (TextView) roomSizeDialog.findViewById(R.id.hundred_person);
        TextView twohundred = (TextView) roomSizeDialog.findViewById(R.id.two_hundred_person);
        TextView fivehundred = (TextView) roomSizeDialog.findViewById(R.id.five_hundred_person);
        final TextView cancel = (TextView) roomSizeDialog.findViewById(R.id.btn_cancel);

        class RoomSizeClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                if (v == cancel) {
                    roomSizeDialog.dismiss();
                } else {
                    int limit = SlidePrivilegeHandler.INS.getLiveRoomSizeLimit();
                    String s = ((TextView) v).getText().toString().replace(MyApplication.getResString(R.string.person), "");
                    if (limit < Integer.parseInt(s)) {
                        ToastUtil.show(PublishLiveActivity.this,
                                MyApplication.getResString(R.string.privilege_live_room_not_enough)
                                        .replace("{count}", limit + ""));
                    } else {
                        roomSizeText.setText(s);
                        roomSizeText.setSelected(true);
                        roomSizeDialog.dismiss();
                    }

                }
            }
        }

        RoomSizeClickListener roomSizeClickListener = new RoomSizeClickListener();

        five.setOnClickListener(roomSizeClickListener);
        ten.setOnClickListener(roomSizeClickListener);
        twenty.setOnClickListener(roomSizeClickListener);
        fifty.setOnClickListener(roomSizeClickListener);
        hundred.setOnClickListener(roomSizeClickListener);
        twohundred.setOnClickListener(roomSizeClickListener);
        fivehundred.setOnClickListener(roomSizeClickListener);
        cancel.setOnClickListener(roomSizeClickListener);
    }


    /**
     * Does nothing but show a toast until permissionGranted is true. Code 100 starts a camera
     * capture into a file, and code 200 goes straight to the crop screen without an image path.
     */
    private void pickImage(int id) {
        if (!permissionGranted) {
            ToastUtil.show(this, MyApplication.getResString(R.string.tip_no_permission));
            return;
        }

        switch (id) {
            case 100: {
                // The file name is the host id followed by 100.jpg, under BASE_DIR/photos/. It is
                // deleted and recreated empty each time, so a new capture replaces the previous
                // one.
                String name = AvManager.getInstance().getHostId() + id + ".jpg";
                File photo = new File(PathConsts.BASE_DIR + "photos/", name);

                int writePermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If storage write is missing at this point, permission is requested under code 2
                // and the camera does not start; the user has to tap the option again after
                // granting it.
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    try {
                        if (photo.exists()) {
                            photo.delete();
                        }
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageUri = Uri.fromFile(photo);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, id);
                }

                break;
            }
            case 200: {
                startCoverCrop(null);
                break;
            }
        }
    }

    /**
     * On M and later, gathers whichever of storage write, camera and phone state are not yet
     * granted, requests them together under code 2 and returns false; if all three are granted, or
     * on older platforms, it returns true.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int accessCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPhone = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (accessCamera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (readPhone != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[]{}),
                        2);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is shared by checkPermissions and pickImage. The flag is recomputed from the
        // current state of all three permissions rather than from grantResults, so a partial grant
        // leaves it false.
        if (requestCode == 2) {
            permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera capture (code 100) comes back here; the gallery path gets its result
        // through startCoverCrop's dispatch listener. A cancelled capture has a result other than
        // RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    startCoverCrop(imageUri.getPath());
                    break;
            }

        }
    }

    /**
     * Opens the crop screen with a fresh UUID as its request key and registers a listener under
     * that same key with ActivityDispatchManager; the cropped Bitmap arrives through onDispatch.
     */
    public void startCoverCrop(String photoPath) {
        final String requestCode = AppUtil.getUUID();
        Intent intent = new Intent(this, StudioCoverCropActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, requestCode);
        if (photoPath != null) {
            intent.putExtra("image_path", photoPath);
        }
        startActivity(intent);
        ActivityDispatchManager.INS.setDispatchListener(requestCode, new ActivityDispatchManager.DispatchListener() {
            @Override
            public void onDispatch(BaseActivity activity, Object obj) {
                // The listener finishes the crop screen itself, both when a bitmap arrives and
                // when the crop is cancelled.
                activity.finish();
                Bitmap bitmap = (Bitmap) obj;
                String subPath = "photos/" + PathConsts.USER_DIR
                        + "/" + AppUtil.getUUID() + ".jpg";
                String fullPath = PathConsts.BASE_DIR + subPath;
                // Writes the bitmap as a JPEG at quality 80 under photos/USER_DIR with a UUID
                // name. Only the relative part goes into coverPath, because the upload and the
                // hash in saveLive both depend on it; if the write fails, the previous cover stays
                // as it was.
                if (ImageUtil.INS.saveBitmapToFile(bitmap, fullPath, 80)) {
                    coverPath = subPath;
                    coverView.setImageBitmap(bitmap);
                    selectCoverText.setText(getString(R.string.change_cover));
                }
            }

            @Override
            public void onDispatchCancelled(BaseActivity activity) {
                activity.finish();
            }
        });
    }

    /**
     * Stops the client on the first result so that only one update is handled. params[0] is a map
     * whose "error code" entry decides the outcome: 61 and 161 count as success.
     */
    @Override
    public void onLocationChanged(Object... params) {
        locationClient.stop();
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) params[0];
        String error_code = map.get("error code");
        if (error_code.equals(String.valueOf(61)) || error_code.equals(String.valueOf(161))) {
            // The address is stored even while sharing is off, so turning the toggle back on shows
            // it without another request.
            address = map.get("addr");
            if (locationToggle != null && locationToggle.isSelected()) {
                locationText.setText(address);
            }
        } else {
            if (locationText != null) {
                // On failure only the label changes; any address resolved earlier is kept.
                locationText.setText(MyApplication.getResString(R.string.text_live_lbs_fail));
            }
        }

    }

    /**
     * Shows the description length as "n / 60" after each change, so 12 characters show as "12 /
     * 60", and confirms the description on the listed keys the same way as the ok button.
     */
    class ContentWatcher implements TextWatcher, OnKeyListener {

        private TextView count;

        public ContentWatcher(TextView count) {
            super();
            this.count = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            this.count.setText(s.toString().length() + " / 60");

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isClicked = false;
            // Key code 84 and Enter are consumed on both down and up, so the edit field does not
            // also handle them; the dialog closes and the text is copied only on the up action, so
            // this happens once per press.
            if (keyCode == 84 || keyCode == KeyEvent.KEYCODE_ENTER) {
                isClicked = true;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    contentDialog.dismiss();
                    contentText.setText(contentEdit.getText().toString());
                }
            }
            return isClicked;
        }

    }

}

/*
 * Shows the pre-broadcast screen for a course room and walks the host from room info to a
 * permission check and into the live room. The static createCourseRoom asks the server to create
 * the room. It then opens this screen when the room is not live yet, or goes straight to
 * CourseHomeActivity when it already is. onCreate reads the serialized response from the intent
 * and fills in the room's name, time and creator. The ready, permission and progress panels are
 * switched by click handlers. refreshPermissionStatus keeps cameraGranted and audioGranted in step
 * with the system, and the enter button it reveals calls updateCourse, which opens
 * CourseHomeActivity with roomId.
 */
package cn.galvivo.modules.course_room.ui.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.course_room.model.post.CourseUpdateData;
import cn.galvivo.modules.course_room.model.response.CourseCreateRoomResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.DialogUtils;

import app.course.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

import app.richtext.RichTextHelper;

public class CourseReadyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key under which showActivity stores the room response and onCreate reads it back, so
     * both sides must use this same key.
     */
    public static String EXTRA_RESPONSE = "response";
    /**
     * 返回按钮
     */
    public ImageView backButton;
    /**
     * 房间名
     */
    public TextView roomNameText;
    /**
     * 开播时间
     */
    public TextView roomTimeText;
    /**
     * 主播名字
     */
    public TextView roomCreatorText;
    /**
     * 准备按钮
     */
    public TextView showReadyButton;
    /**
     * 进度面板
     */
    public RelativeLayout progressLayout;
    /**
     * 检查按钮
     */
    public TextView checkPermissionButton;
    /**
     * 准备就绪面板
     */
    public RelativeLayout readyPanel;
    /**
     * 摄像头状态
     */
    public TextView cameraStatusText;
    /**
     * 打开摄像头按钮
     */
    public TextView cameraPermissionButton;
    /**
     * 麦克风状态
     */
    public TextView audioStatusText;
    /**
     * 打开麦克风按钮
     */
    public TextView audioPermissionButton;
    /**
     * 刷新权限状态按钮
     */
    public TextView refreshPermissionButton;
    /**
     * 权限面板列表
     */
    public LinearLayout permissionPanel;
    /**
     * 进入房间按钮
     */
    public TextView enterRoomButton;

    /**
     * 请求权限码
     */
    public int permissionRequestCode = 100;
    /**
     * Written only by refreshPermissionStatus from a live system check, and read there to choose
     * between the enter button and the refresh button.
     */
    public boolean audioGranted;
    public boolean cameraGranted;
    /**
     * Copied from the response in onCreate; updateCourse uses it both in the request path and as
     * the room to open afterwards.
     */
    public String roomId;


    /**
     * Static so it can be called from any screen; the callback picks the next screen from the
     * server's living flag, and any living value other than 0 or 1 leaves the user where they are.
     */
    public static void createCourseRoom(final Context context, int courseId) {
        ApiClient.getInstance().getApiService()
                .createCourseRoom(courseId)
                .enqueue(new Callback<BaseResponse<CourseCreateRoomResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<CourseCreateRoomResponse>> call, Response<BaseResponse<CourseCreateRoomResponse>> response) {
                        // Retrofit returns a null body for non-2xx HTTP replies as well as empty
                        // ones, so this one check covers both cases.
                        BaseResponse<CourseCreateRoomResponse> result = response.body();
                        if (result == null) {
                            LogUtil.log("createCourseRoom error : response is null");
                            return;
                        }
                        LogUtil.debug("createCourseRoom", result.toString());
                        // state is the server's own status inside the body, separate from the HTTP
                        // code; any value other than 200 only shows the server's message.
                        if (result.state != 200) {
                            ToastUtils2.show(result.msg);
                            return;
                        }
                        CourseCreateRoomResponse data = result.data;
                        // A 200 reply with no data ends here without navigation.
                        if (data == null) {
                            LogUtil.log("createCourseRoom error : data is null");
                            return;
                        }
                        int living = data.living;
                        // Example: living 0 opens this ready screen with the whole response, while
                        // living 1 skips it and passes only room_id to the home screen.
                        if (living == 0) {
                            CourseReadyActivity.showActivity(context, data);
                        } else if (living == 1) {
                            CourseHomeActivity.showActivity(context, data.room_id, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<CourseCreateRoomResponse>> call, Throwable t) {
                    }
                });
    }

    /**
     * The response travels as a Serializable extra, which the cast in onCreate depends on; a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    public static void showActivity(Context context, CourseCreateRoomResponse response) {
        Intent intent = new Intent(context, CourseReadyActivity.class);
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_RESPONSE, response);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_ready);
        CourseCreateRoomResponse response = (CourseCreateRoomResponse) getIntent().getSerializableExtra(EXTRA_RESPONSE);
        // A missing extra returns before initView, so none of the view fields are assigned and no
        // click is ever handled on this screen.
        if (response == null) {
            ToastUtils2.show("数据异常，请退出稍后再试");
            return;
        }
        // initView must come before bindRoomInfo, because bindRoomInfo writes into the text views
        // that initView looks up.
        initView();
        roomId = response.room_id;
        bindRoomInfo(response);
    }

    /**
     * The ready, progress and permission panels are shown one at a time; each show method hides
     * the other two.
     */
    public final void showReadyPanel() {
        readyPanel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        permissionPanel.setVisibility(View.GONE);
    }

    /**
     * Refreshes on entry so that the status rows show the current grants, including any changed in
     * system settings since the last check.
     */
    public final void showPermissionPanel() {
        permissionPanel.setVisibility(View.VISIBLE);
        readyPanel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        refreshPermissionStatus();
    }

    public final void bindRoomInfo(CourseCreateRoomResponse response) {
        roomNameText.setText(response.room_name);
        roomTimeText.setText(response.room_time);
        roomCreatorText.setText(response.room_creator);
    }

    /**
     * Each request carries a single permission and the shared permissionRequestCode, so the result
     * callback re-reads both permissions instead of trusting the one reported.
     */
    public final void requestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[] {permission}, permissionRequestCode);
    }

    /**
     * Checks camera and then audio, setting each status row, button and flag. Enter appears only
     * when both are granted. Example: camera granted and audio denied hides the camera button,
     * shows the audio button, keeps enter hidden and shows refresh.
     */
    public final void refreshPermissionStatus() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            cameraStatusText.setText("权限已开启");
            cameraStatusText.setTextColor(Color.BLACK);
            cameraPermissionButton.setVisibility(View.GONE);
            cameraGranted = true;
        } else {
            cameraStatusText.setText("权限未开启");
            cameraStatusText.setTextColor(Color.RED);
            cameraPermissionButton.setVisibility(View.VISIBLE);
            cameraGranted = false;
        }

        int audioPermission = ContextCompat.checkSelfPermission(this, permission.RECORD_AUDIO);
        if (audioPermission == PackageManager.PERMISSION_GRANTED) {
            audioStatusText.setText("权限已开启");
            audioStatusText.setTextColor(Color.BLACK);
            audioPermissionButton.setVisibility(View.GONE);
            audioGranted = true;
        } else {
            audioStatusText.setText("权限未开启");
            audioStatusText.setTextColor(Color.RED);
            audioPermissionButton.setVisibility(View.VISIBLE);
            audioGranted = false;
        }

        if (cameraGranted && audioGranted) {
            enterRoomButton.setVisibility(View.VISIBLE);
            refreshPermissionButton.setVisibility(View.GONE);
        } else {
            refreshPermissionButton.setVisibility(View.VISIBLE);
            enterRoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current user id as a string, the login value from ServerHandler and the given
     * secret, which onClick passes as empty. The room opens only when ResponseChecker accepts the
     * reply, and a network failure is only logged.
     */
    public final void updateCourse(String secret) {
        CourseUpdateData data = new CourseUpdateData();
        data.id = ""+ServerHandler.getCurrentUserId();
        data.atk = ServerHandler.getCurrentLogin();
        data.token = secret;
        ApiClient.getInstance().getApiService()
                .updateCourse("" + roomId, data)
                .enqueue(new Callback<BaseResponse<String>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                        BaseResponse<String> jsResponse = response.body();
                        if (ResponseChecker.check(jsResponse, "updateCourse")) {
                            CourseHomeActivity.showActivity(CourseReadyActivity.this, roomId, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                        LogUtil.error(CourseReadyActivity.class.getSimpleName(), t.toString());
                    }
                });
    }

    /**
     * Binds every view and registers this activity as the click listener for each one except the
     * three panels, which get no listener.
     */
    public final void initView() {
        backButton = (ImageView) findViewById(R.id.activity_course_ready_back);
        backButton.setOnClickListener(this);
        roomNameText = (TextView) findViewById(R.id.activity_course_ready_room_name);
        roomNameText.setOnClickListener(this);
        roomTimeText = (TextView) findViewById(R.id.activity_course_ready_room_time);
        roomTimeText.setOnClickListener(this);
        roomCreatorText = (TextView) findViewById(R.id.activity_course_ready_room_creator);
        roomCreatorText.setOnClickListener(this);
        showReadyButton = (TextView) findViewById(R.id.activity_course_ready_ready_button);
        showReadyButton.setOnClickListener(this);
        progressLayout = (RelativeLayout) findViewById(R.id.activity_course_ready_progress_panel);
        checkPermissionButton = (TextView) findViewById(R.id.activity_course_ready_download_start_video_button);
        checkPermissionButton.setOnClickListener(this);
        readyPanel = (RelativeLayout) findViewById(R.id.activity_course_ready_ready_panel);
        cameraStatusText = (TextView) findViewById(R.id.activity_course_ready_camera_status_text);
        cameraStatusText.setOnClickListener(this);
        cameraPermissionButton = (TextView) findViewById(R.id.activity_course_ready_camera_button);
        cameraPermissionButton.setOnClickListener(this);
        audioStatusText = (TextView) findViewById(R.id.activity_course_ready_audio_status_text);
        audioStatusText.setOnClickListener(this);
        audioPermissionButton = (TextView) findViewById(R.id.activity_course_ready_audio_button);
        audioPermissionButton.setOnClickListener(this);
        refreshPermissionButton = (TextView) findViewById(R.id.activity_course_ready_refresh_button);
        refreshPermissionButton.setOnClickListener(this);
        permissionPanel = (LinearLayout) findViewById(R.id.activity_course_ready_permission_panel);
        enterRoomButton = (TextView) findViewById(R.id.activity_course_ready_enter_button);
        enterRoomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RichTextHelper.disableViewForDuration(v, 1000L);
        switch (v.getId()) {
            // These ids get a listener in initView but deliberately do nothing, so taps on the
            // info and status texts are swallowed.
            case R.id.activity_course_ready_room_name:
                break;
            case R.id.activity_course_ready_room_time:
                break;
            case R.id.activity_course_ready_room_creator:
                break;
            case R.id.activity_course_ready_download_start_video_button:
                showPermissionPanel();
                break;
            case R.id.activity_course_ready_camera_status_text:
                break;
            case R.id.activity_course_ready_camera_button:
                requestPermission(permission.CAMERA);
                break;
            case R.id.activity_course_ready_audio_status_text:
                break;
            case R.id.activity_course_ready_audio_button:
                requestPermission(permission.RECORD_AUDIO);
                break;
            case R.id.activity_course_ready_refresh_button:
                refreshPermissionStatus();
                break;
            case R.id.activity_course_ready_enter_button:
                // Reachable only after refreshPermissionStatus has seen both permissions granted,
                // since that is the only place that makes this button visible.
                updateCourse("");
                break;
            case R.id.activity_course_ready_back:
                finish();
                break;
            case R.id.activity_course_ready_ready_button:
                showReadyPanel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Android can deliver empty arrays when the request is interrupted; there is nothing to
        // read in that case, so the state is left as it is.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        if (requestCode != permissionRequestCode) {
            return;
        }

        // After a denial, a false rationale means the system will not ask again, so the user is
        // offered the settings screen instead; only index 0 is checked, because each request
        // carries one permission.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                DialogUtils.showGoSettingDialog(this, "当前所需权限需要手动开启，是否前往设置？");
            }
        }

        // Always re-reads both permissions, so the buttons match the system whatever the user
        // chose.
        refreshPermissionStatus();
    }
}

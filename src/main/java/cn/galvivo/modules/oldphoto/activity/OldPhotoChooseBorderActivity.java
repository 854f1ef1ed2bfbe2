/*
 * Lets the user confirm or adjust four corner points of a chosen photo before it is repaired. On
 * create it reads the photo path and real size and shows a progress state, then a background
 * thread uploads the photo and sends a detection request, posting every result back through the UI
 * handler. Returned points are in real image pixels and are divided by mZoomRatio, which a
 * pre-draw pass measures from the displayed image, so they can be placed on the pick view. On
 * "next" the edited points are multiplied back to real pixels and passed with task_id to the
 * repair screen. Failures and loss of network switch to the fail view, whose retry button restarts
 * the progress and the upload.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionReqBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionResBean;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.DealFailView;
import cn.galvivo.ui.view.TextHintProgressView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.wheelview.FourPointPickView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import analytics2.StatUtil;
import api.ApiClient;
import app.util2.ImageLoader;
import retrofit2.Call;
import retrofit2.Response;
import app.splitbody.SplitBodyUploadUtil;

/**
 * 选择照片边界点
 */
public class OldPhotoChooseBorderActivity extends BaseActivity implements View.OnClickListener {
    public TopBar topbar;
    public TextView titleText;
    public ImageView photoView;
    public FourPointPickView pickView;
    public TextView nextButton;
    public RelativeLayout pickLayout;
    public TextHintProgressView progressView;
    public DealFailView failView;
    /**
     * Drives the progress bar; it is replaced on each startProgressAnimation and cancelled on
     * success, on failure or when the network is lost.
     */
    public ValueAnimator progressAnimator;

    public String photoPath;
    /**
     * Default used until readIntentExtras overwrites it with the intent extra, which falls back to
     * the same sourceType.
     */
    public int openType = OldPhotoDialogs.sourceType;
    public String place;
    //图片实际尺寸
    public int[] mPhotoRealSize;
    //图片在屏幕上显示的尺寸
    public int[] mPhotoShowSize;
    //上传返回的四个点(图片的实际坐标点）
    public List<PointF> points;
    /**
     * Corner points in displayed-view coordinates, laid out as x0,y0,x1,y1 and so on; eight floats
     * hold four points.
     */
    public float[] temPoints;
    /**
     * Real pixels per displayed pixel, set in the pre-draw pass; for example, a photo 4000 px wide
     * shown 1000 px wide gives 4.0.
     */
    public float mZoomRatio;
    /**
     * Storage value reported by the upload callback and copied into the detection request.
     */
    public String storage;
    /**
     * Task id from the detection response, handed on to the repair screen.
     */
    public String task_id;

    /**
     * The extra keys written here must match the ones readIntentExtras reads.
     */
    public static void showActivity(Activity context, String path, int openType,String place) {
        Intent intent = new Intent(context, OldPhotoChooseBorderActivity.class);
        intent.putExtra("photo_path", path);
        intent.putExtra(OldPhotoDialogs.openTypeKey, openType);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_choose_border);

        // Must run before initView, because the back button label needs openType and the pre-draw
        // pass needs mPhotoRealSize.
        readIntentExtras();//获取页面入参
        initView();//初始化页面控件

        registerNetworkListener();

        // The upload starts last, after initView has shown the progress state; its results reach
        // the views only through the UI handler.
        startUpload();//上传图片到云，并调用AI接口
    }

    public final void readIntentExtras() {
        photoPath = getIntent().getStringExtra("photo_path");
        openType = getIntent().getIntExtra(OldPhotoDialogs.openTypeKey, OldPhotoDialogs.sourceType);
        place = getIntent().getStringExtra("place");
        // Index 0 holds the real width in pixels and index 1 the real height.
        mPhotoRealSize = ImageUtil.INS.computePhotoWidthAndHeight(photoPath);
        // A width or height of 1 or less is treated as an unreadable path, so the user is told and
        // the screen is finished.
        if (mPhotoRealSize[0] <= 1 || mPhotoRealSize[1] <= 1) {
            ToastUtils2.showShortToast("照片路径异常请重新选择");
            this.finish();
        }
    }

    public final void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.getLeftBtn().setOnClickListener(this);
        // The back label depends on whether the photo came from the camera source type.
        topbar.getLeftBtn().setText(openType == OldPhotoDialogs.sourceType ? "返回拍摄" : "返回相册");
        titleText = findViewById(R.id.title_text);

        photoView = findViewById(R.id.show_photo);
        ImageLoader.loadLocalFile(OldPhotoChooseBorderActivity.this, photoPath, 0, photoView);
        // Waits until the image view is laid out, so its width and height are non-zero, then fits
        // the photo's aspect ratio inside it.
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int photoWidth = photoView.getWidth();
                int photoHeight = photoView.getHeight();
                float imageRatio = photoWidth * 1.0f / photoHeight;
                float photoRatio = mPhotoRealSize[0] * 1.0f / mPhotoRealSize[1];
                if (mPhotoShowSize == null) {
                    mPhotoShowSize = new int[2];
                }
                //展示图片以高度为base拉伸到满屏幕
                if (imageRatio > photoRatio) {
                    mPhotoShowSize[1] = photoHeight;
                    mPhotoShowSize[0] = (int) (photoHeight * photoRatio);
                } else {//展示图片以宽度为base进行拉伸到满宽度
                    mPhotoShowSize[0] = photoWidth;
                    mPhotoShowSize[1] = (int) (photoWidth / photoRatio);
                }
                // Only the widths are used; both sizes keep the photo's aspect ratio, so the
                // height ratio matches apart from integer truncation.
                mZoomRatio = mPhotoRealSize[0] * 1.0f / mPhotoShowSize[0];
                LogUtil.log("OldPhotoChooseBorderAct--", "imageRatio = " + imageRatio);
                LogUtil.log("OldPhotoChooseBorderAct--", "photoRatio = " + photoRatio);
                LogUtil.log("OldPhotoChooseBorderAct--", "mPhotoRealSize = " + mPhotoRealSize[0] + " " + mPhotoRealSize[1]);
                LogUtil.log("OldPhotoChooseBorderAct--", "mPhotoShowSize = " + mPhotoShowSize[0] + " " + mPhotoShowSize[1]);
                LogUtil.log("OldPhotoChooseBorderAct--", "mZoomRatio = " + mZoomRatio);
                // The pick view is sized to the shown image so that its coordinates are the
                // image's display pixels.
                FrameLayout.LayoutParams pickParams = (FrameLayout.LayoutParams) pickView.getLayoutParams();
                pickParams.width = mPhotoShowSize[0];
                pickParams.height = mPhotoShowSize[1];
                pickView.setLayoutParams(pickParams);
                // The listener is removed after the first pass so the sizes are computed once;
                // returning true lets the frame draw.
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // The pre-draw callback runs on a later frame, so pickView is assigned by the time it is
        // used there.
        pickView = findViewById(R.id.pick_view);
        // Each point change in the pick view reports one analytics event.
        pickView.setListener(() -> reportPickChanged());
        nextButton = findViewById(R.id.next_text);
        nextButton.setOnClickListener(this);
        pickLayout = findViewById(R.id.choose_border_layout);
        progressView = findViewById(R.id.progress_view);
        failView = findViewById(R.id.fail_view);
        failView.setFailContentText("解析失败");
        failView.setFailBtnText("点击重试");
        // The retry button sits inside the fail view, so it is looked up there and handled in
        // onClick.
        failView.findViewById(R.id.btn_comic_fail_retry).setOnClickListener(this);

        // The screen opens in the processing state; the pick UI stays hidden until detection
        // succeeds.
        startProcessing();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarLeftBtn: {
                finish();
                StatUtil.onEvent(61022013);
                break;
            }
            case R.id.next_text: {
                // Converts the edited display points back to real pixels before handing them to
                // the repair screen.
                PhotoDetectionResBean detectionResult = buildDetectionResult();
                OldPhotoRepairActivity.showActivity(OldPhotoChooseBorderActivity.this, photoPath, detectionResult, place);
                StatUtil.onEvent(61022019);
                break;
            }
            case R.id.btn_comic_fail_retry: {
                //重试，调用接口
                startProcessing();
                // Retry resets the UI to the progress state and starts a new upload thread, whose
                // response overwrites points, task_id and temPoints.
                startUpload();
                StatUtil.onEvent(61022050);
                break;
            }
        }
        // Click tracking runs for every click, including ids the switch does not match.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setStatusBar() {
        //黑色背景，白字体
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);
        // The top spacer view is set to the status bar height so the content sits below the status
        // bar.
        int dpToPx = StatusBarUtil.getStatusBarHeight(this);
        View topView = findViewById(R.id.view_top);
        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        layoutParams.height = dpToPx;
        topView.setLayoutParams(layoutParams);
    }

    /**
     * Shows only the fail view and stops the progress animation; the toast appears only when the
     * message is non-empty.
     */
    public final void showErrorMessage(String message) {
        StatUtil.onEvent(61022014);
        titleText.setVisibility(View.INVISIBLE);
        pickView.setVisibility(View.INVISIBLE);
        pickLayout.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (ValidationUtils.isStringNotEmpty(message)) {
            ToastUtils2.showShortToast(message);
        }
    }


    public final void startProcessing() {
        titleText.setVisibility(View.INVISIBLE);
        pickView.setVisibility(View.INVISIBLE);
        pickLayout.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        HashMap<String, String> attrs = new HashMap<>();
        // The source attribute is "1" for the default source type and "2" for any other.
        attrs.put("source", openType == OldPhotoDialogs.defaultSourceType ? "1" : "2");
        StatUtil.onEvent(61022012, attrs);
        //进度条
        startProgressAnimation();
    }

    public final ValueAnimator createProgressAnimator() {
        // Counts from 0 to 98 over 15 seconds, slowing near the end, so the bar never reaches 100
        // by itself; finishProgress sets 100 once detection succeeds.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 98);
        progressAnimator.setDuration(15000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        return progressAnimator;
    }

    public final void startProgressAnimation() {
        progressAnimator = createProgressAnimator();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                progressView.setProgerss(animatedValue);
            }
        });
        progressAnimator.start();
    }

    /**
     * 上传照片到云，并且调用AI接口
     */
    public final void startUpload() {
        // The upload and the request block, so they run on a new thread; each retry starts another
        // one.
        Thread thread = new Thread(() -> uploadAndDetect());
        thread.start();
    }

    /**
     * 上传照片到云，并且调用AI接口
     *
     */
    private void uploadAndDetect() {
        // Runs off the UI thread, so every view change goes through the UI handler.
        List<UploadFile> files = new LinkedList<>();
        UploadFile uploadFile = SplitBodyUploadUtil.createUploadFile(photoPath);
        if (uploadFile == null) {
            LogUtil.log("OldPhotoChooseBorderAct--", "uploadFile null");
            MyApplication.getUiHandler().post(() -> showUploadFileNullError());
            return;
        }
        files.add(uploadFile);
        // A false return is treated as an upload failure; onResult stores the storage value that
        // the request below uses.
        boolean uploadToCloud = SplitBodyUploadUtil.uploadToCloud(files, "old_photo",new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int process) {
            }

            @Override
            public void onResult(boolean b, UploadFile uploadFile) {
                storage = uploadFile.storage;
            }

            @Override
            public void onFail(String error) {

            }
        });
        if (!uploadToCloud) {
            LogUtil.log("uploadFile error");
            MyApplication.getUiHandler().post(() -> showUploadFileError());
            return;
        }
        //图片上传后，调用AI接口
        int sourceType = openType == OldPhotoDialogs.defaultSourceType ? 1 : 2;
        PhotoDetectionReqBean detectionReqBean = new PhotoDetectionReqBean(uploadFile.path, uploadFile.md5, sourceType);
        detectionReqBean.storage = storage;
        LogUtil.log("OldPhotoChooseBorderAct--", "path = " + uploadFile.path);
        LogUtil.log("OldPhotoChooseBorderAct--", "md5 = " + uploadFile.md5);
        Call<BaseResponse<PhotoDetectionResBean>> api = ApiClient.getInstance().getApiService().detectPhoto(detectionReqBean);
        try {
            // execute() is Retrofit's synchronous call; it blocks this thread until a response
            // arrives or an IOException is thrown.
            Response<BaseResponse<PhotoDetectionResBean>> photoDetectionRes = api.execute();
            // A response with data but no points is shown as an error using the server's message.
            if (photoDetectionRes != null && photoDetectionRes.body() != null && (photoDetectionRes.body()).data != null) {
                //存坐标信息
                task_id = photoDetectionRes.body().data.task_id;
                points = photoDetectionRes.body().data.points;
                if (points == null) {
                    MyApplication.getUiHandler().post(() -> showResponseMessage(photoDetectionRes));
                } else {
                    // The array is reused across retries.
                    if (temPoints == null) {
                        temPoints = new float[8];
                    }
                    // 坐标转换,http接口返回的坐标是按实Image际的像素传递的
                    int index = 0;
                    // Each non-null point fills the next two slots and null entries are skipped;
                    // for example, real (3000, 4000) at zoom 2.5 becomes (1200, 1600).
                    for (PointF pointI : points) {
                        if( null != pointI ){
                            temPoints[index++] = pointI.x / mZoomRatio;
                            temPoints[index++] = pointI.y / mZoomRatio;
                            LogUtil.log("OldPhotoChooseBorderAct--", "pointI.x = " + pointI.x);
                            LogUtil.log("OldPhotoChooseBorderAct--", "pointI.y = " + pointI.y);
                        }
                    }
                    // Progress is set to 100 first and the pick view appears 500 ms later, so the
                    // full bar can be seen.
                    MyApplication.getUiHandler().post(() -> finishProgress());
                    MyApplication.getUiHandler().postDelayed(() -> showPickViewDelayed(), 500);
                }
            } else {
                // Covers a null response, body or data; showRequestFailure uses the body's message
                // when there is one.
                MyApplication.getUiHandler().post(() -> showRequestFailure(photoDetectionRes));
            }

        } catch (IOException e) {//请求异常
            LogUtil.logException(e);
            // Network and read failures of the request end up here.
            MyApplication.getUiHandler().post(() -> showRequestException());
        }
    }

    private void showUploadFileNullError() {
        showErrorMessage("uploadFile null");
    }

    private void showUploadFileError() {
        showErrorMessage("uploadFile error");
    }

    private void finishProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressView.setProgerss(100);
    }

    private void showPickViewDelayed() {
        showPickLayout();
        // Runs on the UI thread after the delay, once the loop in uploadAndDetect has filled
        // temPoints.
        pickView.showPoints(temPoints);
    }

    public final void showPickLayout() {
        titleText.setVisibility(View.VISIBLE);
        pickView.setVisibility(View.VISIBLE);
        pickLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        StatUtil.onEvent(61022016);
    }

    /**
     * Reached only when body and data were non-null, so body() is not null here.
     */
    private void showResponseMessage(Response<BaseResponse<PhotoDetectionResBean>> photoDetectionRes) {
        showErrorMessage(photoDetectionRes.body().msg);
    }

    private void showRequestFailure(Response<BaseResponse<PhotoDetectionResBean>> photoDetectionRes) {
        if (photoDetectionRes != null && photoDetectionRes.body() != null) {
            showErrorMessage(photoDetectionRes.body().msg);
        } else {
            showErrorMessage("请求失败");
        }
    }

    private void showRequestException() {
        showErrorMessage("请求异常");
    }

    /**
     * 构建云端AI接口返回的坐标
     */
    public final PhotoDetectionResBean buildDetectionResult() {
        // Takes the current display-space points from the pick view; each is scaled back by
        // mZoomRatio, so 400 at zoom 2.5 gives 1000.
        temPoints = pickView.getPoints();
        // Walks the server's point list and writes into those same PointF objects, which are then
        // returned as the result; a null entry gets a new PointF for its corner.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == null) points.set(i, new PointF());
            points.get(i).x = temPoints[2 * i] * mZoomRatio;
            points.get(i).y = temPoints[2 * i + 1] * mZoomRatio;
            LogUtil.log("OldPhotoChooseBorderAct--", "point " + i + " x = " + points.get(i).x + " y = " + points.get(i).y);
        }
        // The result carries only task_id and the rewritten points.
        PhotoDetectionResBean detectionRes = new PhotoDetectionResBean();
        detectionRes.task_id = task_id;
        detectionRes.points = points;
        return detectionRes;
    }

    /**
     * 如果在检测过程中发生中断，取消检测并提示用户网络发生异常。
     */
    public final void registerNetworkListener() {
        // Registered once, from onCreate, on the broadcast returned by getNetworkBroadcast.
        getNetworkBroadcast().addListener(new NetworkBroadcast.NetworkListener() {
            @Override
            public void onNetChange(String status) {
                // Reacts only to the "not_connected" status and only once an animator exists. The upload
                // thread is not stopped; only the UI switches to the failure state.
                if (status.equals("not_connected") && progressAnimator != null) {
                    progressAnimator.cancel();
                    showErrorMessage("网络连接失败");
                }
            }
        });
    }

    //统计字段
    public static void reportPickChanged() {
        // Static and touches no instance state; the pick view listener calls it.
        StatUtil.onEvent(61022018);
    }
}

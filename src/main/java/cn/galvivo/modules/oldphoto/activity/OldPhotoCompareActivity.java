/*
 * Shows an old-photo repair task as a before/after comparison and saves the repaired images to the
 * device gallery. On create, a single-thread executor fetches the task detail and downloads the
 * input, output and per-face images. It then builds a list whose first entry is the whole photo
 * and whose later entries are faces, and posts the UI refresh back to the main thread. The
 * horizontal list picks which pair the contrast view shows, and each item's rotation is kept in
 * rotationMap, keyed by its after-image path. Saving either checks payment first or starts
 * directly, runs on the same executor, and reports through saveFailed and a runnable posted to the
 * main thread. Open type decides whether a save leads to the repaired-album screen or whether the
 * top bar opens a sheet with save and delete.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FixPayBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.ImageContrastView;
import cn.galvivo.modules.main.ui.dialog.OldPhotoFixedDialog;
import cn.galvivo.modules.main.ui.dialog.VipOldPhotoFixedDialog;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.FixedPhotoAlbumActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

/**
 * Activity that also acts as the click listener for both top-bar buttons. taskDetail, compareItems
 * and rotationMap are filled on the executor and read on the main thread once refreshUi has been
 * posted.
 */
public class OldPhotoCompareActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_PHOTO_LIST = 100;
    /**
     * openType value for the repair flow: after a successful save, the rotation is submitted to
     * the server and the repaired-album screen opens. TYPE_DETAIL instead shows a bottom sheet
     * from the right top-bar button and may return RESULT_OK.
     */
    public static final int TYPE_REPAIR = 0;
    public static final int TYPE_DETAIL = 1;
    public RecyclerView compareList;
    public CompareItemAdapter compareAdapter;
    public ImageContrastView contrastView;
    public BitmapDrawable beforeDrawable, afterDrawable;
    /**
     * Degrees per after-image path, as read from contrastView.getCurDegree(). loadDetail seeds the
     * main output path with 0, so the unboxing reads in the save methods and in onClick find an
     * entry even if the user never rotated. For the main item the key is output_photo_path,
     * because buildCompareItems uses it as that item's afterPath.
     */
    public Map<String, Integer> rotationMap;
    public BottomSheetDialog optionsSheet;
    public List<CompareItem> compareItems;
    public PhotoTaskDetailResBean taskDetail;
    public CustomProgressDialog progressDialog;
    /**
     * currentDegree is the main photo's degree, captured when the right top-bar button is clicked
     * and passed on to FixedPhotoAlbumActivity. rotate comes from the intent and is 0 when absent;
     * the adapter turns the main thumbnail by rotate*90 degrees, and showCompareImages hands it to
     * contrastView.rotateTo. openType holds TYPE_REPAIR or TYPE_DETAIL and defaults to
     * TYPE_REPAIR.
     */
    public int currentDegree, rotate, openType;
    public TopBar topBar;
    /**
     * Set only after a successful save; it lets onBackClick finish without the confirmation
     * dialog.
     */
    public boolean saved = false;
    public String taskId;
    public CommonDialog commonDialog;
    public FixPayBean fixPayBean;
    public View payView;
    public String place;
    /**
     * Single-thread executor, so loading, saving, rotation submission and deletion run one at a
     * time in the order queued. loadWithProgress creates it, startSaveTask recreates it if shut
     * down, and onDestroy shuts it down. rotateTask and submitDeleteTask drop their work when it
     * is absent or shut down.
     */
    public ExecutorService executor;
    /**
     * Written on the executor by the save methods and read in the runnable that saveImage posts to
     * the main thread, so it is shared across two threads.
     */
    private volatile boolean saveFailed;

    /**
     * Starts the screen without a rotate extra, so rotate reads as 0 and no thumbnail or contrast
     * rotation is applied.
     */
    public static void showActivity(Activity activity, String taskId, int openType, String place) {
        Intent intent = new Intent(activity, OldPhotoCompareActivity.class);
        intent.putExtra("task_id", taskId);
        intent.putExtra("open_type", openType);
        intent.putExtra("place", place);
        activity.startActivity(intent);
    }

    /**
     * Starts the screen for a result without a place extra, so place is null. The caller gets
     * RESULT_OK after a successful delete, or after a successful save in TYPE_DETAIL that went
     * through the paid branch of requestPayInfo.
     */
    public static void showActivityForResult(Activity activity, String taskId, int rotate,
                                             int opentype, int requestCode) {
        Intent intent = new Intent(activity, OldPhotoCompareActivity.class);
        intent.putExtra("task_id", taskId);
        intent.putExtra("rotate", rotate);
        intent.putExtra("open_type", opentype);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must run before initView, which reads openType to style the right button. Missing int extras
     * default to 0, so a missing open_type means TYPE_REPAIR.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getStringExtra("task_id");
            rotate = intent.getIntExtra("rotate", 0);
            openType = intent.getIntExtra("open_type", 0);
            place = intent.getStringExtra("place");
        }
    }

    /**
     * Blocking Retrofit execute, so this must run off the main thread; loadTaskData calls it on
     * the executor. On an IOException, or a response without a body or data, taskDetail keeps its
     * previous value; on first load that value is null, which makes loadTaskData show the failure
     * toast. On success it replaces rotationMap with a new map holding only the main output path
     * at 0 degrees.
     */
    public final void loadDetail() {
        Call<BaseResponse<PhotoTaskDetailResBean>> call = ApiClient.getInstance().getApiService()
                .getPhotoTaskDetail(taskId);
        try {
            Response<BaseResponse<PhotoTaskDetailResBean>> apiResponse = call.execute();
            if (apiResponse != null && apiResponse.body() != null
                    && apiResponse.body().data != null) {
                taskDetail = apiResponse.body().data;
                rotationMap = new HashMap<>();
                rotationMap.put(taskDetail.output_photo_path, 0);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Decodes the selected item's before and after images from their local paths and hands them to
     * contrastView. If nothing is selected or either file is missing, for example after a failed
     * download in preloadImages, it shows an error toast and leaves the view unchanged. It needs
     * taskDetail set, since it reads the AI tip icon URL.
     */
    public final void showCompareImages() {
        CompareItem data = compareAdapter.getSelectedItem();
        if (data == null
                || !new File(FilePathUtil.resolvePath(data.beforePath)).exists()
                || !new File(FilePathUtil.resolvePath(data.afterPath)).exists()) {
            ToastUtils2.showShortToast("图片异常");
            return;
        }

        String path = data.beforePath;
        path = FilePathUtil.resolvePath(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the bounds into outWidth and outHeight, so the sample size can
        // be chosen without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSample = ImageUtil.INS.getSampleSize(options.outWidth, options.outHeight,
                contrastView.getWidth(), contrastView.getHeight(), 0);
        // Doubles the helper's sample size, and RGB_565 uses 2 bytes per pixel instead of 4. If
        // getSampleSize returns 2, inSampleSize becomes 4 and a 4000x3000 file decodes at about
        // 1000x750.
        options.inSampleSize = inSample << 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // The after image uses ImageUtil's decode helper with the view's current width and height
        // instead of the manual two-pass decode above.
        Bitmap afterBitmap = ImageUtil.INS.decodeFile(FilePathUtil.resolvePath(data.afterPath),
                contrastView.getWidth(), contrastView.getHeight(), true);

        beforeDrawable = new BitmapDrawable(getResources(), bitmap);
        afterDrawable = new BitmapDrawable(getResources(), afterBitmap);

        LogUtil.d("OldPhotoCompareAct--", "data.beforePath = " + data.beforePath + " data.afterPath = " + data.afterPath);
        LogUtil.d("OldPhotoCompareAct--", "mLeftBitmapDrawalbe width = " + beforeDrawable.getIntrinsicWidth() + " height = " + beforeDrawable.getIntrinsicHeight());
        LogUtil.d("OldPhotoCompareAct--", "mRightBitmapDrawable width = " + afterDrawable.getIntrinsicWidth() + " height = " + afterDrawable.getIntrinsicHeight());
        contrastView.setImages(beforeDrawable, afterDrawable);
        contrastView.setAiTag(taskDetail.ai_tips.icon_url);
        // Only the main item offers the rotate control and gets the intent's rotate value; face
        // items hide the control.
        if (data.isMain) {
            contrastView.setRotateShowState(true);
            if (rotate > 0) {
                contrastView.rotateTo(rotate);
            }
        } else {
            contrastView.setRotateShowState(false);
        }
    }

    /**
     * Queues submitRotate and does nothing when the executor is missing or shut down. saveImage
     * calls this from the executor thread, so the request runs after the current save task
     * finishes.
     */
    public final void rotateTask(int rotate) {
        LogUtil.d("photo_task", "rotateTask： " + rotate);
        if (executor != null && !executor.isShutdown()) {
            executor.execute(() -> submitRotate(rotate));
        }
    }

    /**
     * Replaces any open progress dialog, shows a save dialog and queues saveImage.
     * canSwitchHistory is true only from the paid branch of requestPayInfo, which is why
     * fixPayBean.pop_info.title can be read here. The other callers pass false and get the dialog
     * without that title.
     */
    public final void startSaveTask(boolean canSwitchHistory) {
        if (progressDialog != null) {
            AppUtil.safeDismiss(progressDialog);
        }
        if (canSwitchHistory) {
            progressDialog = AppUtil.getTranslateProgressDialog(OldPhotoCompareActivity.this,
                    fixPayBean.pop_info.title, getString(R.string.album_new_edit_top_bar_save),
                    null);
        } else {
            progressDialog = AppUtil.getTranslateProgressDialog2(OldPhotoCompareActivity.this,
                    getString(R.string.album_new_edit_top_bar_save), null);
        }
        AppUtil.safeShow(progressDialog);

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            saveImage(canSwitchHistory);
        });
        StatUtil.onEvent(62013001);
    }

    /**
     * 处理旋转记录
     */
    public final void recordRotation(CompareItem selected) {
        // Stores the contrast view's current degree under the given item's afterPath. The
        // item-change listener passes the item being left, before the view is redrawn for the new
        // one; onClick passes the current selection before saving. Example: turning the main photo
        // to 90 degrees and then tapping a face stores rotationMap[output_photo_path] = 90. The
        // map is created lazily because this can run before loadDetail builds it.
        if (rotationMap == null) {
            rotationMap = new HashMap<>();
        }
        if (selected != null){
            rotationMap.put(selected.afterPath, contrastView.getCurDegree());
        }
    }

    /**
     * Save path for versions below Android 10, run on the executor. It downloads the output photo
     * to its local path with downloadFileRetry, then writes it into DCIM/Camera under the same
     * file name. A non-zero recorded degree sends it through decodeImageBySizeAndRotate and
     * saveBitmapToFile; otherwise it is copied with FileUtil. Each face's after image is then
     * downloaded and copied without rotation, and every written path is handed to the media
     * scanner so the gallery lists it.
     */
    public final void saveToAlbum() {
        String directory = getCameraDirectory();
        String savePath = null;
        boolean success = false;
        boolean copySuccess = false;

        // 下载图片到指定路径
        File dest = new File(FilePathUtil.resolvePath(taskDetail.output_photo_path));
        success = DownloadPresenter.downloadFileRetry(taskDetail.output_photo_download_url, dest,
                1);
        // saveFailed starts from the main download result; later steps only OR further failures
        // into it.
        saveFailed = !success;

        List<String> fileList = new LinkedList<>();
        // 旋转拷贝到Camera中
        if (success) {
            savePath = directory + buildFileName(taskDetail.output_photo_path);
            // Unboxes the Integer; the entry exists because loadDetail seeded this key.
            int rotation = rotationMap.get(taskDetail.output_photo_path);
            if (rotation != 0) {
                Bitmap bitmap = ImageUtil.INS.decodeImageBySizeAndRotate(dest.getAbsolutePath(), 0, 0,
                        rotation);
                //保存bitmap到本地
                ImageUtil.INS.saveBitmapToFile(bitmap, savePath, 100);
            } else {
                copySuccess = FileUtil.INS.copyFile(dest.getAbsolutePath(), savePath, true);
                saveFailed |= !copySuccess;
            }
            fileList.add(savePath);
        }
        LogUtil.d("OldPhotoCompareAct--", "savePath = " + savePath + " success " + success + " copySuccess = " + copySuccess);

        // 存储截图到本地
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : taskDetail.face_list) {
            // 下载图片到指定路径
            File destLeft = new File(FilePathUtil.resolvePath(faceBean.after_face_path));
            // Faces are saved in face_list order, without rotation, under their own file names in
            // the same directory.
            success = DownloadPresenter.downloadFileRetry(faceBean.after_face_download_url, destLeft,
                    1);

            // 拷贝到Camera中
            if (success) {
                savePath = directory + buildFileName(faceBean.after_face_path);
                copySuccess = FileUtil.INS.copyFile(destLeft.getAbsolutePath(), savePath, true);
                fileList.add(savePath);
            }
            saveFailed |= !success || !copySuccess;
            LogUtil.d("OldPhotoCompareAct--", "savePath = " + savePath + " success " + success + " copySuccess = " + copySuccess);
        }

        int size = fileList.size();
        // Nothing was written, so there is nothing for the media scanner to index.
        if (size == 0) {
            return;
        }

        // Copies the list into an array because scanFile takes a String[]; size is reused as the
        // write index.
        String[] paths = new String[size];
        size = 0;
        for (String p: fileList) {
            paths[size++] = p;
        }
        MediaScannerConnection.scanFile(this, paths, null, null);
    }

    /**
     * Save path for Android 10 and above, run on the executor. The output photo is always decoded
     * and passed through its recorded rotation, even when that is 0. It is then written by
     * ImageUtil.saveBitmapToCamera29 under its file name without extension, and each bitmap is
     * recycled right after writing. Face images are decoded as they are and written the same way.
     * Unlike saveToAlbum, this path requests no media scan.
     */
    public final void saveToCamera29(){
        String savePath = null;
        boolean success = false;
        boolean copySuccess = false;

        // 下载图片到指定路径
        File dest = new File(FilePathUtil.resolvePath(taskDetail.output_photo_path));
        success = DownloadPresenter.downloadFileRetry(taskDetail.output_photo_download_url, dest, 1);
        if (success) {
            int rotation = rotationMap.get(taskDetail.output_photo_path);
            Bitmap bitmap = ImageUtil.INS.decodeImageBySizeAndRotate(dest.getAbsolutePath(), 0, 0, rotation);
            if (bitmap != null) {
                savePath = buildFileNameNoExt(taskDetail.output_photo_path);
                copySuccess = ImageUtil.INS.saveBitmapToCamera29(this, bitmap, savePath);
                bitmap.recycle();
            }
        }
        LogUtil.d("OldPhotoCompareAct--", "saveName = " + savePath + " success " + success + " copySuccess = " + copySuccess);
        // A failed download or decode leaves copySuccess false, which marks the whole save failed
        // before any face is tried.
        saveFailed = !success || !copySuccess;

        // 存储截图到本地
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : taskDetail.face_list) {
            // 下载图片到指定路径
            File destLeft = new File(FilePathUtil.resolvePath(faceBean.after_face_path));
            success = DownloadPresenter.downloadFileRetry(faceBean.after_face_download_url, destLeft, 1);
            // Reset for each face, so a failed download or a null decode counts as a failure
            // instead of inheriting the previous face's result.
            copySuccess = false;

            // 拷贝到Camera中
            if (success) {
                Bitmap desLeftBitmap;
                desLeftBitmap = BitmapFactory.decodeFile(destLeft.getAbsolutePath());
                if (desLeftBitmap != null) {
                    savePath = buildFileNameNoExt(faceBean.after_face_path);
                    copySuccess = ImageUtil.INS.saveBitmapToCamera29(this, desLeftBitmap, savePath);
                    desLeftBitmap.recycle();
                }
            }
            LogUtil.d("OldPhotoCompareAct--", "saveName = " + savePath + " success " + success + " copySuccess = " + copySuccess);
            saveFailed |= !success || !copySuccess;
        }
    }

    /**
     * Runs on the executor. It chooses the storage path by API level (Q is Android 10), queues the
     * rotation to the server in TYPE_REPAIR, and finally posts the outcome to the main thread.
     */
    private void saveImage(boolean canSwitchHistory) {
        saveFailed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            saveToCamera29();
        } else {
            saveToAlbum();
        }

        // 提交旋转任务
        if (openType == TYPE_REPAIR) {
            if (contrastView.getCurDegree() != 0) {
                // Integer division turns degrees into quarter turns: 270 gives 3 and 180 gives 2;
                // a value that is not a multiple of 90 is truncated.
                int times = contrastView.getCurDegree() / 90;
                rotateTask(times);
            }
        }
        // Runs on the main thread. On failure it returns before setting saved, so back still asks
        // for confirmation. On success, TYPE_REPAIR opens FixedPhotoAlbumActivity with the degree
        // captured at click time, and TYPE_DETAIL sets RESULT_OK only for the paid save path.
        MyApplication.getUiHandler().post(() -> {
            AppUtil.safeDismiss(progressDialog);
            if (saveFailed) {
                ToastUtils2.showShortToast("保存失败");
                return;
            }
            ToastUtils2.showShortToast("保存成功");
            saved = true;

            if (openType == TYPE_REPAIR) {
                FixedPhotoAlbumActivity.showActivity(this, taskDetail, taskId, "", "", currentDegree, false, place, "", "", "", "", "");
            }
            if (openType == TYPE_DETAIL && canSwitchHistory) {
                setResult(RESULT_OK);
            }
        });
    }

    /**
     * Built once and reused on later clicks; its three buttons map to the save, delete and cancel
     * handlers.
     */
    public final void showOperationSheet() {
        if (optionsSheet == null) {
            optionsSheet = new BottomSheetDialog(this);
            optionsSheet.setContentView(R.layout.album_old_photo_tile_bottom_dialog);

            Window sheetWindow = optionsSheet.getWindow();
            View view = sheetWindow.getDecorView();
            view = view.findViewById(android.R.id.content);
            TextView moveToHistoryTxt = view.findViewById(R.id.tv_move_to_history_btn);
            moveToHistoryTxt.setOnClickListener(this::onPayClick);

            TextView deleteTxt = view.findViewById(R.id.tv_delete_btn);
            deleteTxt.setOnClickListener(this::onDeleteClick);

            TextView cancelTxt = view.findViewById(R.id.tv_cancel_btn);
            cancelTxt.setOnClickListener(this::onCancelClick);
        }
        optionsSheet.show();
    }

    /**
     * Index 0 is always the main pair: input photo before, output photo after, isMain true. Faces
     * follow in face_list order, and updateItems relies on this order when it picks index 1 as the
     * first face.
     */
    public final List<CompareItem> buildCompareItems(PhotoTaskDetailResBean taskResponse) {
        List<CompareItem> mItems = new LinkedList<>();
        mItems.add(new CompareItem(taskResponse.title, taskResponse.input_photo_path, taskResponse.input_photo_url,
                taskResponse.output_photo_path, taskResponse.output_photo_url, true));
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean face : taskResponse.face_list) {
            mItems.add(
                    new CompareItem(face.title, face.before_face_path, face.before_face_url,
                            face.after_face_path, face.after_face_url, false));
        }
        return mItems;
    }

    /**
     * Sets a black status bar with light mode off, and sizes the placeholder view to the status
     * bar height so content starts below it.
     */
    @Override
    public void setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        View barView = findViewById(R.id.view_status_placeholder);
        ViewGroup.LayoutParams params = barView.getLayoutParams();
        params.height = statusBarHeight;
        barView.setLayoutParams(params);
    }

    /**
     * Blocking request, queued onto the executor through submitDeleteTask. Only a body with state
     * 200 sets RESULT_OK and finishes; any other response does nothing visible, and an IOException
     * is only logged.
     */
    private void deleteTask() {
        try {
            Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService()
                    .deleteFixedPhotoTask(new PhotoTaskIdBean(taskId));
            Response<BaseResponse<EmptyResponse>> apiResponse = call.execute();
            if (apiResponse != null && apiResponse.body() != null
                    && apiResponse.body().state == 200) {
                ToastUtils2.showShortToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Asynchronous request; Retrofit delivers these callbacks on the Android main thread, so
     * dialogs can be shown directly. Paid tasks go straight to saving with canSwitchHistory true,
     * while unpaid ones show one of two payment dialogs.
     */
    public final void requestPayInfo() {
        ApiClient.getInstance().getApiService().getFixPay(taskId)
                .enqueue(new Callback<BaseResponse<FixPayBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<FixPayBean>> call,
                                           Response<BaseResponse<FixPayBean>> response) {
                        // Proceeds only on state 200 with data. onFailure only shows a toast, so
                        // a network error shows no dialog and no save happens.
                        if (response.body() != null && response.body().state == 200 && response.body().data != null ) {
                            fixPayBean = response.body().data;
                            if (fixPayBean != null) {
                                LogUtil.d("photo_task",fixPayBean.toString());
                                // Marking taskDetail as paid makes later save clicks skip this
                                // request and lets onResume hide the pay view.
                                if (fixPayBean.pay_status==1) {
                                    //已经支付
                                    taskDetail.pay_status = 1;
                                    startSaveTask(true);

                                } else if (fixPayBean.pop_info.vip_status==0) {
                                    // A vip_status of 0 gets OldPhotoFixedDialog; any other value
                                    // gets the VIP variant.
                                    new OldPhotoFixedDialog(activity,fixPayBean).show();
                                } else {
                                    new VipOldPhotoFixedDialog(activity,fixPayBean).show();
                                }
                            } else {
                                LogUtil.d("photo_task","fixPayBean == null");
                            }
                        } else {
                            LogUtil.d("photo_task", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<FixPayBean>> call, Throwable t) {
                        ToastUtils2.showShortToast("网络异常");
                    }
                });
    }

    /**
     * Deletion waits behind any load or save already queued on the executor.
     */
    public final void submitDeleteTask() {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(() -> {
                deleteTask();
            });
        }
    }

    /**
     * Downloads every image a compare item can show to its resolved local path. The results are
     * ignored, and showCompareImages later checks that the files exist. This runs on the executor
     * before the items are built.
     */
    public final void preloadImages(PhotoTaskDetailResBean taskResponse) {
        File dest;
        dest = new File(FilePathUtil.resolvePath(taskResponse.input_photo_path));
        DownloadPresenter.downloadFileRetry(taskResponse.input_photo_url, dest,
                1);
        dest = new File(FilePathUtil.resolvePath(taskResponse.output_photo_path));
        DownloadPresenter.downloadFileRetry(taskResponse.output_photo_url, dest,
                1);
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : taskResponse.face_list) {
            dest = new File(FilePathUtil.resolvePath(faceBean.before_face_path));
            DownloadPresenter.downloadFileRetry(faceBean.before_face_url, dest,
                    1);
            dest = new File(FilePathUtil.resolvePath(faceBean.after_face_path));
            DownloadPresenter.downloadFileRetry(faceBean.after_face_url, dest,
                    1);
        }
    }

    /**
     * Public DCIM/Camera directory with a trailing separator, so saveToAlbum can append a bare
     * file name such as photo.jpg.
     */
    public final String getCameraDirectory() {
        File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = sdcardDir.getAbsolutePath() + "/Camera" + File.separator;
        return path;
    }

    /**
     * Posted from loadTaskData to the main thread. rotation must be set before updateItems, whose
     * notifyDataSetChanged rebinds the thumbnails with it. updateItems also picks the selection
     * that showCompareImages then draws. The pay view follows pay_status, and the loading dialog
     * is closed last.
     */
    private void refreshUi() {
        compareAdapter.rotation = rotate;
        compareAdapter.updateItems(compareItems);
        showCompareImages();

        if (taskDetail.pay_status == 1) {
            payView.setVisibility(View.GONE);
        } else {
            payView.setVisibility(View.VISIBLE);
        }

        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Runs on the executor. A null taskDetail after loadDetail means the load failed: the dialog
     * is dismissed and a toast is shown on the main thread, and the list stays empty.
     */
    private void loadTaskData() {
        loadDetail();
        if (taskDetail == null) {
            MyApplication.getUiHandler().post(() -> {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast("加载失败");
            });
            return;
        }
        // The downloads come before the UI refresh, so the selected pair's files are on disk when
        // showCompareImages checks them.
        preloadImages(taskDetail);
        compareItems = buildCompareItems(taskDetail);
        // loadTaskData runs on the executor, so UI refresh is posted to the UI thread. If the
        // detail failed to load, the progress dialog is dismissed above.
        MyApplication.getUiHandler().post(this::refreshUi);
    }

    /**
     * Sends the task id and the quarter-turn count. A non-200 state is ignored and an IOException
     * is only logged.
     */
    private void submitRotate(int times) {
        try {
            Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService()
                    .rotateFixedPhotoTask(new PhotoTaskIdBean(taskId, times));
            Response<BaseResponse<EmptyResponse>> apiResponse = call.execute();
            if (apiResponse != null && apiResponse.body() != null
                    && apiResponse.body().state == 200) {
                LogUtil.d("photo_task", "提交成功： " + times);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Creates the executor on the first call and shows a loading dialog, which refreshUi or the
     * failure branch of loadTaskData dismisses. It then queues the load.
     */
    public final void loadWithProgress() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        progressDialog = AppUtil.getProgressDialog(OldPhotoCompareActivity.this, "正在加载中");
        AppUtil.safeShow(progressDialog);
        executor.execute(() -> {
            loadTaskData();
        });
    }

    /**
     * Wires up the top bar, the contrast view and the list. compareItems is still null here, so
     * the adapter starts empty with no selection, and refreshUi supplies the items later.
     */
    public final void initView() {
        payView = findViewById(R.id.layout_pay);
        topBar = findViewById(R.id.topBar);
        topBar.setRightBtnTextColor(Color.parseColor("#000000"));
        topBar.setRightBtnSize(48,24);
        if (openType == TYPE_DETAIL) {
            topBar.setRightIcon(ContextCompat.getDrawable(this, R.drawable.detail_new_add_white), "");
            topBar.getRightBtn().setBackground(null);
        }
        topBar.getLeftBtn().setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(this);

        contrastView = findViewById(R.id.contrast_view);
        contrastView.setListener(new ImageContrastView.ContrastListener() {
            @Override
            public void onRotate(int curDegree) {
                StatUtil.onEvent(61022035);
            }

            @Override
            public void onMoveUp() {
                StatUtil.onEvent(61022033);
            }
        });
        compareList = findViewById(R.id.rv_compare_items);
        compareAdapter = new CompareItemAdapter(this, compareItems);
        // On a selection change, the rotation of the item being left is saved before the newly
        // selected pair is drawn.
        compareAdapter.setOnItemChangeListener((laster, selected) -> {
            recordRotation(laster);
            showCompareImages();
        });
        compareList.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false));
        compareList.setAdapter(compareAdapter);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click inside the fast-click window is dropped, though it is still reported to the
        // tracker.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.topBarLeftBtn:
                onBackClick();
                break;
            case R.id.topBarRightBtn:
                // Saves the rotation of whichever item is selected, then reads the main photo's
                // degree. If a face is selected, that degree is the one recorded when the main
                // item was last left, or 0.
                recordRotation(compareAdapter.selectedItem);
                currentDegree = rotationMap.get(taskDetail.output_photo_path);//记录保存的旋转角度
                LogUtil.d("OldPhotoCompareAct--", "path = " + taskDetail.output_photo_path + "degree = " + rotationMap.get(taskDetail.output_photo_path));

                // TYPE_REPAIR saves directly or after the payment check; TYPE_DETAIL opens the
                // options sheet instead.
                if (openType == TYPE_REPAIR) {
                    StatUtil.onEvent(61022032);
                    if (taskDetail.pay_status == 0) {
                        requestPayInfo();
                    } else {
                        startSaveTask(false);
                    }
                } else if (openType == TYPE_DETAIL) {
                    StatUtil.onEvent(61024004);
                    showOperationSheet();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: extras are read before initView, which needs openType, and initView
        // runs before loadWithProgress, whose posted refreshUi uses the adapter and the contrast
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_old_photo_compare_layout_2);
        StatUtil.onEvent(61022030);
        readIntentExtras();
        initView();
        loadWithProgress();
    }

    @Override
    public void onDestroy() {
        // shutdownNow discards queued tasks and interrupts the running one.
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the pay prompt only once a loaded task is known to be unpaid; until loading
        // finishes it stays hidden.
        if (taskDetail != null && taskDetail.pay_status != 1) {
            payView.setVisibility(View.VISIBLE);
        } else {
            payView.setVisibility(View.GONE);
        }
    }

    /**
     * Same save branch as TYPE_REPAIR in onClick, but reached from the options sheet, which is
     * dismissed afterwards.
     */
    @SensorsDataInstrumented
    private void onPayClick(View view) {
        StatUtil.onEvent(61024005);
        if (taskDetail.pay_status == 0) {
            requestPayInfo();
        } else {
            startSaveTask(false);
        }

        AppUtil.safeDismiss(optionsSheet);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Closes the sheet before queuing the delete; the result arrives later from the executor.
     */
    @SensorsDataInstrumented
    private void onDeleteClick(View view) {
        StatUtil.onEvent(61024006);
        AppUtil.safeDismiss(optionsSheet);
        submitDeleteTask();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCancelClick(View view) {
        StatUtil.onEvent(61024007);
        optionsSheet.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void onBackClick() {
        // After a successful save the screen closes at once; otherwise a dialog warns that the
        // repair will be lost.
        if (saved) {
            StatUtil.onEvent(61022031);
            finish();
            return;
        }
        commonDialog = new CommonDialog(this, R.style.CustomDialog);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setTitle("");
        commonDialog.setTitleVisible(false);
        commonDialog.setMessage("照片已修复\n返回将丢失本次修复");
        commonDialog.setConfirmText("取消");
        commonDialog.setConfirmTextColor(ContextCompat.getColor(this, R.color.btn_normal));
        commonDialog.setCancelText("确定返回");
        commonDialog.setCancelTextColor(ContextCompat.getColor(this, R.color.text_black));
        // The confirm action only dismisses the dialog and keeps the screen open; the cancel
        // action is the one that finishes the activity.
        commonDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                AppUtil.safeDismiss(commonDialog);
            }

            @Override
            public void onCancel() {
                StatUtil.onEvent(61022031);
                finish();
            }
        });

        AppUtil.safeShow(commonDialog);
    }

    /**
     * Returns the last path segment without its extension: "/a/b/photo.jpg" gives "photo". It
     * returns null when ValidationUtils rejects the path. The path must contain a dot after its
     * last separator; otherwise the end index falls below the start and substring throws.
     */
    public final String buildFileNameNoExt(String imagePath){
        String name = null;
        if (ValidationUtils.isStringNotEmpty(imagePath)) {
            name = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1,
                    imagePath.lastIndexOf("."));
        }
        return name;
    }

    /**
     * Returns the last path segment with its extension: "/a/b/photo.jpg" gives "photo.jpg". A path
     * without a separator is returned whole, and null is returned when ValidationUtils rejects it.
     */
    public final String buildFileName(String imagePath) {
        String name = null;
        if (ValidationUtils.isStringNotEmpty(imagePath)) {
            name = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        }
        return name;
    }

    /**
     * One entry of the compare list. beforePath and afterPath are resolved to local files through
     * FilePathUtil, and the URLs are where preloadImages fetches them from. afterUrl also feeds
     * the thumbnail, and selected drives the highlight.
     */
    public static class CompareItem {
        public String title;
        public String beforePath;
        public String beforeUrl;
        public String afterPath;
        public String afterUrl;
        public boolean isMain;
        public boolean selected;

        public CompareItem(String title, String beforePath, String beforeUrl, String afterPath,
                           String afterUrl, boolean isMain) {
            this.title = title;
            this.beforePath = beforePath;
            this.beforeUrl = beforeUrl;
            this.afterPath = afterPath;
            this.afterUrl = afterUrl;
            this.isMain = isMain;
        }
    }

    /**
     * Adapter for the horizontal list that tracks a single selected item. rotation is a
     * quarter-turn count applied only to the main item's thumbnail.
     */
    public static class CompareItemAdapter extends RecyclerView.Adapter<CompareItemAdapter.ItemViewHolder> {

        public Context context;
        public List<CompareItem> items;
        public CompareItem selectedItem;
        public CompareItemAdapter.OnItemChangeListener listener;
        public int rotation;

        public CompareItemAdapter(Context context, List<CompareItem> items) {
            this.context = context;
            this.items = items;
            // Selects the first item when the initial list is non-empty; with the null list passed
            // from initView, nothing is selected.
            if (items != null && items.size() > 0) {
                this.selectedItem = items.get(0);
                this.selectedItem.selected = true;
            }
        }

        @Override
        public CompareItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.album_old_photo_old_mode_item_tile, parent, false);
            return new CompareItemAdapter.ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CompareItemAdapter.ItemViewHolder holder, int position) {
            CompareItem item = items.get(position);
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public void updateItems(List<CompareItem> data) {
            // A null argument keeps the old list. When faces are present, the first face (index 1)
            // becomes selected; otherwise the main item does. For example, a main photo with two
            // faces starts on the first face. The selection reads from data rather than items, so
            // a non-null argument is expected.
            if (data != null) {
                items = data;
            }
            // 有人脸时默认选中第一个人脸
            if (items.size() > 1) {
                this.selectedItem = data.get(1);
                this.selectedItem.selected = true;
            } else if (items.size() > 0){
                this.selectedItem = data.get(0);
                this.selectedItem.selected = true;
            }
            notifyDataSetChanged();
        }

        public void setOnItemChangeListener(CompareItemAdapter.OnItemChangeListener listener) {
            this.listener = listener;
        }

        public final CompareItem getSelectedItem() {
            return selectedItem;
        }

        /**
         * laster is the item selected before the change, or null if there was none.
         */
        public interface OnItemChangeListener {
            void onItemChanged(CompareItem laster, CompareItem selected);
        }

        /**
         * Both the root layout and the title forward clicks to this holder; position is stored at
         * bind time.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View itemLayout;
            public ImageView thumbImage;
            public TextView titleView;
            public CompareItem item;
            public int position;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = itemView.findViewById(R.id.itemLayout_root);
                thumbImage = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.tv_title);
                this.itemLayout.setOnClickListener(this);
                titleView.setOnClickListener(this);
            }

            public void bind(CompareItem data, int position) {
                this.item = data;
                this.position = position;
                // Only the selected item gets the rounded highlight; the others are transparent.
                if (data.selected) {
                    itemLayout.setBackgroundResource(R.drawable.rect_round_selected);
                } else {
                    itemLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                ImageLoader.loadRoundedImageLegacy(context, data.afterUrl, 0, 4, thumbImage);
                // The main thumbnail is turned rotation*90 degrees, so 3 gives 270. Rotation is
                // reset to 0 for other cases because holders are recycled.
                if (data.isMain && rotation > 0) {
                    thumbImage.setRotation(rotation * 90);
                } else {
                    thumbImage.setRotation(0);
                }
                titleView.setText(data.title);
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Clicking the current selection does nothing. Otherwise the old flag is cleared,
                // the new item is selected, and the listener is told before the whole list rebinds
                // to move the highlight.
                if (id == R.id.itemLayout_root || id == R.id.tv_title) {
                    if (item != getSelectedItem()) {
                        StatUtil.onEvent(61022034);
                        CompareItem laster = getSelectedItem();
                        if (laster != null) {
                            laster.selected = false;
                        }
                        selectedItem = item;
                        getSelectedItem().selected = true;
                        if (listener != null) {
                            listener.onItemChanged(laster, getSelectedItem());
                        }

                        CompareItemAdapter.this.notifyDataSetChanged();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }
}

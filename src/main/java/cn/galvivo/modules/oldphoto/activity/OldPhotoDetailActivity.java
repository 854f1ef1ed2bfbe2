/*
 * Shows one old-photo restoration task: it fetches the task detail by id, fills a horizontal strip
 * with the whole photo followed by each face crop, and shows the chosen before/after pair in a
 * compare view. Binding, resuming and tapping a strip item all load a pair, while a background
 * thread downloads the input, output and face files and then resizes the compare view from the
 * local input image. The top bar's more menu offers save, share and delete; save may first go
 * through a fix-pay request, then runs on a single-thread executor and reports back through the UI
 * handler. A route fetched after loading, with a copy cached in preferences, is followed when a
 * login event arrives.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FixPayBean;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.ImageCompareView;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.dialog.OldPhotoFixedDialog;
import cn.galvivo.modules.main.ui.dialog.VipOldPhotoFixedDialog;
import cn.galvivo.modules.oldphoto.adapter.OldPhotoDetailAdapter;
import cn.galvivo.modules.oldphoto.model.bean.PhotoInfoBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.BaseRouteBean;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.FixedPhotoAlbumActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ImageUtils;
import cn.galvivo.utils.event.LoginEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

public class OldPhotoDetailActivity extends BaseActivity implements OldPhotoDetailAdapter.SelectListener, ImageCompareView.MoveUpListener {

    /**
     * Sent as the share request's place, so the share screen can tell where the share came from.
     */
    public static final String OLD_PHOTO_DETAIL = "old_photo_detail";
    public RecyclerView recyclerView;
    public OldPhotoDetailAdapter adapter;
    public ImageCompareView compareView;
    public PhotoInfoBean photoInfo;
    public View loadingView;
    public BaseRouteBean routeBean;
    public String taskId;
    public RelativeLayout videoLayout;
    public LinearLayout videoContainer;
    public TextView videoTitleView;
    public View errorView;
    public RoundRectImageView coverView;
    public TextView likeCountView;
    public TextView commentCountView;
    public TextView shareCountView;
    public BottomPopDialog moreDialog;
    public PhotoTaskDetailResBean photoDetail;
    public FixPayBean fixPayBean;
    public CustomProgressDialog progressDialog;
    public ExecutorService executor;
    public View guidanceView;
    public BitmapDrawable leftDrawable;
    public ImageView aiTipsIcon;
    /**
     * Index 0 is the whole-photo entry that bindPhotoInfo builds, and the server's face crops
     * follow it; adapter positions index straight into this list, which is why onSelected can use
     * them directly.
     */
    public List<PhotoTaskDetailResBean.PhotoCompareFaceBean> faceList = new ArrayList<>();
    /**
     * Written on the executor thread and read on the main thread in onSaveFinished, hence
     * volatile. Each saved file ORs its result in, so one successful copy is enough for the save
     * to count as a success.
     */
    private volatile boolean saveSucceeded;

    /**
     * Gives the strip 16dp outer margins at both ends and 8dp gaps between items. Example at
     * density 3, where dp2px(8) is 24px: the first item gets left 48, the middle items get right
     * 24, and the last item gets right 48.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        // Converted once, when the activity instance is created, and reused for every item offset.
        public int itemSpacingDp8 = AppUtil.dp2px(8);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view); // 获取view在adapter中的位置。
            int lastPos = parent.getAdapter().getItemCount() - 1; // Adapter的最后一个位置
            // 设置左右间距
            if (pos == lastPos) {// 最后一条右边间距16dp
                // Shifting left by one doubles the value, turning 8dp into 16dp. With a single
                // item, position 0 is also the last position, so it gets 16dp on both sides.
                outRect.right = itemSpacingDp8<<1;
            } else {// 其余item右边间距8dp
                outRect.right = itemSpacingDp8;
            }
            if (pos == 0) {// 第一条拥有左边间距
                outRect.left = itemSpacingDp8<<1;
            }
        }
    };


    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * A context that is not an Activity has no task to start into, so Android requires
     * FLAG_ACTIVITY_NEW_TASK there.
     */
    public static void showActivity(Context context,String taskId) {
        Intent intent = new Intent(context, OldPhotoDetailActivity.class);
        intent.putExtra("task_id", taskId);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The caller gets RESULT_OK after a successful delete, or after a save that went through the
     * paid fix flow.
     */
    public static void showActivityForResult(Activity activity, String taskId,int requestCode) {
        Intent intent = new Intent(activity, OldPhotoDetailActivity.class);
        intent.putExtra("task_id", taskId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_detail);
        StatUtil.onEvent(64013001);
        // Every API call in this screen uses this id.
        taskId = getIntent().getStringExtra("task_id");
        // The views must exist before loadData, because its callbacks write into them.
        initView();
        loadData("old_photo_guidance");
        StatUtil.onEvent(63010001);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a save that is still running on the worker thread.
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onMoveUp() {
        StatUtil.onEvent(64013003);
    }

    @Override
    public void onSelected(int position) {
        // Positions past the end of the list are ignored.
        if (null != faceList && faceList.size() > position) {
            loadCompareImages(faceList.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the list is usually still empty, because loadData
        // answers asynchronously. On later resumes this snaps the compare view and the selection
        // back to the whole-photo entry.
        if (null != faceList && faceList.size() > 0) {
            loadCompareImages(faceList.get(0));
            adapter.resetSelection();
        }
    }


    public final void initView() {
        aiTipsIcon = findViewById(R.id.ai_tips_icon);
        TopBar topbar = findViewById(R.id.top_bar);
        topbar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(64013002);
                finish();
            }
        });
        topbar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        compareView = findViewById(R.id.compare_view);
        recyclerView = findViewById(R.id.recycler_view);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);
        videoTitleView = findViewById(R.id.tv_video_title);
        coverView = findViewById(R.id.cover_rounded_iv);
        commentCountView = findViewById(R.id.commentCountView);
        likeCountView = findViewById(R.id.likeCountView);
        shareCountView = findViewById(R.id.shareCountView);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);
        // Passing this as the select listener routes strip taps to onSelected.
        adapter = new OldPhotoDetailAdapter(this, new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        guidanceView = findViewById(R.id.guidance_view);
        // Failures show this guidance view, and its button retries the detail request.
        guidanceView.findViewById(R.id.guidance_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData("old_photo_guidance");
            }
        });

        errorView = findViewById(R.id.error_view);
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.fix_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the album screen is not opened twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (photoInfo != null && photoInfo.getPhoto_detail() != null){
                    // rotate is multiplied by 90 to get degrees, for example rotate 3 becomes 270.
                    FixedPhotoAlbumActivity.showActivity(activity,photoInfo.getPhoto_detail(),taskId,photoInfo.getPhoto_detail().rotate*90,false);
                }
                StatUtil.onEvent(63010005);
            }
        });

        compareView.setListener(this);
    }



    /**
     * Acts only if loadOldPhotoRoute has already set routeBean, either from preferences or from
     * the server.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if ("login".equals(loginEvent.getMsg())) {
            // 登录后自动跳转路由
            LogUtil.log("OldPhotoDetailActivity---", "LoginEvent = " + loginEvent.getMsg());
            if (routeBean != null) {
                Map route = routeBean.route;
                if (route != null) {
                    UnifyJumpHandler.INS.jump(this, route, false);
                }
            }
        }
    }


    /**
     * Runs on the main thread because it is posted through the UI handler. The progress dialog is
     * dismissed before any toast is shown.
     */
    private void onSaveFinished(boolean fix) {
        AppUtil.safeDismiss(progressDialog);
        if (!saveSucceeded) {
            ToastUtils2.showShortToast("保存失败");
            return;
        }
        ToastUtils2.showShortToast("保存成功");

        // fix is true only on the paid flow started from requestFixPay, and it marks the result
        // for a caller that used showActivityForResult.
        if (fix) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Runs on the executor thread. The flag is reset first so a result from an earlier save cannot
     * leak in. From API 29 (Q) on, decoded bitmaps are handed to ImageUtil; below that, files are
     * copied into DCIM/Camera.
     */
    private void saveInBackground(boolean fix) {
        saveSucceeded = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToCamera29();
        } else {
            saveToGallery();
        }

        // The toast and the dialog must be touched on the main thread, so the result is posted
        // back there.
        MyApplication.getUiHandler().post(() -> onSaveFinished(fix));
    }

    /**
     * Downloads the display copies (the *_url fields) to the local paths that FilePathUtil
     * resolves, with a retry count of 1. The download results are not checked here;
     * layoutCompareView later just tries to decode the input file.
     */
    public final void downloadFiles(PhotoTaskDetailResBean detailResBean) {
        String inputPhotoPath = detailResBean.input_photo_path;
        String outputPhotoPath = detailResBean.output_photo_path;

        DownloadPresenter.downloadFileRetry(detailResBean.input_photo_url, new File(FilePathUtil.resolvePath(inputPhotoPath)), 1);
        DownloadPresenter.downloadFileRetry(detailResBean.output_photo_url, new File(FilePathUtil.resolvePath(outputPhotoPath)), 1);

        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : detailResBean.face_list) {
            String beforePath = faceBean.before_face_path;
            String afterPath = faceBean.after_face_path;
            DownloadPresenter.downloadFileRetry(faceBean.before_face_url, new File(FilePathUtil.resolvePath(beforePath)), 1);
            DownloadPresenter.downloadFileRetry(faceBean.after_face_url, new File(FilePathUtil.resolvePath(afterPath)), 1);
        }
    }

    /**
     * Typically resolves to something like /storage/emulated/0/DCIM/Camera/ with a trailing
     * separator, so a file name can be appended directly.
     */
    public final String getCameraDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "Camera" + File.separator;
    }

    /**
     * For example "a/b/c.jpg" gives "c". The path must contain a "." after its last separator;
     * otherwise lastIndexOf returns -1 or an earlier index and substring throws.
     */
    public final String getFileNameWithoutExt(String path) {
        if (!ValidationUtils.isStringNotEmpty(path)) {
            return null;
        }
        return path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf("."));
    }

    /**
     * For example "a/b/c.jpg" gives "c.jpg". A path with no separator comes back whole, because -1
     * + 1 is 0.
     */
    public final String getFileName(String path) {
        if (!ValidationUtils.isStringNotEmpty(path)) {
            return null;
        }
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * Saves the full restored photo and then every face's after image, using the *_download_url
     * fields, which are separate from the display urls. Each image is decoded to a bitmap and
     * stored under its file name without the extension.
     */
    public final void saveToCamera29() {

        if (photoDetail == null)
            return;

        File outputFile = new File(FilePathUtil.resolvePath(photoDetail.output_photo_path));
        boolean bSuc = false;
        boolean copySuccess = false;
        String fileNameWithoutExt = null;
        // Writes to the same local path that downloadFiles fills from output_photo_url.
        bSuc = DownloadPresenter.downloadFileRetry(photoDetail.output_photo_download_url, outputFile, 1);
        if (bSuc) {
            // A null size means the downloaded file could not be read as an image, and the method
            // returns at this point.
            int[] size = ImageUtils.getSize(outputFile.getAbsolutePath());
            if (size == null) {
                return;
            }
            // Decodes at the full reported size with no rotation.
            Bitmap bitmap = ImageUtil.INS.decodeImageBySizeAndRotate(outputFile.getAbsolutePath(), size[0], size[1], 0);
            if (bitmap != null) {
                fileNameWithoutExt = getFileNameWithoutExt(photoDetail.output_photo_path);
                copySuccess = ImageUtil.INS.saveBitmapToCamera29(this, bitmap, fileNameWithoutExt);
                // The OR keeps the flag true once any single file has saved.
                saveSucceeded |= copySuccess;
                // Each full-size bitmap is needed for one save only, so its pixels are freed right
                // away.
                bitmap.recycle();
            }
        }

        LogUtil.log("OldPhotoDetailActivity---", "saveName = " + fileNameWithoutExt + " success " + bSuc + " copySuccess = " + copySuccess);

        // Null entries are skipped, and only the after image of each face is saved.
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : photoDetail.face_list) {

            if (faceBean == null) {
                continue;
            }

            outputFile = new File(FilePathUtil.resolvePath(faceBean.after_face_path));
            bSuc = DownloadPresenter.downloadFileRetry(faceBean.after_face_download_url, outputFile, 1);
            if (bSuc) {
                // Face crops are decoded directly, without the size check used for the full photo.
                Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
                if (bitmap != null) {
                    fileNameWithoutExt = getFileNameWithoutExt(faceBean.after_face_path);
                    copySuccess = ImageUtil.INS.saveBitmapToCamera29(this, bitmap, fileNameWithoutExt);
                    saveSucceeded |= copySuccess;
                    bitmap.recycle();
                }
            }

            LogUtil.log("OldPhotoDetailActivity---", "saveName = " + fileNameWithoutExt + " success " + bSuc + " copySuccess = " + copySuccess);
        }
    }

    /**
     * For devices before Q: downloads the same files as saveToCamera29, but copies them byte for
     * byte into DCIM/Camera under their original names, then asks the media scanner to index them.
     */
    public final void saveToGallery() {
        if (photoDetail == null) {
            return;
        }

        String cameraDir = getCameraDir();
        String savePath = null;
        boolean success = false;
        boolean copySuccess = false;

        File outputFile = new File(FilePathUtil.resolvePath(photoDetail.output_photo_path));
        success = DownloadPresenter.downloadFileRetry(photoDetail.output_photo_download_url, outputFile, 1);
        List<String> saveFiles = new LinkedList<>();
        if (success) {
            // Checks that the download is a readable image before anything is copied.
            if (ImageUtils.getSize(outputFile.getAbsolutePath()) == null) {
                return;
            }
            savePath = cameraDir + getFileName(photoDetail.output_photo_path);
            copySuccess = FileUtil.INS.copyFile(outputFile.getAbsolutePath(), savePath, true);
            saveSucceeded |= copySuccess;
            saveFiles.add(savePath);
        }
        LogUtil.log("OldPhotoDetailActivity---", "savePath = " + savePath + " success " + success + " copySuccess = " + copySuccess);
        for (PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean : photoDetail.face_list) {

            if (faceBean == null) {
                continue;
            }

            outputFile = new File(FilePathUtil.resolvePath(faceBean.after_face_path));
            success = DownloadPresenter.downloadFileRetry(faceBean.after_face_download_url, outputFile, 1);
            if (success) {
                savePath = cameraDir + getFileName(faceBean.after_face_path);
                copySuccess = FileUtil.INS.copyFile(outputFile.getAbsolutePath(), savePath, true);
                saveSucceeded |= copySuccess;
                saveFiles.add(savePath);
            }

            LogUtil.log("OldPhotoDetailActivity---", "savePath = " + savePath + " success " + success + " copySuccess = " + copySuccess);
        }

        // With nothing downloaded there is nothing to scan.
        int count = saveFiles.size();
        if (count == 0) {
            return;
        }

        //刷新到相册
        String[] paths = new String[count];
        int i = 0;
        for (String s : saveFiles) {
            paths[i++] = s;
        }
        // Scanning registers the new files so gallery apps list them; the MIME types and the
        // completion callback are left null.
        MediaScannerConnection.scanFile(this, paths, null, null);
    }


    /**
     * Shares this single task: the id list holds only taskId, with kind "old_photo" and this
     * screen's place constant.
     */
    public final void shareTask() {
        RequestShareBody requestShareBody = new RequestShareBody();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(taskId);
        requestShareBody.kind = "old_photo";
        requestShareBody.place = OLD_PHOTO_DETAIL;
        LogUtil.log("OldPhotoDetailActivity---","shareTask, requestShareBody = " + requestShareBody);
        CommonShareActivity.Companion.launch(activity,requestShareBody,"",ids);
    }

    public final void showMoreDialog() {
        // The dialog is built on first use and then reused, so its items and listener are set only
        // once.
        if (null == moreDialog) {
            List<PopItem> items = new ArrayList<>();
            items.add(new PopItem("save", "保存"));
            items.add(new PopItem("share", "分享"));
            items.add(new PopItem("delete", "删除"));
            items.add(new PopItem( "cancel", "取消"));

            moreDialog = new BottomPopDialog(activity);
            moreDialog.setItems(items);
            moreDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                @Override
                public void onItemClick(PopItem item) {
                    switch (item.getKey()) {
                        case "save":
                            // A pay_status of 0 sends the save through requestFixPay; any other
                            // status, or a missing detail, saves directly without the fix flag.
                            if (photoDetail != null && photoDetail.pay_status == 0) {
                                requestFixPay();
                            } else {
                                saveTaskPhotos(false);
                            }
                            StatUtil.onEvent(61024005);
                            break;
                        case "share":
                            StatUtil.onEvent(64013010);
                            shareTask();
                            break;
                        case "delete":
                            StatUtil.onEvent(61024006);
                            deleteTask();
                            break;
                        case "cancel":
                            StatUtil.onEvent(61024007);
                            break;
                    }
                }
            });
        }
        moreDialog.show();
    }

    /**
     * Must run on the main thread because it shows a dialog. With fix true it reads
     * fixPayBean.pop_info.title, so it needs requestFixPay to have stored fixPayBean first.
     */
    public final void saveTaskPhotos(boolean fix) {
        if (null != progressDialog) {
            AppUtil.safeDismiss(progressDialog);
        }
        if (fix) {
            progressDialog = AppUtil.getTranslateProgressDialog(this,
                    fixPayBean.pop_info.title, getString(R.string.normal_dialog_message_save), null);
        } else {
            progressDialog = AppUtil.getTranslateProgressDialog2(this,
                    getString(R.string.normal_dialog_message_save), null);
        }
        AppUtil.safeShow(progressDialog);


        // A new executor is created on first use or after onDestroy shut the old one down. Because
        // it has a single thread, repeated saves queue up instead of running at the same time.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();

        }
        executor.execute(() -> saveInBackground(fix));
    }

    /**
     * A response counts as a success only when there is a body, its state is 200 and its data is
     * non-null; every other outcome, including a network failure, ends in showErrorView.
     */
    public final void loadData(String guidance) {
        ApiClient.getInstance().getApiService().getOldPhotoDetail(taskId)
                .enqueue(new Callback<BaseResponse<PhotoInfoBean>>() {


                    @Override
                    public void onFailure(Call<BaseResponse<PhotoInfoBean>> call, Throwable t) {
                        showErrorView();
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<PhotoInfoBean>> call, Response<BaseResponse<PhotoInfoBean>> response) {
                        if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                            photoInfo = response.body().data;
                            if (photoInfo != null) {
                                bindPhotoInfo(photoInfo);
                                loadOldPhotoRoute();
                            } else {
                                showErrorView();
                                LogUtil.log("zxy", "OldGuideBean == null");
                            }

                        } else {
                            showErrorView();
                            LogUtil.log("zxy", response.toString());
                        }
                    }
                });
    }

    /**
     * On failure the guidance view with its retry button is shown, and the loading and error views
     * are hidden.
     */
    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        guidanceView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Needs photoDetail for everything except the AI tips icon; without it, the error view is
     * shown with a data-error message and the strip is hidden.
     */
    public final void bindPhotoInfo(PhotoInfoBean photoInfo) {
        loadingView.setVisibility(View.GONE);
        guidanceView.setVisibility(View.GONE);


        if (photoInfo.ai_tips != null && ValidationUtils.isStringNotEmpty(photoInfo.ai_tips.icon_url)) {
            aiTipsIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(this, photoInfo.ai_tips.icon_url, 0, aiTipsIcon);
        } else {
            aiTipsIcon.setVisibility(View.GONE);
        }

        photoDetail = photoInfo.getPhoto_detail();

        if (photoDetail != null) {
            // Builds a synthetic first entry from the whole input and output photo, so the strip's
            // first item compares the entire picture before the per-face crops.
            PhotoTaskDetailResBean.PhotoCompareFaceBean firstItem = new PhotoTaskDetailResBean.PhotoCompareFaceBean();
            firstItem.after_face_path = photoDetail.output_photo_path;
            firstItem.after_face_url = photoDetail.output_photo_url;
            firstItem.before_face_path = photoDetail.input_photo_path;
            firstItem.before_face_url = photoDetail.input_photo_url;
            firstItem.title = photoDetail.title;

            faceList.add(firstItem);
            faceList.addAll(photoDetail.face_list);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(faceList);

            if (null != faceList && faceList.size() > 0) {
                loadCompareImages(faceList.get(0));
            }

            // The detail is captured in a local variable, so the posted relayout uses the same
            // object that was downloaded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PhotoTaskDetailResBean detail = photoDetail;
                    downloadFiles(detail);
                    // Views can only be changed on the UI thread, so the relayout is posted back
                    // once the files exist locally.
                    MyApplication.getUiHandler().post(() -> layoutCompareView(detail));
                }
            }).start();


            // This reads the local input file, which the download thread above may not have
            // written yet, so the layout is applied again once the download finishes.
            layoutCompareView(photoDetail);

            if (photoInfo.getVideo_info() != null) {
                PhotoInfoBean.VideoInfoBean videoInfo = photoInfo.getVideo_info();
                videoLayout.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoTitleView.setText(videoInfo.getName());
                // 封面
                ImageLoader.loadImageNoPlaceholder(activity, videoInfo.getLogo_url(), 0, coverView);
                ViewGroup.LayoutParams layoutParams2 = coverView.getLayoutParams();
                // The width is the screen width minus 32dp, 16dp per side, and the height keeps a
                // 343:193 ratio. For example, a width of 1032 gives 1032*193/343 = 580 after
                // integer division.
                layoutParams2.width = MyApplication.getScreenSize().width() - AppUtil.dp2px(32);
                layoutParams2.height = layoutParams2.width * 193/343;
                coverView.setLayoutParams(layoutParams2);
                // A count of zero shows the label text instead of the number; the same rule
                // applies to comments and shares below.
                likeCountView.setText(videoInfo.getLike_count() == 0 ? "赞" : String.valueOf(videoInfo.getLike_count()));
                // liked == 1 picks the selected star icon, and any other value picks the plain
                // one.
                Drawable drawableStart = activity.getResources().getDrawable(videoInfo.getLiked() == 1 ? R.drawable.ic_app_star_blue_sel_small : R.drawable.ic_app_star_blue_small);
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null, null);
                commentCountView.setText(videoInfo.getComments_count() == 0 ? "评论" : String.valueOf(videoInfo.getComments_count()));
                shareCountView.setText(videoInfo.getShare_count() == 0 ? "分享" : String.valueOf(videoInfo.getShare_count()));

                videoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtil.onEvent(64013005);
                        UnifyJumpHandler.INS.jump(activity, videoInfo.getVideo_route(), false);
                    }
                });
            } else {
                // Without video info, the other layout is shown and the video card is hidden.
                videoLayout.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            TextView textView = errorView.findViewById(R.id.error_tv_info);
            textView.setText("数据错误");
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the compare view to the input photo's aspect ratio at the screen width minus 32dp. It
     * returns silently when the file is missing or cannot be decoded, which is why it is called
     * again after the download.
     */
    private void layoutCompareView(PhotoTaskDetailResBean detail) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, and only the dimensions are needed here.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(FilePathUtil.resolvePath(detail.input_photo_path), options);
        if (bitmap == null) {
            return;
        }
        leftDrawable = new BitmapDrawable(activity.getResources(), bitmap);
        LogUtil.log("OldPhotoDetailActivity---", "mLeftBitmapDrawalbe width = " + leftDrawable.getIntrinsicWidth() + " height = " + leftDrawable.getIntrinsicHeight());
        ViewGroup.LayoutParams layoutParams = compareView.getLayoutParams();
        layoutParams.width = MyApplication.getScreenSize().width() - AppUtil.dp2px(32);
        // Multiplying before dividing keeps integer precision. For example, a width of 1032 and an
        // 800x600 image give 1032*600/800 = 774.
        layoutParams.height = layoutParams.width * leftDrawable.getIntrinsicHeight() / leftDrawable.getIntrinsicWidth();
        compareView.setLayoutParams(layoutParams);
    }

    public final void loadCompareImages(PhotoTaskDetailResBean.PhotoCompareFaceBean faceBean) {
        // Both urls are required; if either is empty, or the entry is null, a toast is shown and
        // the current images stay.
        if (faceBean == null || TextUtils.isEmpty(faceBean.before_face_url) || TextUtils.isEmpty(faceBean.after_face_url)) {
            ToastUtils2.showShortToast("图片异常");
            return;
        }
        // Uses the application context for loading, and resets the scale so each new pair starts
        // unzoomed.
        compareView.loadImages(this.getApplicationContext(), faceBean.before_face_url, faceBean.after_face_url);
        compareView.resetScaleType();
    }

    /**
     * If the server reports the task as paid, the local detail is marked paid so later saves skip
     * this request, and the photos are saved with the fix flag. Otherwise a purchase dialog is
     * shown, chosen by pop_info.vip_status: the plain dialog for 0 and the VIP one for any other
     * value.
     */
    public final void requestFixPay() {
        ApiClient.getInstance().getApiService().getFixPay(taskId).enqueue(new Callback<BaseResponse<FixPayBean>>() {


            @Override
            public void onFailure(Call<BaseResponse<FixPayBean>> call, Throwable t) {
                ToastUtils2.showShortToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call<BaseResponse<FixPayBean>> call, Response<BaseResponse<FixPayBean>> response) {
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    fixPayBean = response.body().data;
                    if (fixPayBean != null) {
                        LogUtil.log("zxy", fixPayBean.toString());

                        if (fixPayBean.pay_status == 1 && photoDetail != null) {
                            photoDetail.pay_status = 1;
                            saveTaskPhotos(true);
                        } else {
                            if (fixPayBean.pop_info.vip_status == 0) {
                                new OldPhotoFixedDialog(activity, fixPayBean).show();
                            } else {
                                new VipOldPhotoFixedDialog(activity, fixPayBean).show();
                            }
                        }
                    } else {
                        LogUtil.log("zxy", "fixPayBean == null");
                    }
                } else {
                    LogUtil.log("zxy", response.toString());
                }
            }
        });
    }

    /**
     * The cached route is read first so a login jump can still work if the network call fails. A
     * successful server result replaces it and is saved back to preferences.
     */
    public final void loadOldPhotoRoute() {
        routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
        ApiClient.getInstance().getApiService().getOldPhotoRoute("old_photo_guidance", "-1")
                .enqueue(new Callback<BaseResponse<BaseRouteBean>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<BaseRouteBean>> call, Throwable t) {
                        if (routeBean == null) {
                            routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                        }
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<BaseRouteBean>> call, Response<BaseResponse<BaseRouteBean>> response) {
                        if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                            routeBean = response.body().data;
                            if (routeBean != null) {
                                SettingPreference.INSTANCE.saveOldPhotoRoute(routeBean);
                            } else {
                                if (routeBean == null) {
                                    routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                                }
                            }
                        } else {
                            if (routeBean == null) {
                                routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                            }
                        }
                    }
                });
    }

    /**
     * Only a state of 200 counts as a delete: it shows a toast, sets RESULT_OK for the caller and
     * closes the screen. Any other state does nothing.
     */
    public final void deleteTask() {
        ApiClient.getInstance().getApiService().deleteFixedPhotoTask(new PhotoTaskIdBean(taskId))
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        ToastUtils2.showShortToast("删除失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // A missing response or body returns without any toast.
                        if (response == null || response.body() == null) {
                            return;
                        }
                        if (response.body().state == 200) {
                            ToastUtils2.showShortToast("删除成功");

                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }



}

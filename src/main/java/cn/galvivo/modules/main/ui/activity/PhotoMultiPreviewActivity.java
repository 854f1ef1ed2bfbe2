/*
 * Shows a list of image paths as swipeable full-screen pages with a page counter, an optional
 * delete button and a bottom sheet for saving the current image to the camera folder. The static
 * showActivity overloads write the intent extras that onCreate reads; onCreate then builds the
 * pager over the shared paths list and the save sheet. Long-pressing a page opens the sheet, and
 * granting storage permission runs saveCurrentImage on a background executor. Deleting removes the
 * current entry, rebuilds the pages, posts a RemovePhotoEvent and closes once no path remains. For
 * remote images a progress dialog is dismissed when a page load succeeds or fails, after a
 * three-second timer, or on finish.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;


import app.util2.AppContext;
import app.util2.FileHashUtils;
import app.util2.ImageLoader;
import app.util2.PathConfig;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.RemovePhotoEvent;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.FileUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.panpf.sketch.SketchImageView;

import navigation.PushJumpHandler;

/**
 * 多张图片预览
 */
public class PhotoMultiPreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Image sources shown by the pager, indexed by page position; the delete button removes
     * entries from this list in place.
     */
    public List<String> paths;
    public ViewPager viewPager;
    public PhotoPagerAdapter pagerAdapter;
    public TextView titleText;
    /**
     * True when paths are local files; this picks the local loaders and, unless canDownload is
     * set, blocks the save sheet on long press.
     */
    public boolean local;
    public boolean showDel;
    public boolean canDownload;
    /**
     * Created only for remote images; it is dismissed by a page load callback, the three-second
     * timer or finish.
     */
    public Dialog progressDialog;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Optional list parallel to paths that saveCurrentImage prefers when it is non-empty; only the
     * overload that takes aiImage and aiText can supply it.
     */
    public List<String> downloadPaths;
    /**
     * aiImage and aiText fill the info strip on every page; the strip stays hidden only when both
     * are empty.
     */
    public String aiImage;
    public String aiText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_preview);
        setMultiClickEnable(true);
        paths = getIntent().getStringArrayListExtra("paths");
        downloadPaths = getIntent().getStringArrayListExtra("download_paths");
        local = getIntent().getBooleanExtra("local", false);
        showDel = getIntent().getBooleanExtra("show_del", false);
        canDownload = getIntent().getBooleanExtra("can_download", false);
        aiImage = getIntent().getStringExtra("ai_image");
        aiText = getIntent().getStringExtra("ai_text");
        findViewById(R.id.tv_ok).setOnClickListener(this);

        View del = findViewById(R.id.tv_del);
        del.setOnClickListener(this);
        del.setVisibility(showDel ? View.VISIBLE : View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // ViewPager reports onPageSelected only when the position actually changes, so a start
        // position of 0 gets its counter written here directly.
        int pos = getIntent().getIntExtra("pos", 0);
        if (pos == 0) {
            updateCounter(0);
        }
        viewPager.setCurrentItem(pos);

        // One sheet is built here and reused by the long-press handler of every page.
        bottomSheetDialog = new BottomSheetDialog(activity);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_save_img, null);
        TextView savePhoto = (TextView) rootView.findViewById(R.id.tv_sheet_item1);
        TextView cancelBtn = (TextView) rootView.findViewById(R.id.tv_sheet_cancel);
        savePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Storage permission is requested on every tap; saving runs only from onGranted.
                ArrayList<PermissionBean> permissions = new ArrayList<>();
                permissions.add(new PermissionBean("STORAGE"
                        , activity.getString(R.string.permission_load_pic),
                        activity.getString(R.string.permission_load_pic_desc)));

                PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied(@NonNull List<String> deviceNotSupport,
                                         @NonNull List<String> hadDenied) {
                        // A permission the device cannot support gets a tip dialog, and a
                        // permission the user refused gets a short toast.
                        if (!CollectionUtils.isEmpty(deviceNotSupport)) {
                            DialogUtils.showTipDialog(activity, activity.getString(R.string.permission_reject_self_dialog));
                        } else if (!CollectionUtils.isEmpty(hadDenied)) {
                            ToastUtil.showShortToast(activity.getApplicationContext(), activity.getString(R.string.permission_download_pic_desc));
                        }
                    }

                    @Override
                    public void onGranted(@NonNull List<String> agree) {
                        saveCurrentImage();
                    }
                });
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(rootView);

        // The timer closes the dialog even if no page load callback ever arrives.
        if (!local) {
            progressDialog = AppUtil.showProgressDialog(this, "正在加载...");
            // 3秒后自动关闭加载框
            MyApplication.getUiHandler().postDelayed(this::dismissProgressDialog, 3000);
        }
    }

    /**
     * Also clears the field after dismissing.
     */
    private void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
        progressDialog = null;
    }

    /**
     * Copies the image on the current page into PathConfig.cameraDir and shows a toast with the
     * result; each outcome, including errors, ends as a message string passed to onPostExecute.
     */
    public final void saveCurrentImage() {
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // A finishing or destroyed activity, or a context that is not an Activity, stops
                // the save before any file work.
                if (activity instanceof Activity) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return "图片下载失败";
                    }
                } else {
                    return "图片下载失败";
                }
                // 优先使用下载地址
                String originPath;
                // With downloadPaths set, the entry at the current index is taken from it instead
                // of paths, so both lists must stay index-aligned.
                if (CollectionUtils.isEmpty(downloadPaths)) {
                    originPath = paths.get(viewPager.getCurrentItem());
                } else {
                    originPath = downloadPaths.get(viewPager.getCurrentItem());
                }

                if (ValidationUtils.isStringEmpty(originPath)) {
                    return "文件路径错误";
                }
                String fileName;
                String dstPath;
                if (ValidationUtils.isStringNotEmpty(originPath)) {
                    // Blocks this worker thread until the loader has the file on disk, so remote
                    // images are fetched here before they are copied.
                    Future<File> future = ImageLoader.loadFileFuture(activity, originPath, Integer.MIN_VALUE, Integer.MIN_VALUE);
                    try {
                        File originFile = future.get();
                        // The file name comes from the content hash, so saving the same picture
                        // twice produces the same name and hits the "already exists" branch.
                        fileName = FileHashUtils.getFileHash(originFile.getAbsolutePath());

                        Uri uri;
                        try {
                            dstPath = PathConfig.cameraDir;
                            File dstFile;
                            // Only the source path decides the extension: "x/a.gif" becomes
                            // "<hash>.gif", while "x/a.png" becomes "<hash>.jpg".
                            if (originPath.endsWith(".gif")) {
                                dstFile = new File(dstPath, fileName + ".gif");
                            } else {
                                dstFile = new File(dstPath, fileName + ".jpg");
                            }

                            if (dstFile.exists()) {
                                return "图片已存在";
                            }
                            if (FileUtils.copy(originFile, dstFile)) {
                                uri = Uri.fromFile(dstFile);
                                // The scan broadcast and the media scan request register the new
                                // file with the media store.
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                AppUtil.requestMediaScan(AppContext.INSTANCE.getContext(), dstFile.getPath());
                                return "图片已保存至 " + dstPath;
                            } else {
                                return "图片保存失败，请检查权限";
                            }
                        } catch (Exception ioe) {
                            LogUtil.e(ioe);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                return "图片下载失败";
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                ToastUtil.showLongApp(s);
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        }.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Writes a one-based counter, e.g. position 2 with 5 paths shows "3/5".
     */
    public final void updateCounter(int pos) {
        titleText.setText((pos + 1) + "/" + paths.size());
    }

    /**
     * Dismisses the progress dialog so it does not stay up after the activity is gone.
     */
    @Override
    public void finish() {
        super.finish();
        AppUtil.safeDismiss(progressDialog);
        progressDialog = null;
    }

    public boolean needSetStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                finish();
                break;
            // Deletes the current page's entry from paths and, at the same index, from
            // downloadPaths, keeping the two lists aligned for saveCurrentImage.
            case R.id.tv_del:
                int pos = viewPager.getCurrentItem();
                // The bounds check lets an empty list or an out-of-range position skip the
                // removal.
                if (paths != null && paths.size() != 0 && pos >= 0 && pos < paths.size()) {
                    paths.remove(pos);
                    if (downloadPaths != null && pos < downloadPaths.size()) {
                        downloadPaths.remove(pos);
                    }
                }
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
                // shortened list.
                pagerAdapter.notifyDataSetChanged();
                // The counter is read after the refresh, so it reflects whichever page the pager
                // now shows.
                updateCounter(viewPager.getCurrentItem());
                RemovePhotoEvent event = new RemovePhotoEvent("");
                // Listeners receive the index that was removed, so they can drop the same entry
                // from their own list.
                event.pos = pos;
                EventBus.getDefault().post(event);
                // Deleting the last remaining image closes the preview.
                if (paths.size() == 0) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the title counter in step with swipes and programmatic page changes.
     */
    @Override
    public void onPageSelected(int position) {
        updateCounter(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Defaults canDownload to true and delegates to the overload below.
     */
    public static void showActivity(Context context, ArrayList<String> paths, boolean local, boolean showDel, int pos, boolean newTask) {
        showActivity(context, paths, local, showDel, pos, newTask, true);
    }

    public static void showActivity(Context context, ArrayList<String> paths, boolean local, boolean showDel, int pos, boolean newTask, boolean canDownload) {
        showActivity(context, paths, local, showDel, pos, newTask, canDownload, false);
    }

    /**
     * Starts the preview through PushJumpHandler, passing newTask along with the extras onCreate
     * reads.
     */
    public static void showActivity(Context context, ArrayList<String> paths, boolean local, boolean showDel, int pos, boolean newTask, boolean canDownload, boolean isAddHost) {
        Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("pos", pos);
        intent.putExtra("local", local);
        intent.putExtra("show_del", showDel);
        intent.putExtra("can_download", canDownload);
        intent.putExtra("is_add_host", isAddHost);

        PushJumpHandler.startActivity(context, intent, newTask);
    }

    /**
     * Variant carrying the info strip's image and text, with no separate download list.
     */
    public static void showActivity(Context context, String aiImage, String aiText, ArrayList<String> paths, boolean local, boolean showDel, int pos, boolean newTask) {
        showActivity(context, aiImage, aiText, paths, null, local, showDel, pos, newTask);
    }

    /**
     * Always sets can_download to true, and writes download_paths only when the list is non-empty,
     * so onCreate sees null otherwise.
     */
    public static void showActivity(Context context, String aiImage, String aiText, ArrayList<String> paths, ArrayList<String> downloadPaths, boolean local, boolean showDel, int pos, boolean newTask) {
        Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        if (!CollectionUtils.isEmpty(downloadPaths)) {
            intent.putStringArrayListExtra("download_paths", downloadPaths);
        }
        intent.putExtra("pos", pos);
        intent.putExtra("local", local);
        intent.putExtra("show_del", showDel);
        intent.putExtra("can_download", true);
        intent.putExtra("ai_image", aiImage);
        intent.putExtra("ai_text", aiText);

        PushJumpHandler.startActivity(context, intent, newTask);
    }

    /**
     * Builds one page per entry in paths and creates views on demand as the pager asks for
     * positions.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        /**
         * POSITION_NONE marks every existing page as stale, so notifyDataSetChanged after a delete
         * recreates all pages instead of reusing views bound to old indexes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates a page, wires its gestures, starts the image load for paths at this position
         * and adds the page to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_image, container, false);
            SketchImageView imageView = (SketchImageView) view.findViewById(R.id.iv_image);
            // Long press opens the save sheet only for remote images or when downloads are
            // allowed, and only while the activity is alive; it returns false so the event is not
            // consumed.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isFinishing = isFinishing();
                    boolean isDestroyed = isDestroyed();
                    if ((!local || canDownload)
                            && !isFinishing && !isDestroyed) {
                        bottomSheetDialog.show();
                    }
                    return false;
                }
            });
            // A single tap on the image closes the whole preview.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            imageView.setZoomEnabled(true);

            final String path = paths.get(position);
            // GIF paths go to the bitmap loaders and other paths to the standard image loaders,
            // each with a local and a remote variant.
            if (path.endsWith(".gif")) {
                if (local) {
                    ImageLoader.loadLocalFileBitmap(activity, path, 0, imageView);
                } else {
                    // For remote images, both a failed load and a successful one dismiss the
                    // shared progress dialog; returning false leaves Glide's normal handling of
                    // the target in place.
                    ImageLoader.loadUrlBitmapWithListener(activity, path, 0, imageView, new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // A failed load also shows a short toast.
                            AppUtil.safeDismiss(progressDialog);
                            ToastUtil.showShortToast(activity, "图片加载失败");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            AppUtil.safeDismiss(progressDialog);
                            return false;
                        }
                    });
                }
            } else {
                if (local) {
                    ImageLoader.loadImageWithCrossFade(activity, path, 0, imageView);
                } else {
                    ImageLoader.loadUrlImageWithListener(activity, path, 0, imageView, new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            AppUtil.safeDismiss(progressDialog);
                            ToastUtil.showShortToast(activity, "图片加载失败");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            AppUtil.safeDismiss(progressDialog);
                            return false;
                        }
                    });
                }
            }

            LinearLayout infoLayout = view.findViewById(R.id.ll_prefer_info);
            ImageView icon = view.findViewById(R.id.iv_prefer_img);
            TextView text = view.findViewById(R.id.tv_prefer_txt);
            // The strip is shown when either aiImage or aiText is non-empty, and both are applied
            // together.
            boolean isEmptyImg = !ValidationUtils.isStringNotEmpty(aiImage);
            boolean isEmptyTxt = !ValidationUtils.isStringNotEmpty(aiText);
            if (isEmptyImg && isEmptyTxt) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(activity, aiImage, icon);
                text.setText(aiText);
            }

            container.addView(view);
            return view;
        }

        /**
         * Reports 0 when paths is null or empty, so the pager shows no pages.
         */
        @Override
        public int getCount() {
            return ValidationUtils.isCollectionNotEmpty(paths)
                    ? paths.size()
                    : 0;
        }

        /**
         * Removes exactly the view returned by instantiateItem, which isViewFromObject matches by
         * identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

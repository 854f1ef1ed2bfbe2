/*
 * Shows a list of image paths as zoomable pages, each loaded with a cross-fade. A long press opens
 * a bottom sheet, but only while the hosting Activity is alive. The sheet's save option asks for
 * storage permission and, once it is granted, copies the downloaded image into the save directory
 * on an IO-pool thread, then shows the result as a toast. Control runs from long press to
 * showBottomSheet, then StoragePermissionClickListener, then PermissionHelper, then
 * StoragePermissionCallback.onGranted, and finally saveImage. One lazily created sheet is shared
 * by every item, and the save task dismisses it when it finishes.
 */
package cn.galvivo.ui.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utils.PermissionDialogUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.panpf.sketch.SketchImageView;

import app.util2.AppContext;
import app.util2.DisplayUtils;
import app.util2.FileHashUtils;
import app.util2.ImageLoader;
import app.util2.LogUtils2;
import app.util2.PathConfig;
import app.util2.StringUtils;
import app.util2.ToastUtils2;
import app.util2.ViewClickHelper;

public class MultiPhotoPreviewAdapter extends RecyclerView.Adapter<MultiPhotoPreviewAdapter.ImageViewHolder> {

    public Context context;
    /**
     * The adapter keeps the caller's list reference, so getItemCount and the save task both read
     * whatever the list holds at call time.
     */
    public List<String> paths;


    public MultiPhotoPreviewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }



    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

        ImageLoader.loadImageWithCrossFade(context, paths.get(position), 0, holder.image);
        // Each bind installs a new long-press listener, so a recycled holder never keeps the
        // handler of the item it showed before.
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The finishing/destroyed check keeps a dialog from opening over a dead window; a
                // context that is not an Activity never gets a sheet.
                if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {

                    // The position is read when the press happens, not taken from the bind, so the
                    // sheet targets the item's current place in the list.
                    showBottomSheet(holder.getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // may still react.
                return false;
            }
        });

    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_multi_photo, parent,false);
        return new ImageViewHolder(view);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SketchImageView image;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);
            // Zoom is switched on once, when the holder is created, and stays on across rebinds.
            image.setZoomEnabled(true);
        }
    }

    /**
     * Created on the first long press and reused afterwards; saveImage's onPostExecute reads it,
     * and the save is started from this sheet, so the field is set by then.
     */
    public BottomSheetDialog bottomSheetDialog;


    @SuppressLint("StaticFieldLeak")
    public final void saveImage(int position) {

        new AsyncTask<Void, Void, String>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public String doInBackground(Void... voids) {
                // If the Activity is gone by the time the worker runs, the failure message is
                // returned without touching the path.
                if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                String path = paths.get(position);
                if (StringUtils.isEmpty(path)) {
                    return "文件路径错误";
                } else {
                  // Only URL paths are saved; a path that is not a URL returns the failure
                  // message.
                  if (StringUtils.isUrl(path)) {
                      Future<File> future = ImageLoader.loadFileFuture(context, path, Integer.MIN_VALUE, Integer.MIN_VALUE);
                      try {
                          // get() blocks this worker thread until the image loader has produced a
                          // local file for the URL.
                          File file = future.get();
                          // The name comes from a hash of the file's contents, so the same image
                          // reached through two different URLs gets the same target name, and the
                          // exists check below rejects the second save.
                          String filename = FileHashUtils.getFileHash(file.getAbsolutePath());
                          File targetFile;
                          String localPath = PathConfig.imageSaveDir;
                          // The extension follows the URL ending: "x.gif" becomes hash.gif, while
                          // "x.png" or any other ending becomes hash.jpg.
                          if (path.endsWith(".gif")) {

                              targetFile = new File(localPath, filename + ".gif");
                          } else {
                              targetFile = new File(localPath, filename + ".jpg");
                          }
                          if(targetFile.exists()){
                              return "图片已存在";
                          }
                          boolean b1 = FileUtils.copy(file, targetFile);
                          if (b1) {

                              // let the system gallery pick up the new file
                              Uri uri = Uri.fromFile(targetFile);
                              context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                              DisplayUtils.notifyMediaStore(AppContext.INSTANCE.getContext(), targetFile.getPath());

                              return "图片已保存至 " + localPath;

                          } else {
                              return "图片保存失败，请检查权限";

                          }
                      } catch (Exception e) {
                          LogUtils2.logException(e);
                          return "图片下载失败";
                      }

                  } else {
                    return "图片下载失败";

                  }
                }
                } else{
                    return "图片下载失败";
                }
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                ToastUtils2.show(s);
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        }.executeOnExecutor(ThreadUtils.getIoPool());
    }

    private class StoragePermissionClickListener implements View.OnClickListener {
        /**
         * Fixed when the sheet opens, so the save still targets that item even if the permission
         * prompt takes a while.
         */
        private int position;

        private StoragePermissionClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ViewClickHelper.onViewClicked(v);

            List<PermissionBean> permissionBeans = new ArrayList<>();
            permissionBeans.add(new PermissionBean("STORAGE",
                    context.getString(R.string.permission_title_STORAGE),
                    context.getString(R.string.permission_message_STORAGE)));
            // The request completes asynchronously; its outcome arrives in
            // StoragePermissionCallback, which reads this listener's position.
            PermissionHelper.INSTANCE.request(context, permissionBeans, new StoragePermissionCallback(this));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private  class StoragePermissionCallback implements PermissionHelper.PermissionCallback {

            private final StoragePermissionClickListener clickListener;

            private StoragePermissionCallback(StoragePermissionClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDenied(@NonNull List<String> permanentlyDenied, @NonNull List<String> denied) {
                String permission;
                // Only one permission is checked: READ_MEDIA_IMAGES on API 33 and later,
                // READ_EXTERNAL_STORAGE before that. If neither list contains it, nothing is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                // A permanent denial is checked first and opens a dialog pointing to settings; an
                // ordinary denial only shows a warning toast.
                if (permanentlyDenied.contains(permission)) {
                    PermissionDialogUtil.show(context, "请在设置中开启存储权限");
                } else if (denied.contains(permission)) {
                    ToastUtils2.showWarning("请授予存储权限");
                }
            }

            @Override
            public void onGranted(@NonNull List<String> granted) {
                // The save starts only after the grant, using the position captured by the
                // listener.
                saveImage(clickListener.position);
            }

        }
    }

    public final void showBottomSheet(int position) {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(context);
        }
        // The sheet is shown before its content is set. Each call inflates a fresh layout and
        // replaces the content, so the click listeners always carry the new position.
        bottomSheetDialog.show();


        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog, null);
        TextView saveToAlum = layout.findViewById(R.id.save_to_alum);
        TextView reportReal = layout.findViewById(R.id.report_real);
        saveToAlum.setOnClickListener(new StoragePermissionClickListener(position));
        // The report option only dismisses the sheet.
        reportReal.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ViewClickHelper.onViewClicked(v);
                bottomSheetDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        bottomSheetDialog.setContentView(layout);
    }

}

/*
 * Saves a slide's MP4 into the device's DCIM/Camera folder after asking for storage permission.
 * exportSlide either saves at once or, when no local save location is stored yet, opens a folder
 * picker under request code 1004. The host screen must forward its activity result to
 * handleResult, which stores the picked path and then saves. saveSlideToGallery copies a local
 * file whose MD5 matches the slide's etag and otherwise hands a remote URL to the download screen.
 */
package app.media3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.modules.main.ui.activity.DownLoadWorkActivity;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SlideExporter {
    public Context context;
    public Dialog dialog;
    /**
     * When set, this takes precedence for starting screens, so picker results return to the
     * fragment.
     */
    public Fragment fragment;
    /**
     * Read only by handleResult; exportSlide's parameter does not update it, so a save resumed
     * after the picker uses this field, which is false unless the caller sets it.
     */
    public boolean highQuality = false;

    public SlideExporter(Context context) {
        this.context = context;
    }

    /**
     * Delegates to the download screen with its last flag false; cacheKey may be null, as when the
     * slide carries a full URL.
     */
    public final void launchDownload(String url, String outputPath, String cacheKey) {
        DownLoadWorkActivity.showActivity(context, url, outputPath, cacheKey, false);
    }

    public void exportSlide(final Slide slide, final boolean highQuality) {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean(
                "STORAGE",
                context.getString(2131887764),
                context.getString(2131887757)));
        PermissionHelper.INSTANCE.request(context, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedPermission) {
                // Only the presence of the stored value is checked; saveSlideToGallery writes
                // under DCIM/Camera regardless of it.
                if (ValidationUtils.isStringNotEmpty(MyPreference.INSTANCE.getLocalSave())) {
                    saveSlideToGallery(slide, highQuality);
                } else {
                    Intent intent = new Intent(context, MyFileManagerActivity.class);
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    intent.putExtra("path", path);
                    // The request code must stay 1004, the only code handleResult acts on.
                    startActivityForResult(intent, 1004);
                }
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermission, @NonNull List<String> permanentlyDeniedPermission) {
                ToastUtils2.showShortToast(context.getApplicationContext(), context.getString(2131887746));
            }
        });
    }

    public void handleResultForSession(int requestCode, int resultCode, Intent data, VideoSession videoSession) {
        handleResult(requestCode, resultCode, data, videoSession, null);
    }

    public void handleResult(int requestCode, int resultCode, Intent data, VideoSession videoSession, Slide photoAlbumSlide) {
        if (1004 == requestCode) {
            // An explicit slide wins over the session's; with both null this throws
            // NullPointerException. resultCode is not consulted, so any result carrying a file
            // extra proceeds.
            Slide slide = photoAlbumSlide != null ? photoAlbumSlide : videoSession.settingVideo;
            if (data != null) {
                BaseBundle bundle = data.getExtras();
                if (bundle != null) {
                    String path = bundle.getString("file");
                    // Persisting the picked path makes later exportSlide calls skip the picker.
                    MyPreference.INSTANCE.setLocalSave(path);
                    saveSlideToGallery(slide, highQuality);
                }
            }
        }
    }

    public void handleResultForSlide(int requestCode, int resultCode, Intent data, Slide slide) {
        handleResult(requestCode, resultCode, data, null, slide);
    }

    public void saveSlideToGallery(Slide slide, boolean highQuality) {

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Named by the current time in milliseconds, so saves only collide when made in the same
        // millisecond.
        String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + timestamp + ".mp4";
        if (highQuality) {
            String highVideoUrl;
            // Every .mp4 occurrence is replaced: a/b.mp4 becomes a/b_heigh.mp4.
            highVideoUrl = slide.getMp4Path().replace(".mp4", "_heigh.mp4");
            String path = AppConfig.externalDir + highVideoUrl;
            File file = new File(path);
            // The MD5 checked is that of the regular file, while the copy is of the _heigh file;
            // if either test fails nothing happens and no message is shown.
            if (file.exists() && FileMd5Util.getFileMd5(AppConfig.externalDir + slide.getMp4Path()).equals(slide.getMp4Etag())) {
                try {
                    FileUtils.copyFile(file, new File(outputPath));
                    AppUtil.requestMediaScan(context, outputPath);
                    ToastUtils2.showShortToast(context, MyApplication.getToString(2131886643));
                } catch (IOException e) {
                    LogUtil.e(e);
                    ToastUtils2.showShortToast(context, MyApplication.getToString(2131886642));
                }
            }
        } else {
            try {
                String url = slide.getMp4Path();
                // Race album looks the etag up in the album table, any other race in the video
                // table; the first match's path replaces the slide's own, which is kept when
                // nothing matches.
                if (!"album".equals(slide.getRace())) {
                    List<Video> videos = VideoDao.getInstance().findByEtag(slide.getMp4Etag());
                    if (ValidationUtils.isCollectionNotEmpty(videos)) {
                        url = videos.get(0).getMp4Path();
                    }
                } else {
                    List<Album> albums = AlbumDao.getInstance().findByEtag(slide.getMp4Etag());
                    if (ValidationUtils.isCollectionNotEmpty(albums)) {
                        url = albums.get(0).getMp4Path();
                    }
                }
                File file = new File(AppConfig.externalDir + url);
                // The local copy is used only when the file's MD5 equals the etag; a missing or
                // different file falls through to downloading.
                if (file.exists() && FileMd5Util.getFileMd5(AppConfig.externalDir + url).equals(slide.getMp4Etag())) {
                    FileUtils.copyFile(file, new File(outputPath));
                    AppUtil.requestMediaScan(context, outputPath);
                    ToastUtils2.showShortToast(context, MyApplication.getToString(2131886643));
                } else {
                    String href = slide.getMp4Url();
                    // A full MP4 URL is preferred; otherwise the relative path is resolved to a
                    // URL and its local path is passed as the cache key; with neither, the failure
                    // message is shown.
                    if (ValidationUtils.isStringNotEmpty(href)) {
                        launchDownload(href, outputPath, null);
                    } else if (ValidationUtils.isStringNotEmpty(url)) {
                        String url2 = AppConfig.resolveUrl(url);
                        String externalUrl = AppConfig.externalDir + url;
                        launchDownload(url2, outputPath, externalUrl);
                    } else {
                        ToastUtils2.showShortToast(context, MyApplication.getToString(2131886642));
                    }
                }
            } catch (IOException e) {
                // Copy failures land here and show the same failure message as a missing source.
                LogUtil.e(e);
                ToastUtils2.showShortToast(context, MyApplication.getToString(2131886642));
            }
        }
    }

    public void startActivity(Intent intent) {
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Without a fragment or an Activity context, the picker starts with no result expected, so
     * nothing reaches handleResult and no save follows.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

}

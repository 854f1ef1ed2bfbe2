/*
 * Sends a ShareObject to the share channel its numeric channel field picks. In-app forward
 * channels finish at once and post a result event. The WeChat and QQ channels build SDK requests
 * from the object's URL, title, description and a locally cached logo. A remote logo URL maps to a
 * local file: its URI path, without the leading slash, goes through FilePathUtil, and a
 * "_mini.jpg" sibling serves as the thumbnail, compressed from a cached original or downloaded
 * first when missing. prepareAndShare, share and shareWithDownloadedLogo all end in dispatchShare,
 * which stores the object in SharePresenter.sharedObject and updates the shared flag.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.util2.AppContext;
import app.util2.LogUtils2;
import app.config.AppConfig;
import cn.galvivo.util.FilePathUtil;
import app.util2.StringUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.module_share.QQShareListener;
import cn.galvivo.R;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.util.ImageUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import network.download.DownloadManager;

import event.ShareEvent2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import network.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareProxy {
    /**
     * WX_APP_ID is read by the static install check and by getWxApi; QQ_APP_ID by each Tencent
     * instance built in the QQ methods.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Context for the cached WeChat handle, the QQ share calls, string resources and FileProvider
     * URIs; set in the constructor.
     */
    public Activity activity;
    /**
     * Becomes true only when a forward channel finishes in dispatchShare, and is reset to false at
     * the start of every other dispatch; no code here sets it after a WeChat or QQ send.
     */
    public boolean shared;
    /**
     * Starts null; getWxApi creates and registers it on first use, so other methods should go
     * through getWxApi rather than read the field.
     */
    public IWXAPI wxApi;

    public ShareProxy(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes the thumbnail path and channel into the caller's object, then dispatches. mini_path
     * is a relative cache path, and an empty one makes the later bitmap and QQ path lookups fall
     * back to inner/logo.jpg.
     */
    public void prepareAndShare(int channel, ShareObject shareObject, String mini_path, ShareCompleteListener listener) {
        shareObject.mini_path = mini_path;
        shareObject.channel = channel;
        dispatchShare(shareObject, listener);
    }

    /**
     * The object goes to SharePresenter.sharedObject before any check, so it is set on every call.
     * A channel that matches none of the branches only gets its share_type defaulted: nothing is
     * sent and the listener is never called.
     */
    public void dispatchShare(ShareObject shareObject, ShareCompleteListener listener) {
        SharePresenter.sharedObject = shareObject;
        // 站内转发类渠道
        if (shareObject.channel == 12
                || shareObject.channel == 15
                || shareObject.channel == 0
                || shareObject.channel == 16
                || shareObject.channel == 18) {
            // The success toast needs a non-empty title; the result event and listener run either
            // way.
            if (StringUtils.isNotEmpty(shareObject.title)) {
                ToastUtils2.showShortToast(this.activity, this.activity.getString(R.string.share_success));
            }
            shared = true;
            // Forward channels report success at once with option "forward"; no network or SDK
            // call happens.
            postShareResult(shareObject, true, "forward");
            if (listener != null) {
                listener.onShareComplete();
            }
            return;
        }
        shared = false;
        // Defaulting here changes the caller's object, so a null type behaves exactly like
        // "normal" in every branch below.
        if (shareObject.share_type == null) {
            shareObject.share_type = "normal";
        }
        // 微信: 2 好友, 1 朋友圈
        if (shareObject.channel == 2 || shareObject.channel == 1) {
            // The mini program card applies only to channel 2 with type "normal" and page_type
            // "mp"; channel 1 with the same fields falls through to the webpage share. The
            // listener is handed on because that method may finish only after a download.
            if (shareObject.channel == 2 && "normal".equals(shareObject.share_type) && "mp".equals(shareObject.page_type)) {
                shareMiniProgramWithLogo(shareObject, listener);
            } else {
                if ("normal".equals(shareObject.share_type)) {
                    // mini_path is decoded into a Bitmap; a missing file yields null, and
                    // shareWebpage then sends without thumbnail bytes.
                    Bitmap logoBitmap = getLogoBitmap(shareObject.mini_path);
                    shareWebpage(shareObject.url, shareObject.title, shareObject.desc, logoBitmap, shareObject.channel == 1);
                } else if ("image".equals(shareObject.share_type)) {
                    // In image mode the full image comes from logo_url and the thumbnail from
                    // mini_path. A share_type other than "normal" or "image" sends nothing but
                    // still reaches the listener below.
                    shareImageToWeChat(shareObject.logo_url, getLogoBitmap(shareObject.mini_path), shareObject.channel == 1);
                }
                // Runs as soon as the request is handed to the SDK, or after an early return such
                // as WeChat being absent, so it does not mean the user finished sharing.
                if (listener != null) {
                    listener.onShareComplete();
                }
            }
        // QQ: 6 好友, 7 空间
        } else if (shareObject.channel == 6 || shareObject.channel == 7) {
            // Any type other than "normal" becomes an image share of logo_url; both QQ calls
            // receive an absolute local path from getLocalMiniPath rather than a URL.
            if ("normal".equals(shareObject.share_type)) {
                shareToQQ(shareObject.url, shareObject.title, shareObject.desc, getLocalMiniPath(shareObject.mini_path), shareObject.channel == 7);
            } else {
                shareImageToQQ(getLocalMiniPath(shareObject.logo_url), shareObject.channel == 7);
            }
            // As with WeChat, the listener fires right after the QQ call returns, including when
            // QQ is not installed.
            if (listener != null) {
                listener.onShareComplete();
            }
        }
    }

    /**
     * Makes sure a "_mini.jpg" thumbnail for mp_logo_url exists locally, then sends the mini
     * program card. An empty mp_logo_url, or one not starting with "http", clears mini_path and
     * returns without sending and without calling the listener.
     */
    public final void shareMiniProgramWithLogo(ShareObject shareObject, ShareCompleteListener listener) {
        if (shareObject != null) {
            if (StringUtils.isEmpty(shareObject.mp_logo_url)) {
                shareObject.mini_path = "";
                return;
            }
            String localPath = "";
            if (shareObject.mp_logo_url.startsWith("http")) {
                URI mUri = URI.create(shareObject.mp_logo_url);
                localPath = mUri.getPath().substring(1);
            }
            if (TextUtils.isEmpty(localPath)) {
                shareObject.mini_path = "";
                return;
            }
            // Thumbnail naming: "img/a.png" and "img/a.jpg" both give "img/a_mini.jpg", while any
            // other ending, say "img/a.webp", gets the suffix appended as "img/a.webp_mini.jpg".
            String localMiniPath = localPath + "_mini.jpg";
            if (localPath.endsWith(".jpg")) {
                localMiniPath = localPath.replace(".jpg", "_mini.jpg");
            } else if (localPath.endsWith(".png")) {
                localMiniPath = localPath.replace(".png", "_mini.jpg");
            }
            final String miniPathF = localMiniPath;
            String logoUrl = shareObject.mp_logo_url;
            // The absolute paths serve only for file checks and compression; mini_path keeps the
            // relative form because readFileBytes resolves it again.
            final String localLogoPath = FilePathUtil.resolvePath(localPath);
            final String localMiniFilePath = FilePathUtil.resolvePath(localMiniPath);
            File miniFile = new File(localMiniFilePath);
            LogUtils2.logWithTag("ShareProxy", "shareMiniProgram, logoUrl = " + logoUrl + ", localMiniPath = " + localMiniFilePath + ", miniFile.exists() = " + miniFile.exists());
            // Set before branching so the cached and local-original branches send with this
            // thumbnail path.
            shareObject.mini_path = localMiniPath;
            // The cached and local-logo branches send the card and complete the listener at once.
            // The download callbacks complete it after the download ends.
            if (miniFile.exists()) {
                shareMiniProgram(shareObject);
                if (listener != null) {
                    listener.onShareComplete();
                }
            } else {
                File logoFile = new File(localLogoPath);
                if (logoFile.exists()) {
                    // The original is already cached, so the thumbnail is made synchronously on
                    // the calling thread before the card is sent.
                    ImageUtil.INS.compressImageWithLength(localLogoPath, localMiniFilePath, 100, 100, 90);
                    shareMiniProgram(shareObject);
                    if (listener != null) {
                        listener.onShareComplete();
                    }
                } else {
                    if (!StringUtils.isHttpUrl(shareObject.mp_logo_url))
                        shareObject.mp_logo_url = StringUtils.joinPath(shareObject.mp_logo_url, ServerConfig.INSTANCE.getCdnUrl());
                    // The file is stored under AppConfig.externalDir at the same relative path;
                    // onSuccess ignores its path argument and compresses from localLogoPath.
                    DownloadManager.getInstance().downloadFile(shareObject.mp_logo_url, AppConfig.externalDir, localPath, new DownloadManager.DownloadListener2() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long total, long count) {

                        }

                        @Override
                        public void onFailure(String error) {
                            LogUtils2.logWithTag("ShareProxy", "shareMiniProgram: onFailure");
                            // On failure the card still goes out; with mini_path emptied,
                            // readFileBytes falls back to inner/logo.jpg for the thumbnail.
                            shareObject.mini_path = "";
                            shareMiniProgram(shareObject);
                            if (listener != null) {
                                listener.onShareComplete();
                            }
                        }

                        @Override
                        public void onSuccess(String path) {
                            LogUtils2.logWithTag("ShareProxy", "shareMiniProgram: onSuccess, localPath = " + localLogoPath + ", localMiniPath = " + localMiniFilePath);

                            ImageUtil.INS.compressImageWithLength(localLogoPath, localMiniFilePath, 100, 100, 90);
                            // Writes the relative thumbnail path again before sending, the same
                            // value set before the download began.
                            shareObject.mini_path = miniPathF;

                            shareMiniProgram(shareObject);
                            if (listener != null) {
                                listener.onShareComplete();
                            }
                        }
                    });
                }
            }
        } else {
            shareObject.mini_path = "";
        }
    }

    /**
     * Dispatches with whatever channel and mini_path the object already carries, and with no
     * completion listener.
     */
    public void share(ShareObject shareObject) {
        dispatchShare(shareObject, null);
    }

    /**
     * Same cache, compress or download steps as shareMiniProgramWithLogo, but on logo_url, ending
     * in prepareAndShare with the relative thumbnail path. An empty or non-"http" logo_url, or a
     * failed download, dispatches with an empty path instead, so every branch here ends in
     * prepareAndShare and thus the listener.
     */
    public void shareWithDownloadedLogo(int channel, ShareObject shareObject, ShareCompleteListener listener) {
        if (shareObject == null || StringUtils.isEmpty(shareObject.logo_url)) {
            prepareAndShare(channel, shareObject, "", listener);
            return;
        }

        String localPath = "";
        if (!TextUtils.isEmpty(shareObject.logo_url)) {
            if (shareObject.logo_url.startsWith("http")) {
                URI mUri = URI.create(shareObject.logo_url);
                localPath = mUri.getPath().substring(1);
            }
        }
        if (TextUtils.isEmpty(localPath)) {
            prepareAndShare(channel, shareObject, "", listener);
            return;
        }

        String localMiniPath = localPath + "_mini.jpg";
        if (localPath.endsWith(".jpg")) {
            localMiniPath = localPath.replace(".jpg", "_mini.jpg");
        } else if (localPath.endsWith(".png")) {
            localMiniPath = localPath.replace(".png", "_mini.jpg");
        }
        final String miniPathF = localMiniPath;

        String logoUrl = shareObject.logo_url;
        final String localPathF = FilePathUtil.resolvePath(localPath);
        final String localMiniPathF = FilePathUtil.resolvePath(localMiniPath);
        File miniFile = new File(localMiniPathF);
        // A cached thumbnail is reused as is; the relative path, not the resolved one, is what
        // prepareAndShare stores.
        if (miniFile.exists()) {
            prepareAndShare(channel, shareObject, localMiniPath, listener);
        } else {
            LogUtils2.logWithTag("ShareProxy", "downloadLogoAndShare, logoUrl = " + logoUrl + ", localMiniPath = " + localMiniPathF + ", miniFile.exists() = " + miniFile.exists() + ", localPath = " + localPathF);
            File logoFile = new File(localPathF);
            if (logoFile.exists()) {
                // Compresses from the cached original synchronously, then dispatches; no download
                // is needed.
                ImageUtil.INS.compressImageWithLength(localPathF, localMiniPathF, 100, 100, 90);
                prepareAndShare(channel, shareObject, localMiniPath, listener);
            } else {
                if (!StringUtils.isHttpUrl(shareObject.logo_url))
                    shareObject.logo_url = StringUtils.joinPath(shareObject.logo_url, ServerConfig.INSTANCE.getCdnUrl());
                // The logo is downloaded only when neither file is present; dispatch then waits
                // for one of the two callbacks below.
                DownloadManager.getInstance().downloadFile(shareObject.logo_url, AppConfig.externalDir, localPath, new DownloadManager.DownloadListener2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long total, long count) {

                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtils2.logWithTag("ShareProxy", "downloadLogoAndShare: onFailure");

                        // A failed download still shares, falling back to the default logo through
                        // the empty mini path.
                        prepareAndShare(channel, shareObject, "", listener);
                    }

                    @Override
                    public void onSuccess(String path) {
                        LogUtils2.logWithTag("ShareProxy", "downloadLogoAndShare: onSuccess, localPath = " + localPathF + ", localMiniPath = " + localMiniPathF);
                        ImageUtil.INS.compressImageWithLength(localPathF, localMiniPathF, 100, 100, 90);
                        // miniPathF is the relative path captured before the download, the same
                        // value the cached branch would pass.
                        prepareAndShare(channel, shareObject, miniPathF, listener);
                    }
                });
            }
        }
    }

    /**
     * Called after a forward completes or after a WeChat or QQ request is handed to the SDK; it
     * carries no success flag.
     */
    public interface ShareCompleteListener {
        void onShareComplete();
    }

    // -------------------微信 ------------------- //

    public static boolean isWeChatInstalled() {
        // Builds and registers a fresh API object on the application context on every call instead
        // of using wxApi, so it works without an instance. If the SDK reports WeChat absent, a
        // package lookup of com.tencent.mm decides.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.INSTANCE.getContext(),
                WX_APP_ID);
        api.registerApp(WX_APP_ID);
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            installed = isAppInstalled(AppContext.INSTANCE.getContext(), "com.tencent.mm");
        }
        return installed;
    }

    /**
     * Shares a full image read from logoUrl. A missing WeChat shows a toast and an empty logoUrl
     * returns silently; in both cases nothing is sent.
     */
    public final void shareImageToWeChat(String logoUrl, Bitmap thumbBitmap, boolean shareToTimeLine) {
        LogUtils2.logWithTag("ShareProxy", "wechatShareImage, thumbBitmap = " + thumbBitmap + "\n" + logoUrl);
        boolean canShare = isWeChatInstalled();
        if (!canShare) {
            ToastUtils2.showToast("请先安装微信客户端");
            return;
        }

        if (StringUtils.isEmpty(logoUrl)) return;
        WXImageObject imageObject = new WXImageObject(getLogoBitmap(logoUrl));
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // Without a given thumbnail, the full image is scaled to 80x80 without cropping; if the
        // file cannot be decoded, the thumbnail stays null.
        if (thumbBitmap == null) {
            Bitmap bitmap = getLogoBitmap(logoUrl);
            if (bitmap != null) {
                thumbBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
            }
        }
        // The content-URI path is taken only when both the WeChat API level and the OS level pass;
        // otherwise the thumbnail bytes go straight into the message.
        if (supportsImageShareApi() && isAndroid11OrLater()) { // 支持Android 11及新api
            sendImageToWeiXinOs11(logoUrl, thumbBitmap, shareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        } else {
            msg.thumbData = createThumbnail(thumbBitmap, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "transaction_image";
            req.message = msg;
            req.scene = shareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            getWxApi().sendReq(req);
        }
    }

    public boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public boolean supportsImageShareApi() {
        // Asks the installed WeChat, through the cached handle, for its supported API level and
        // compares it with a fixed threshold; a lower value selects the older byte-based path.
        return getWxApi().getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * <p>在 Android 11 中使用 WXImageObject 的实现</p>
     */
    public void sendImageToWeiXinOs11(String logoUrl, final Bitmap thumbBitmap, final int scene) {
        // Without a thumbnail this path returns without sending anything; shareImageToWeChat
        // passes null when neither a thumbnail nor the image file could be decoded.
        if (thumbBitmap == null) {
            return;
        }


        // The full image is written to a file on the io scheduler, and the send happens on the
        // main thread once the file is emitted, so this method returns before the request goes
        // out.
        saveBitmapToFile(activity, getLogoBitmap(logoUrl))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // Turns the file into a FileProvider content URI readable by WeChat; the
                        // SDK receives this URI string as the image path.
                        String contentPath = getFileUri(activity, file);
                        LogUtils2.logWithTag("ShareProxy", "sendImageToWeiXinOs11, contentPath = " + contentPath);

                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(contentPath);
                        WXMediaMessage msg = new WXMediaMessage(imageObject);
                        int targetSize = 80;
                        // Scales the thumbnail to 80x80 without cropping, then encodes it as PNG
                        // and recycles the scaled result.
                        Bitmap targetBitmap = Bitmap.createScaledBitmap(thumbBitmap, targetSize, targetSize, true);
                        msg.thumbData = BitmapUtil.toPngBytes(targetBitmap, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "supplier";
                        req.message = msg;
                        req.scene = scene;
                        getWxApi().sendReq(req);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures in writing the file or building the request are only logged;
                        // nothing is sent and no caller is told.
                        LogUtils2.logWithTag("ShareProxy", "sendImageToWeiXinOs11, error = " + throwable);
                    }
                });
    }

    /**
     * Returns a cold Observable: nothing is written until something subscribes, and the work runs
     * on the io scheduler. Each run first deletes every regular file in shareData, so only the
     * newest image stays there, named img_ plus the current time in milliseconds.
     */
    public static Observable<File> saveBitmapToFile(@NonNull final Context context, @NonNull final Bitmap bitmap) {
        LogUtils2.logWithTag("ShareProxy", "bitmapSaveFile, bitmap = " + bitmap);
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                BufferedOutputStream out = null;
                try {
                    String filename = "img_" + System.currentTimeMillis() + ".jpg";
                    File dir = new File(context.getExternalFilesDir(null), "shareData");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    } else {
                        // 删除已存在文件
                        for (File item : dir.listFiles()) {
                            if (item.isFile()) {
                                item.delete();
                            }
                        }
                    }
                    File imageFile = new File(dir, filename);
                    out = new BufferedOutputStream(new FileOutputStream(imageFile));
                    // Always encoded as JPEG at quality 90, whatever the source format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    // The file is emitted after the flush; the stream is closed in finally, after
                    // onComplete.
                    emitter.onNext(imageFile);
                    emitter.onComplete();
                } catch (IOException e) {
                    emitter.onError(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            LogUtils2.logWithTag("ShareProxy", "Failed to close OutputStream.");
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns null when the file is null or missing. The authority is the package name plus
     * ".fileprovider", and read access to the URI is granted to the com.tencent.mm package.
     */
    public String getFileUri(Context context, File file) {
        String uriPrefix = null;
        String packageName = context.getPackageName();
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, packageName + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriPrefix = uri.toString();
        }
        return uriPrefix;
    }

    /**
     * Maps the path like loadBitmap (empty becomes inner/logo.jpg, an http URL becomes its path
     * without the leading slash), then reads the whole file in 1 KB chunks. Any IOException, a
     * missing file included, makes it return null.
     */
    public byte[] readFileBytes(String locPath) {
        if (StringUtils.isEmpty(locPath)) {
            locPath = "inner/logo.jpg";
        } else {
            if (locPath.startsWith("http")) {
                URI mUri = URI.create(locPath);
                locPath = mUri.getPath().substring(1);
            }
        }
        File file = new File(FilePathUtil.resolvePath(locPath));
        FileInputStream fileInputStream = null;
        byte[] data = null;
        try {
            fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * A null context or empty package name gives false; otherwise the package counts as installed
     * whenever getPackageInfo finds it, enabled or not.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Absolute local path for a relative path or http URL; an empty input gives the path of the
     * default inner/logo.jpg.
     */
    public final String getLocalMiniPath(String imageUrl) {
        return resolveLocalPath(imageUrl, false);
    }

    public final String resolveLocalPath(String imageUrl, boolean isMiniPath) {
        String localPath = "";
        if (isMiniPath) {
            localPath = imageUrl;
        } else {
            if (StringUtils.isEmpty(imageUrl)) {
                imageUrl = "inner/logo.jpg";
            } else {
                if (imageUrl.startsWith("http")) {
                    URI mUri = URI.create(imageUrl);
                    imageUrl = mUri.getPath().substring(1);
                }
            }
            localPath = FilePathUtil.resolvePath(imageUrl);
        }
        return localPath;
    }

    /**
     * 获得分享的logo单张图片
     */
    public final Bitmap getLogoBitmap(String logoUrl) {
        LogUtils2.logWithTag("ShareProxy", "getLogoBitmap, relativePath = " + logoUrl);
        // Always uses the mapped form, so logoUrl may be a relative path, an http URL or empty.
        return loadBitmap(logoUrl, false);
    }

    /**
     * With isMiniPath true the argument is decoded as a full file path as given.
     * BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, so
     * callers must handle a null Bitmap.
     */
    public final Bitmap loadBitmap(String imageUrl, boolean isMiniPath) {
        if (isMiniPath) return BitmapFactory.decodeFile(imageUrl);

        if (StringUtils.isEmpty(imageUrl)) {
            imageUrl = "inner/logo.jpg";
        } else {
            if (imageUrl.startsWith("http")) {
                URI mUri = URI.create(imageUrl);
                imageUrl = mUri.getPath().substring(1);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(FilePathUtil.resolvePath(imageUrl));
        LogUtils2.logWithTag("ShareProxy", "getLogoBitmap, path = " + imageUrl + ", bitmap = " + bitmap);
        return bitmap;
    }

    /**
     * Created once against the activity and registered with WX_APP_ID; later calls return the same
     * handle.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    /**
     * Sends a link card. A missing WeChat shows a toast and returns; a null thumbBitmap leaves
     * thumbData null.
     */
    public final void shareWebpage(String url, String title, String desc, Bitmap thumbBitmap, boolean shareToTimeLine) {
        boolean canShare = isWeChatInstalled();
        if (!canShare) {
            ToastUtils2.showToast("请先安装微信客户端");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Timeline posts use the description as the title and friend chats use the title; the
        // description is set in both cases.
        msg.title = shareToTimeLine ? desc : title;
        msg.description = desc;
        Bitmap bitmap = thumbBitmap;
        msg.thumbData = createThumbnail(bitmap, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "transaction_share";
        req.message = msg;
        req.scene = shareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getWxApi().sendReq(req);
    }

    /**
     * Draws the top-left square of the source, sized by its shorter side, into an 80x80 RGB_565
     * bitmap and encodes it as JPEG at quality 100. A null source returns null.
     */
    public static byte[] createThumbnail(Bitmap rawBitmap, boolean recycle) {
        if (rawBitmap == null) return null;
        int targetSize = 80;
        Bitmap targetBitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(targetBitmap);
        int srcWidth = rawBitmap.getWidth();
        int srcHeight = rawBitmap.getHeight();
        // E.g. a 200x300 portrait source and a 300x200 landscape source both use the region
        // (0,0)-(200,200), while a square source keeps its full area.
        if (srcHeight > srcWidth) {
            // 裁切前部
            srcHeight = srcWidth;
        } else {
            // 裁切前部
            srcWidth = srcHeight;
        }
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        Rect dest = new Rect(0, 0, targetSize, targetSize);
        canvas.drawBitmap(rawBitmap, src, dest, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * <p>
     * 判断 QQ 或 QQ Lite 是否已安装且未被禁用
     * </p>
     */
    public static boolean isQqInstalled() {
        final PackageManager packageManager = AppContext.INSTANCE.getContext().getPackageManager();
        boolean isQqInstalled = false;
        boolean isQqLiteInstalled = false;
        try {
            // A missing package throws NameNotFoundException and counts as not installed; each
            // package is checked on its own, so either one is enough.
            ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.mobileqq", 0);
            if (info != null && info.enabled) {
                isQqInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isQqInstalled = false;
        }
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.qqlite", 0);
            if (info != null && info.enabled) {
                isQqLiteInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isQqLiteInstalled = false;
        }
        return isQqLiteInstalled || isQqInstalled;
    }

    /**
     * Sends a link card to QQ friends or QZone. A new Tencent instance is created on each call and
     * results go to a new QQShareListener; QQ missing or disabled shows a toast and sends nothing.
     */
    public final void shareToQQ(String url, String title, String desc, String localUrl, boolean shareToQZone) {
        boolean canShare = isQqInstalled();
        if (!canShare) {
            ToastUtils2.showToast("请先安装QQ客户端或检查QQ是否被禁用");
            return;
        }

        Tencent api = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext(), "com.example.app.fileprovider");
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        LogUtils2.logWithTag("qqShare", "url: " + url);
        LogUtils2.logWithTag("qqShare", "logo: " + localUrl);
        if (shareToQZone) {
            // QZone takes the image under imageUrl as a list holding one path, while the friend
            // share takes a single string under the same key.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(localUrl);
            params.putSerializable("imageUrl", imageUrls);
        } else {
            params.putString("imageUrl", localUrl);
        }
        params.putString("appName", activity.getString(R.string.colorv_group));
        if (shareToQZone) {
            api.shareToQzone(activity, params, new QQShareListener());
        } else {
            api.shareToQQ(activity, params, new QQShareListener());
        }
    }

    /**
     * 在QQ中分享图片
     */
    public final void shareImageToQQ(String localUrl, boolean shareToQZone) {
        // Same install check and toast as shareToQQ; the image goes by local path under
        // imageLocalUrl and is sent through shareToQQ with a new QQShareListener.
        boolean canShare = isQqInstalled();
        if (!canShare) {
            ToastUtils2.showToast("请先安装QQ客户端或检查QQ是否被禁用");
            return;
        }

        final Tencent api = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext(), "com.example.app.fileprovider");
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localUrl);
        params.putString("appName", activity.getString(R.string.colorv_group));
        api.shareToQQ(activity, params, new QQShareListener());
    }

    /**
     * Builds the mini program card from mpid, mp_page_path and url, with thumbnail bytes read from
     * mini_path; an empty mini_path reads inner/logo.jpg instead.
     */
    public final void shareMiniProgram(ShareObject shareObject) {
        String miniUsername = shareObject.mpid;
        String miniPath = shareObject.mp_page_path;//分享到小程序后点击进入后的页面

        boolean canShare = isWeChatInstalled();
        if (!canShare) {
            ToastUtils2.showToast("请先安装微信客户端");
            return;
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = shareObject.url;
        miniProgramObj.userName = miniUsername;
        miniProgramObj.path = miniPath;
        // Debug builds mark the card with the preview type; otherwise miniprogramType is left
        // unset.
        if (config.AppConfig.debug) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;// 正式版:0，测试版:1，体验版:2
        }
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareObject.title;
        msg.description = shareObject.desc;
        // readFileBytes returns null when the file cannot be read, and thumbData is then null.
        msg.thumbData = readFileBytes(shareObject.mini_path);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        // Always targets a friend chat, whatever channel the object carries.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        getWxApi().sendReq(req);
    }

    /**
     * Builds {"option": option, "data": {success, id, kind, place, channel}} and posts it as a
     * ShareEvent2 on the default EventBus.
     */
    public final void postShareResult(ShareObject obj, Boolean success, String option) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("option", option);

            JSONObject body = new JSONObject();
            body.put("success", success);
            body.put("id", obj.id);
            body.put("kind", obj.kind);
            body.put("place", obj.place);
            body.put("channel", obj.channel);

            jsonObject.put("data", body);
            LogUtils2.logWithTag("ShareProxy", jsonObject.toString());

        } catch (JSONException e) {
        }
        // Posted even when a put above threw, carrying whichever keys were set before the failure.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareEvent2(jsonObject));
    }
}

/*
 * Sends shares to WeChat and QQ, choosing the path from a ShareObject's channel and share_type and
 * building SDK requests with small thumbnails. share is the main entry point: a few channels
 * finish at once with a success event. Channel 2 "normal" "mp" shares move to a worker thread that
 * prepares a mini picture, then post back to the UI handler to send a mini program message. The
 * remaining shares go out as a webpage, an image or a QQ message. Paths that start with "http" are
 * cut down to their URI path without the leading slash before FilePathUtil.resolvePath maps them
 * locally.
 */
package app.media3;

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

import org.greenrobot.eventbus.EventBus;
import app.config.AppConfig;
import event.ShareEvent2;
import app.share.SharePresenter;
import app.util2.AppContext;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.module_share.QQShareListener;
import app.share.BitmapUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方分享（微信、QQ），支持发送微信小程序消息
 */
public class ShareProxy {
    private static final String TAG = "ShareProxy";
    /**
     * Set by the constructor and used for QQ SDK calls, the app name string, WeChat API creation
     * and file URIs, so it must not be null when those run.
     */
    public Activity activity;
    /**
     * Created lazily by getWxApi, so read it through that method because this field may still be
     * null.
     */
    public IWXAPI wxApi;
    /**
     * share sets this to true only for the immediate-success channels, and to false before any
     * third-party send.
     */
    public boolean shared;

    //region 分享对外公开方法
    public void shareObjectImage(ShareObject shareObject) {
        // A null object does nothing. Unlike share, this path treats logo_url and mini_path as
        // local file paths (isLocal true): logo_url is used unchanged and mini_path is decoded
        // directly, with no default logo fallback. Only the "image" share_type is handled here.
        if (null == shareObject) {
            return;
        }
        // channel 1 为朋友圈，7 为QQ空间
        if (shareObject.channel == 2 || shareObject.channel == 1) {
            if (shareObject.share_type.equals("image")) {
                // Channel 1 sets shareMoment so the timeline scene is used; channel 2 goes to a
                // chat session.
                shareWechatImage(resolveLocalPath(shareObject.logo_url, true), decodeLogo(shareObject.mini_path, true), shareObject.channel == 1);
            }
        } else if (shareObject.channel == 6 || shareObject.channel == 7) {
            if (shareObject.share_type.equals("image")) {
                // Channel 7 passes true as the Qzone flag; channel 6 passes false.
                shareImageToQQ(resolveLocalPath(shareObject.logo_url, true), shareObject.channel == 7);
            }
        }
    }


    /**
     * The ShareCount SynchronizationEvent (1, 0) is posted right after share returns, whatever the
     * outcome, even when share returned early because no app was installed.
     */
    public void shareAndReport(ShareObject shareObject) {
        share(shareObject, null);
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.ShareCount, 1, 0));
    }

    public void share(ShareObject shareObject, ShareCallback shareCallback) {
        // The object is stored in the static SharePresenter.sharedObject before any branch, so it
        // is recorded even for early returns and for channels that match no branch.
        SharePresenter.sharedObject = shareObject;
        // These five channels need no third-party app. The toast shows only when the title is
        // non-empty, the callback runs, and a "forward" success event is posted. Only this branch
        // calls sendShareEvent.
        if (shareObject.channel == 12
                || shareObject.channel == 15
                || shareObject.channel == 0
                || shareObject.channel == 16
                || shareObject.channel == 18) {
            if (ValidationUtils.isStringNotEmpty(shareObject.title)) {
                ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.op_success));
            }
            shared = true;
            if (null != shareCallback) {
                shareCallback.onShareComplete();
            }
            sendShareEvent(shareObject, true, "forward");
            return;
        }

        this.shared = false;
        // channel 1 为朋友圈，7 为QQ空间
        if (shareObject.channel == 2 || shareObject.channel == 1) {
            // Only a channel 2 (session) "normal" share with page_type "mp" becomes a mini
            // program. This check runs before the generic "normal" branch so such shares are not
            // sent as webpages. "mp".equals also tolerates a null page_type.
            if (shareObject.channel == 2 && shareObject.share_type.equals("normal") && "mp".equals(shareObject.page_type)) {
                shareMiniProgramAsync(shareObject);
                return;
            }

            if (shareObject.share_type.equals("normal")) {
                // mini_path is decoded as the thumbnail; if it is empty, getLogoBitmap falls back
                // to inner/logo.jpg.
                shareWebpage(shareObject.url, shareObject.title, shareObject.desc, getLogoBitmap(shareObject.mini_path), shareObject.channel == 1);
            } else if (shareObject.share_type.equals("image")) {
                // logo_url is passed as the image path, and shareWechatImage decodes it through
                // getLogoBitmap.
                shareWechatImage(shareObject.logo_url, getLogoBitmap(shareObject.mini_path), shareObject.channel == 1);
            }
        } else if (shareObject.channel == 6 || shareObject.channel == 7) {
            if (shareObject.share_type.equals("normal")) {
                shareToQQ(shareObject.url, shareObject.title, shareObject.desc, getLocalLogoPath(shareObject.mini_path), shareObject.channel == 7);
            } else {
                // Any share_type other than "normal", not just "image", ends up here as a QQ image
                // share.
                shareImageToQQ(getLocalLogoPath(shareObject.logo_url), shareObject.channel == 7);
            }
        }
    }
    //endregion

    //region  公共方法
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty package name returns false without any lookup.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks two QQ package names and returns true if either is installed and enabled. A disabled
     * app counts as missing, which matches the toast text shown by the QQ share methods.
     */
    public static boolean isQqInstalled() {
        PackageManager pm = AppContext.INSTANCE.getContext().getPackageManager();
        boolean tom, tim;
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.tencent.mobileqq", 0);
            tom = (info != null && info.enabled);
        } catch (PackageManager.NameNotFoundException e) {
            tom = false;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.tencent.qqlite", 0);
            tim = (info != null && info.enabled);
        } catch (PackageManager.NameNotFoundException e) {
            tim = false;
        }
        return tim || tom;
    }

    public static boolean isWeChatInstalled() {
        AppContext context = AppContext.INSTANCE;
        // Being static, this cannot use the cached wxApi, so it creates and registers a new API
        // object on every call.
        IWXAPI parentAppApi = WXAPIFactory.createWXAPI(context.getContext(), "YOUR_WECHAT_APP_ID");
        parentAppApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean isInstalled = parentAppApi.isWXAppInstalled();
        if (!isInstalled) {
            // Falls back to a plain package lookup when the SDK reports WeChat as not installed.
            isInstalled = isPackageInstalled(context.getContext(), "com.tencent.mm");
        }
        return isInstalled;
    }

    public final String getLocalLogoPath(String filePath) {
        // With isLocalRes false, an empty path becomes inner/logo.jpg and an http URL is reduced
        // to its path, both resolved through FilePathUtil.
        return resolveLocalPath(filePath, false);
    }

    public final Bitmap getLogoBitmap(String mini_path) {
        LogUtil.d(TAG, "getLogoBitmap, relativePath = " + mini_path);
        return decodeLogo(mini_path, false);
    }

    /**
     * With isLocal true the path is decoded as given. Otherwise it is normalised first: a URL
     * whose path is /a/b.jpg becomes a/b.jpg, then resolvePath maps it. BitmapFactory.decodeFile
     * returns null when the file is missing or cannot be decoded, so callers must handle a null
     * bitmap.
     */
    public final Bitmap decodeLogo(String filePath, boolean isLocal) {
        if (isLocal) {
            return BitmapFactory.decodeFile(filePath);
        }
        //如果mini_path为空，显示默认Logo
        if (ValidationUtils.isStringEmpty(filePath)) {
            filePath = "inner/logo.jpg";
        } else {
            if (filePath.startsWith("http")) {
                URI uri = URI.create(filePath);
                String rawPath = uri.getPath(); // /aaa/bbb/
                filePath = rawPath.substring(1); // 去除/斜杠
            }
        }
        LogUtil.d(TAG, "getLogoBitmap, path = " + filePath);
        String localPicPath = FilePathUtil.resolvePath(filePath);
        return BitmapFactory.decodeFile(localPicPath);
    }

    /**
     * Applies the same normalisation as decodeLogo but returns the resolved path instead of a
     * bitmap. With isLocalRes true the input, even null, comes back unchanged.
     */
    public final String resolveLocalPath(String url, boolean isLocalRes) {
        String localPath;
        if (isLocalRes) {
            localPath = url;
        } else {
            //http开头的不能作为本地resolvePath的参数，否则会乱（/xxxx）
            if (ValidationUtils.isStringEmpty(url)) {
                url = "inner/logo.jpg";
            } else {
                if (url.startsWith("http")) {
                    URI uri = URI.create(url);
                    String rawPath = uri.getPath(); // /aaa/bbb/
                    url = rawPath.substring(1); // 去除/斜杠
                }
            }
            localPath = FilePathUtil.resolvePath(url);
        }
        return localPath;
    }


    /**
     * Returns the unresolved relative path of an "_mini.jpg" thumbnail, creating it from the full
     * image and downloading that image first if needed. It blocks on disk and network, which is
     * why MiniPathTask calls it off the UI thread. An empty logoUrl returns "".
     */
    public String getMiniPicByLogoUrl(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            return "";
        }
        //http开头的不能作为本地resolvePath的参数，否则会乱（/xxxx）
        String localPath = logoUrl;
        if (logoUrl.startsWith("http")) {
            URI uri = URI.create(localPath);
            String rawPath = uri.getPath(); // /aaa/bbb/
            localPath = rawPath.substring(1); // 去除/斜杠
        }
        // Example: "a/b.png" becomes "a/b_mini.jpg", "a/b.jpg" becomes "a/b_mini.jpg", and a name
        // with no such suffix, like "a/b", also becomes "a/b_mini.jpg".
        String miniLocalPath = localPath + "_mini.jpg";
        if (localPath.endsWith(".jpg")) {
            miniLocalPath = localPath.replace(".jpg", "_mini.jpg");
        } else if (localPath.endsWith(".png")) {
            miniLocalPath = localPath.replace(".png", "_mini.jpg");
        }

        String localMiniPath = FilePathUtil.resolvePath(miniLocalPath);
        File mini = new File(localMiniPath);
        LogUtil.d(TAG, "checkMiniPicByLogoUrl, logoUrl = " + logoUrl + ", localMiniPath = " + localMiniPath + ", mini.exists() = " + mini.exists());
        // A thumbnail already on disk is reused, so repeat shares skip compression and download.
        if (mini.exists()) {
            return miniLocalPath;
        }
        String localFullPath = FilePathUtil.resolvePath(localPath);
        File file = new File(localFullPath);
        if (file.exists()) {
            ImageUtil.INS.compressImageWithLength(localFullPath, localMiniPath, 100, 100, 90);
        } else {
            // A relative logo URL is turned into a full URL with AppConfig.resolveUrl. The
            // download writes to localFullPath, so later calls find the full file locally.
            String url = logoUrl;
            if (!url.startsWith("http")) {
                url = AppConfig.resolveUrl(logoUrl);
            }
            boolean downSuc = CloudAdapter.INSTANCE.downloadFile(url, localFullPath);
            if (downSuc) {
                ImageUtil.INS.compressImageWithLength(localFullPath, localMiniPath, 100, 100, 90);
            }
        }
        // The mini path is returned even when the download or compression failed, and decoding it
        // then yields a null bitmap.
        return miniLocalPath;
    }

    /**
     * When logoUrl is empty, the thumbnail comes from localPath only, with no download. When
     * logoUrl is set, localPath is ignored and the steps match getMiniPicByLogoUrl.
     */
    public String getMiniPicPath(String localPath, String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            if (TextUtils.isEmpty(localPath)) {
                return "";
            }
            String miniLocalPath = localPath + "_mini.jpg";
            if (localPath.endsWith(".jpg")) {
                miniLocalPath = localPath.replace(".jpg", "_mini.jpg");
            } else if (localPath.endsWith(".png")) {
                miniLocalPath = localPath.replace(".png", "_mini.jpg");
            }
            String localMiniPath = FilePathUtil.resolvePath(miniLocalPath);
            File mini = new File(localMiniPath);
            if (mini.exists()) {
                return miniLocalPath;
            }
            String localFullPath = FilePathUtil.resolvePath(localPath);
            File file = new File(localFullPath);
            if (file.exists()) {
                ImageUtil.INS.compressImageWithLength(localFullPath, localMiniPath, 100, 100, 90);
            }
            return miniLocalPath;
        }

        String localPath2 = logoUrl;
        if (logoUrl.startsWith("http")) {
            URI uri = URI.create(localPath2);
            String rawPath = uri.getPath(); // /aaa/bbb/
            localPath2 = rawPath.substring(1); // 去除/斜杠
        }

        String miniLocalPath = localPath2 + "_mini.jpg";
        if (localPath2.endsWith(".jpg")) {
            miniLocalPath = localPath2.replace(".jpg", "_mini.jpg");
        } else if (localPath2.endsWith(".png")) {
            miniLocalPath = localPath2.replace(".png", "_mini.jpg");
        }

        String localMiniPath = FilePathUtil.resolvePath(miniLocalPath);
        File mini = new File(localMiniPath);
        LogUtil.d(TAG, "checkMiniPic, url = " + logoUrl + ", localMiniPath = " + localMiniPath + ", miniFile.exists() = " + mini.exists());
        if (mini.exists()) {
            return miniLocalPath;
        }
        String localFullPath = FilePathUtil.resolvePath(localPath2);
        File file = new File(localFullPath);
        if (file.exists()) {
            ImageUtil.INS.compressImageWithLength(localFullPath, localMiniPath, 100, 100, 90);
        } else {
            String url = logoUrl;
            if (!url.startsWith("http")) {
                url = AppConfig.resolveUrl(logoUrl);
            }
            boolean downSuc = CloudAdapter.INSTANCE.downloadFile(url, localFullPath);
            if (downSuc) {
                ImageUtil.INS.compressImageWithLength(localFullPath, localMiniPath, 100, 100, 90);
            }
        }
        return miniLocalPath;
    }

    /**
     * Crops the top-left square whose side is the shorter edge, scales it into an 80x80 RGB_565
     * bitmap and encodes it as JPEG at quality 100. For example, a 200x120 bitmap uses the 120x120
     * area at (0,0). A null bitmap gives null thumb bytes.
     */
    public static byte[] compressThumb(Bitmap thumbBmp, boolean desrecycle) {
        if (null == thumbBmp) {
            return null;
        }
        Bitmap compressBmp = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(compressBmp);
        Rect srcRc = null;
        int isSqure = thumbBmp.getHeight() > thumbBmp.getWidth() ? thumbBmp.getWidth() : thumbBmp.getHeight();
        srcRc = new Rect(0, 0, isSqure, isSqure);
        canvas.drawBitmap(thumbBmp, srcRc, new Rect(0, 0, 80, 80), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return result;
    }

    public boolean supportsWxImageShare() {
        // Compares the support level reported by the installed WeChat with a fixed threshold,
        // creating wxApi if needed.
        return this.getWxApi().getWXAppSupportAPI() >= 0x27000D00;
    }

    public IWXAPI getWxApi() {
        // Creates and registers the API once per ShareProxy using activity, then reuses it.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }
    //endregion

    //region 消息类型分享
    public final void shareWebpage(String url, String title, String desc, Bitmap logoBitmap, boolean shareMoment) {
        // The install check runs before any message is built, so a missing WeChat only shows a
        // toast.
        if (!isWeChatInstalled()) {
            ToastUtils2.showShortToast("请先安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The timeline shows desc as the title; a chat session shows title and desc separately.
        msg.title = shareMoment ? desc : title;
        msg.description = desc;
        msg.thumbData = compressThumb(logoBitmap, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "transaction_share";
        req.message = msg;
        req.scene = shareMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        this.getWxApi().sendReq(req);
    }
    //endregion

    //region 图片分享
    public final void shareWechatImage(String path, Bitmap logoBitmap, boolean shareMoment) {
        LogUtil.d(TAG, "wechatShareImage, thumbBitmap = " + logoBitmap + "\n" + path);

        if (!isWeChatInstalled()) {
            ToastUtils2.showShortToast("请先安装微信客户端");
            return;
        }

        // An empty path returns silently after the install check.
        if (ValidationUtils.isStringEmpty(path)) {
            //容错
            return;
        }
        // The full image is decoded through getLogoBitmap, so the path goes through the non-local
        // normalisation in decodeLogo.
        WXImageObject imageObject = new WXImageObject(getLogoBitmap(path));
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Without a given thumbnail, the decoded image is scaled to 80x80. If decoding also fails,
        // logoBitmap stays null and so does thumbData.
        if (null == logoBitmap) {
            Bitmap decodeFile = getLogoBitmap(path);
            if (null != decodeFile) {
                logoBitmap = Bitmap.createScaledBitmap(decodeFile, 80, 80, true);
            }
        }
        // On Android 11 or later with a supporting WeChat, the image is sent by content URI
        // through sendImageToWeixin, and the request below is not built.
        if (supportsWxImageShare() && isAndroid11OrLater()){
            sendImageToWeixin(path, logoBitmap, shareMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
            return;
        }
        msg.thumbData = compressThumb(logoBitmap, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "transaction_image";
        req.message = msg;
        req.scene = shareMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        this.getWxApi().sendReq(req);
    }
    //endregion

    //region 发送小程序
    public final void shareMiniProgram(String webpageUrl, String username, String path, String title, String desc, Bitmap bitmap) {
        // Mini program messages always go to a chat session, as set below.
        if(!isWeChatInstalled()){
            ToastUtils2.showShortToast("请先安装微信客户端");
            return;
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.userName = username;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        // With caching disabled, the preview mini program type is requested; otherwise the SDK
        // default type is kept.
        if (!AppConfig.enableCache){
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        }
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = desc;               // 小程序消息desc
        msg.thumbData = compressThumb(bitmap, false);                      // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        this.getWxApi().sendReq(req);
    }

    public boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Builds a content URI under the packageName + ".fileprovider" authority and grants WeChat
     * read access so it can open the file. A null or missing file returns null.
     */
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri shareUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", shareUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return shareUri.toString();
        }
        return null;
    }

    public void sendImageToWeixin(String path, Bitmap thumbBitmap, int scene) {
        // A null thumbnail means nothing is sent. The full image is written to a file on the IO
        // scheduler, and the request is then built on the main thread.
        if (null == thumbBitmap) {
            return;
        }
        Bitmap bitmap = this.getLogoBitmap(path);
        ShareProxy.saveBitmapFile(activity, bitmap).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // The image is referenced by content URI string instead of being embedded
                        // as bitmap data.
                        String contentUri = getFileUri(getActivity(ShareProxy.this), file);

                        LogUtil.d(TAG, "sendImageToWeiXinOs11, contentPath = " + contentUri);
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(contentUri);
                        WXMediaMessage msg = new WXMediaMessage(imageObject);
                        // The thumbnail is scaled to 80x80 and sent as PNG bytes instead of the
                        // JPEG used by compressThumb.
                        msg.thumbData = BitmapUtil.toPngBytes(Bitmap.createScaledBitmap(thumbBitmap, 80, 80, true), true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "supplier";
                        req.message = msg;
                        req.scene = scene;
                        getWxApi().sendReq(req);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Save failures are only logged, so the user gets no feedback.
                        LogUtil.d(TAG, "sendImageToWeiXinOs11 error, " + throwable);
                    }
                });
    }

    /**
     * Cold Observable: nothing is written until subscription, and the work then runs on the IO
     * scheduler. Each run first deletes the plain files in shareData, so only the newest share
     * image remains. It then writes a timestamped JPEG at quality 90, emits it and completes. An
     * IOException goes to onError, and the stream is closed in finally.
     */
    public static Observable<File> saveBitmapFile(@NonNull final Context context, @NonNull final Bitmap bitmap) {
        LogUtil.d(TAG, "bitmapSaveFile, bitmap = " + bitmap);
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                OutputStream os = null;
                try {
                    String fileName = "img_" + System.currentTimeMillis() + ".jpg";
                    File targetDir = new File(context.getExternalFilesDir(null), "shareData");
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    } else {
                        // Only files are deleted, so subdirectories stay in place.
                        File[] files = targetDir.listFiles();
                        for (File file : files) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                    File imagePath = new File(targetDir, fileName);
                    os = new BufferedOutputStream(new FileOutputStream(imagePath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    os.flush();
                    e.onNext(imagePath);
                    e.onComplete();

                } catch (IOException e1) {
                    e.onError(e1);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e1) {
                            LogUtil.d(TAG, "Failed to close OutputStream.");
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Does the blocking mini-picture work on a background thread, stores the result into the
     * shared ShareObject, then hands off to the UI handler so the send happens on the main thread.
     */
    public static class MiniPathTask implements Runnable {
        private final ShareProxy proxy;
        private final ShareObject shareObject;

        public MiniPathTask(@NonNull ShareProxy proxy, @NonNull ShareObject shareObject) {
            this.proxy = proxy;
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            // The thumbnail comes from mp_logo_url, not logo_url, and overwrites mini_path on the
            // caller's object.
            shareObject.mini_path = proxy.getMiniPicByLogoUrl(shareObject.mp_logo_url);
            LogUtil.d(TAG, shareObject.mini_path + ", " + shareObject.mp_logo_url);
            MyApplication.getUiHandler().post(new MiniPathPost(this));
        }

        public static class MiniPathPost implements Runnable {
            private final MiniPathTask task;

            public MiniPathPost(@NonNull MiniPathTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Runs on the UI thread: it decodes mini_path and sends url as the fallback
                // webpage, mpid as the user name and mp_page_path as the page path.
                doShareMiniProgram(task.proxy, task.shareObject.url, task.shareObject.mpid, task.shareObject.mp_page_path, task.shareObject.title, task.shareObject.desc, loadLogo(task.proxy, task.shareObject.mini_path));
            }
        }
    }

    public static Activity getActivity(@NonNull ShareProxy proxy) {
        // A static accessor so the anonymous Consumer in sendImageToWeixin can reach this
        // instance's activity.
        return proxy.activity;
    }

    public static void doShareMiniProgram(@NonNull ShareProxy proxy, String url, String mpid, String mp_page_path, String title, String desc, Bitmap bitmap) {
        // A static bridge that lets the nested MiniPathPost call the instance method on a given
        // proxy.
        proxy.shareMiniProgram(url, mpid, mp_page_path, title, desc, bitmap);
    }

    public static Bitmap loadLogo(@NonNull ShareProxy proxy, String path) {
        // Decodes the path through the non-local rules of getLogoBitmap.
        return proxy.getLogoBitmap(path);
    }
    //endregion

    //region QQ空间 消息分享
    public final void shareToQQ(String url, String title, String desc, String logo, boolean isShareZone) {
        // The check also fails when QQ is installed but disabled.
        if (!isQqInstalled()) {
            ToastUtils2.showShortToast("请先安装QQ客户端或检查QQ是否被禁用");
            return;
        }
        // A new SDK instance is created for every share, with the application context taken from
        // activity.
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext(), "com.example.share.fileprovider");

        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);                   //设置分享的类型，图文分享(普通分享)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);                      //设置分享标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);                //设置分享摘要
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);                  //这条分享消息被好友点击后的跳转URL。

        //仅对Qzone使用ArrayList，QQ好友分享使用string
        LogUtil.d("qqShare", "url: " + url);
        LogUtil.d("qqShare", "logo: " + logo);
        // logo here is a local path from getLocalLogoPath.
        if(isShareZone) {
            ArrayList<String> qqs = new ArrayList<>();
            qqs.add(logo);
            params.putSerializable(QQShare.SHARE_TO_QQ_IMAGE_URL, qqs);      //分享的图片, 以ArrayList<String>的类型传入
        }else{
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, logo);      //分享的图片地址
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, this.activity.getString(R.string.app_name));      //标识该消息的来源应用
        if (isShareZone) {
            // Both branches use the same params; only the SDK method differs.
            mTencent.shareToQzone(this.activity, params, new QQShareListener());
        } else {
            mTencent.shareToQQ(this.activity, params, new QQShareListener());
        }
    }

    public final void shareImageToQQ(String path, boolean isShareZone) {
        if (!isQqInstalled()) {
            ToastUtils2.showShortToast("请先安装QQ客户端或检查QQ是否被禁用");
            return;
        }
        // As in shareToQQ, a fresh SDK instance is created for each image share.
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext(), "com.example.share.fileprovider");
        final Bundle params = new Bundle();
        //分享类型需要写QQShare.SHARE_TO_QQ_TYPE_IMAGE 5, 不能写成非图片
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        //分享图的本地地址
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        // Labels the message with this app's name from resources.
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, this.activity.getString(R.string.app_name));

        // The send always goes through shareToQQ with the image-type params built above.
        mTencent.shareToQQ(this.activity, params, new QQShareListener());
    }

    /**
     * Posts a ShareEvent2 whose JSON has the form {"option":…, "data":{success, id, kind, place,
     * channel}}. If a put throws, the error is logged and whatever was already added is still
     * posted.
     */
    public final void sendShareEvent(ShareObject shareObject, Boolean isShareSuc, String option) {
        JSONObject dataJson;
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("option", option);
            dataJson = new JSONObject();
            dataJson.put("success", isShareSuc);
            dataJson.put("id", shareObject.id);
            dataJson.put("kind", shareObject.kind);
            dataJson.put("place", shareObject.place);
            dataJson.put("channel", shareObject.channel);
            paramsJson.put("data", dataJson);
            LogUtil.d("sendToEvvivoShareEvent", paramsJson.toString());

        } catch (JSONException e) {
            LogUtil.e(e);
        }
        EventBus.getDefault().post(new ShareEvent2(paramsJson));
    }

    public final void shareMiniProgramAsync(@NonNull ShareObject shareObject) {
        // Starts a plain new thread for each call, with no pooling or cancellation.
        new Thread(new MiniPathTask(this, shareObject)).start();
    }


    //endregion


    public interface ShareCallback {
        /**
         * Called only from share, for the immediate-success channels.
         */
        void onShareComplete();
    }

    public ShareProxy(Activity activity) {
        // The activity is required by most instance methods, so pass a non-null one.
        this.activity = activity;
    }

}

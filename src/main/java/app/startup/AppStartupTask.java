/*
 * Runs the app's startup sequence on whichever thread calls run(): it registers the device, starts
 * an asynchronous beauty-license check, then unpacks bundled assets and fetches fonts and a logo.
 * AppConstants.readyFlag is 0 from the start of run() until asset unpacking has finished, and only
 * then becomes 1. The license request's callbacks run later, while run() carries on. The license
 * file itself is downloaded on a separate thread, and its new name is written back on the UI
 * handler. Device registration, unpacking and the font downloads all block the caller.
 */
package app.startup;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.business.RetryDownloader;
import app.config.AppConfig;
import app.util2.JsonUtils;
import api.ApiClient;
import beauty.BeautyResourcePaths;
import app.richtext.BeautyFileDownloader;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.live_trtc.bean.ByteEffectConfig;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigResponse;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.SettingPreference;

import constants.AppConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class AppStartupTask implements Runnable {

    @Override
    public void run() {
        // Reset first so that any reader sees 0 until initAfterRegister has finished unpacking.
        AppConstants.readyFlag = 0;
        long startTime = System.currentTimeMillis();
        registerDevice();
        downloadBeautyLicense();
        // The measured time covers the blocking registerDevice call and only the subscription of
        // downloadBeautyLicense, not the license download.
        LogUtil.d("-----------------------------------------------------register cost: " + (System.currentTimeMillis() - startTime) + "ms");
        initAfterRegister();
    }

    /**
     * Compares the server's etag with the md5 of the current license file and downloads only when
     * they differ. A non-200 state, null data, a missing url/path/etag or an error callback all
     * end the method with nothing done.
     */
    public final void downloadBeautyLicense() {
        ApiClient.getInstance().getApiService().getBeautyConfig()
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<LiveBeautyConfigResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<LiveBeautyConfigResponse> response) {
                        if (response.state == 200 && response.data != null) {
                            ByteEffectConfig byteEffectConfig = response.data.getByted_effect_config();
                            if (byteEffectConfig == null || TextUtils.isEmpty(byteEffectConfig.getUrl()) ||
                                    TextUtils.isEmpty(byteEffectConfig.getPath()) ||
                                    TextUtils.isEmpty(byteEffectConfig.getEtag())) {
                                return;
                            }
                            String url = byteEffectConfig.getUrl();
                            String path = byteEffectConfig.getPath();
                            String etag = byteEffectConfig.getEtag();
                            // the etag is the md5 of the license file; skip the download when it is unchanged
                            String existName = FileMd5Util.getFileMd5(BeautyResourcePaths.licenseBagPath(MyApplication.getAppContext(), BeautyResourcePaths.licenseName));
                            if (etag.equals(existName)) {
                                return;
                            }
                            // The last path segment becomes the file name, e.g. "a/b/x.licbag"
                            // gives "x.licbag". A path made only of slashes splits into an empty
                            // array and is rejected by the length check.
                            String[] fileName = path.split("/");
                            if (fileName == null || fileName.length == 0) return;
                            String licensePath = BeautyResourcePaths.resourceRootDir(MyApplication.getAppContext()) + File.separator + "LicenseBag.bundle" + File.separator + fileName[fileName.length - 1];
                            // The download runs off the main thread so that onNext does not block.
                            // licenseName and the "byte_license_name" preference change only after
                            // a successful download, so a failed download leaves the previous name
                            // in use.
                            new Thread(() -> {
                                if (BeautyFileDownloader.download(url, licensePath, true)) {
                                    MyApplication.getUiHandler().post(() -> {
                                        BeautyResourcePaths.licenseName = fileName[fileName.length - 1];
                                        SettingPreference.INSTANCE.setAttributeString("byte_license_name", BeautyResourcePaths.licenseName);
                                    });
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns false without contacting the server when no network is available. Otherwise the
     * upload result also decides whether notices are shown.
     */
    public final boolean registerDevice() {

        if (!NetworkUtil.isNetworkAvailable()) {
            return false;
        }
        boolean ret = ServerApi.uploadDeviceInfo();
        Settings.getInstance().setShowNotice(ret);
        return ret;
    }

    public void initAfterRegister() {
        // 86400000 ms is 24 hours. For example, a last unzip 23 hours ago gives unzipExpired
        // false, and one 25 hours ago gives true.
        long unZipTime = MyPreference.INSTANCE.getLastUnZipTime();
        // unpack the bundled assets again once a day
        if (System.currentTimeMillis() - unZipTime >= 86400000L) {
            AppConstants.unzipExpired = true;
        } else {
            AppConstants.unzipExpired = false;
        }
        // Called in every case; unpackAssets itself checks the flags and may do nothing.
        unpackAssets();
        // The timestamp is written on every run, whether or not unpackAssets did any work.
        MyPreference.INSTANCE.setLastUnZipTime(System.currentTimeMillis());
        AppConstants.readyFlag = 1;
        // Runs after readyFlag is set, so readiness does not wait for the font downloads.
        prepareFontsAndLogo();
    }

    /**
     * For each font whose .ttf is absent, the .gz is downloaded next to the target path (passing 1
     * to downloadWithRetry) and gunzipped only if the download reports success. Fonts that already
     * exist are not fetched again. The logo is copied from assets only when the file is missing.
     */
    public static void prepareFontsAndLogo() {
        String hwxkTtfPathNet = AppConfig.resolveUrl("local/hwxk.ttf.gz");
        String yytTtfPathNet = AppConfig.resolveUrl("local/yyt.ttf.gz");
        String ygytTtfPathNet = AppConfig.resolveUrl("resources/express_font/ygyt.ttf.gz");
        
        String hwxkTtfPath = AppConfig.externalDir + "local/hwxk.ttf";
        String yytTtfPath = AppConfig.externalDir + "local/yyt.ttf";
        String ygytTtfPath = AppConfig.externalDir + "resources/express_font/ygyt.ttf";
        
        if (!new File(hwxkTtfPath).exists()) {
            String gzFilePath = hwxkTtfPath + ".gz";
            if (RetryDownloader.downloadWithRetry(hwxkTtfPathNet, new File(gzFilePath), 1)) {
                GzipUtils.gunzipFile(new File(gzFilePath));
            }
        }
        if (!new File(yytTtfPath).exists()) {
            String gzFilePath = yytTtfPath + ".gz";
            if (RetryDownloader.downloadWithRetry(yytTtfPathNet, new File(gzFilePath), 1)) {
                GzipUtils.gunzipFile(new File(gzFilePath));
            }
        }
        if (!new File(ygytTtfPath).exists()) {
            String gzFilePath = ygytTtfPath + ".gz";
            if (RetryDownloader.downloadWithRetry(ygytTtfPathNet, new File(gzFilePath), 1)) {
                GzipUtils.gunzipFile(new File(gzFilePath));
            }
        }
        
        String logoFilePath = AppConfig.externalDir + "inner/logo.jpg";
        File logoF = new File(logoFilePath);
        if (!logoF.exists()) {
            FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "logo.jpg", logoF.getAbsolutePath());
        }
    }

    /**
     * Does work only if any one of the four flags is set. It copies both archives out of assets
     * and unpacks each in place, then stores a JSON form of the value getZipFilePath derives from
     * inner.zip under the "inner" preference.
     */
    public final void unpackAssets() {
        if (AppConstants.firstLaunch || AppConstants.versionChanged
                || AppConstants.unzipExpired || AppConstants.forceUnpack) {
            FileUtil.INS.mkDir(AppConfig.externalDir);
            // video_text_style
            String vtsPath = AppConfig.externalDir + "video_text_style.zip";
            FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "video_text_style.zip", vtsPath);
            boolean vtsUnpackSuccess = FileUtil.INS.unpackZipToCurrentDir(vtsPath);
            // inner
            String innerOldPath = AppConfig.externalDir + "inner.zip";
            FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "inner.zip", innerOldPath);
            boolean innerUnpackSuccess = FileUtil.INS.unpackZipToCurrentDir(innerOldPath);
            String innerDir = JsonUtils.toJson2(FileUtil.INS.getZipFilePath(innerOldPath));
            MyPreference.INSTANCE.setAttributeString("inner", innerDir);
            // delete the copied video_text_style archive
            if (vtsUnpackSuccess && innerUnpackSuccess) {
                new File(vtsPath).delete();
            }
        }
    }
}

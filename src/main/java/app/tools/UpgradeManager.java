/*
 * Asks the server for a newer app version and carries out the update. checkUpdate queries the
 * upgrade endpoint on an IO thread, then on the main thread either shows an UpdateDialog or a
 * toast. startUpdate and downloadApk work from the updateDetail field, which the caller must set
 * first. Channel 0 installs a verified local APK or downloads one, and every other channel opens
 * the app store. The static downloading flag is shared by all instances, so downloadApk returns at
 * once while another download is running.
 */
package app.tools;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import api.ApiClient;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.util2.SystemInfo;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.UpdateDetail;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.modules.main.ui.activity.UserRecommendActivity;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.ApkInstallUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileProviderUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import app.update.UpdateDialog;

public class UpgradeManager {

    /**
     * Cast to Activity when a valid update arrives, so checkUpdate needs an Activity here to show
     * the dialog.
     */
    public Context context;

    /**
     * Never set in this class; startUpdate and downloadApk read it without a null check.
     */
    public UpdateDetail updateDetail; // 更新信息

    /**
     * Created only when downloadApk shows progress. The worker thread updates and dismisses it by
     * posting to the UI handler.
     */
    public CustomProgressDialog progressDialog;

    /**
     * Set before the download thread starts and cleared only when the loop sees status 3, -1 or
     * -2.
     */
    public static boolean downloading;

    public UpgradeManager(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        ApiClient.getInstance().getOrCreateApiService().checkUpgrade().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<UserRecommendActivity.RecommendUpdate>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<UserRecommendActivity.RecommendUpdate> recommendUpdateBaseResponse) {
                        if (recommendUpdateBaseResponse == null) {
                            return;
                        }

                        UserRecommendActivity.RecommendUpdate data = recommendUpdateBaseResponse.data;
                        // The same upgrade_query_error toast covers a missing payload, an empty
                        // version, and a version equal to the installed one. For example, server
                        // "2.1.0" with installed "2.1.0" shows this toast.
                        if (data == null ||
                                ValidationUtils.isStringEmpty(data.version)
                                || SystemInfo.getVersionName().equals(data.version)) {
                            ToastUtils2.showShortToast(context,
                                    MyApplication.getToString(R.string.upgrade_query_error));
                            return;
                        }

                        // Every channel except 1 must carry both a download URL and an MD5, or the
                        // query-error toast is shown.
                        if (data.upgrade_channel != 1) {
                            if (ValidationUtils.isStringEmpty(data.download_url) || ValidationUtils.isStringEmpty(data.apk_md5)) {
                                ToastUtils2.showShortToast(context,
                                        MyApplication.getToString(R.string.upgrade_query_error));
                                return;
                            }
                        }

                        // The state code is checked only after the payload checks. A non-200
                        // response with a bad payload therefore shows the query-error toast, not
                        // the server's msg.
                        if (recommendUpdateBaseResponse.state == 200) {
                            UpdateDialog dialog = new UpdateDialog((Activity) context,
                                    data.download_url,
                                    data.upgrade_title,
                                    data.upgrade_info,
                                    data.forced == 1,
                                    data.upgrade_channel,
                                    data.apk_md5,
                                    data.auto_update);
                            dialog.update();
                        } else {
                            ToastUtils2.showShortToast(recommendUpdateBaseResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast(context,
                                MyApplication.getToString(R.string.oldui_load_failed));
                    }
                });
    }

    public void startUpdate() {
        // Channel 0 installs from apk_path when the file exists and its hash equals apk_md5;
        // otherwise it downloads with a progress dialog. Channel 1 and all other values open the
        // store.
        switch (updateDetail.upgrade_channel) {
            case 0: {
                File file = new File(updateDetail.apk_path);
                // String.equals is case-sensitive, so the hash text and apk_md5 must match
                // exactly, letter case included.
                if (file.exists() && HashUtil.fileHash(updateDetail.apk_path).equals(updateDetail.apk_md5)) {
                    Uri uri = FileProviderUtils.getUriForFile(file);
                    ApkInstallUtil.installApk(context, uri);
                } else {
                    downloadApk(true);
                }
            }
            break;
            case 1:
                openStorePage();
                break;
            default:
                openStorePage();
                break;
        }

    }

    public final void downloadApk(final boolean showProgress) {
        if (downloading) {
            return;
        }
        downloading = true;
        File f = new File(updateDetail.apk_path);
        // Removes any earlier file at the target path before the download is submitted.
        if (f.exists()) {
            f.delete();
        }

        if (showProgress) {
            progressDialog = AppUtil.showProgressDialog(context, "更新app下载中");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadInfo downloadInfo = new DownloadInfo(updateDetail.download_url, updateDetail.apk_path);
                downloadInfo = DownloadManager.getInstance().submit(downloadInfo);
                // Polls the DownloadInfo every 200 ms. Status 2 posts the progress, status 3 ends
                // the loop and installs, and -1 or -2 end the loop with a failure toast. Any other
                // status just waits for the next poll.
                while (true) {
                    final int status = downloadInfo.getStatus();
                    // Read once per pass into finals, so each posted runnable shows the values
                    // from that pass.
                    final int progress = downloadInfo.getProgress();
                    if (status == 2) {
                        if (progressDialog != null) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.updateProgress(progress);
                                }
                            });
                        }
                    } else if (status == 3) {
                        // The install runs only inside this dialog branch. When progressDialog is
                        // null, the APK is downloaded but not installed here.
                        if (progressDialog != null) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    File file = new File(updateDetail.apk_path);
                                    if (file.exists() && HashUtil.fileHash(updateDetail.apk_path).equals(updateDetail.apk_md5)) {
                                        Uri uri = FileProviderUtils.getUriForFile(file);
                                        ApkInstallUtil.installApk(context, uri);
                                    }
                                }
                            });
                        }
                        // Cleared on the worker thread, possibly before the posted install has
                        // run.
                        downloading = false;
                        break;
                    } else if (status == -1 || status == -2) {
                        if (progressDialog != null) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    ToastUtils2.showShortToast(context, "更新app下载失败");
                                }
                            });
                        }
                        downloading = false;
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }).start();
    }

    public final void openStorePage() {
        // Opens the market page for the fixed package name passed here.
        SystemInfo.openMarket(context, "cn.galvivo");
    }
}

/*
 * Downloads a video on an IO thread into the app's video directory. Then, on the main thread, it
 * moves the file into the public DCIM/Camera folder and asks the media scanner to index it,
 * showing toasts at the start and on success or failure. The work runs inside an RxJava Observable
 * whose single Boolean result picks the success or failure branch.
 */
package app.policy;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import app.config.AppConfig;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.util.AppUtil;
import app.media5.CodecUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class GalleryExporter {
    // 下载并保存到相册
    @SuppressLint("CheckResult")
    public static void saveToGallery(String videoUrl) {
        // A null or empty URL only shows a toast and starts no work.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils2.showShortToast("");
            return;
        }
        ToastUtils2.showShortToast("");

        String path = videoUrl;
        // The temporary file is named with the current time in milliseconds, so each call writes
        // its own file.
        final String destPath = AppConfig.videoDir + System.currentTimeMillis() + "";
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // This is a blocking download; subscribing on Schedulers.io keeps it off the main
                // thread.
                boolean result = DownloadPresenter.downloadFileToPath(path, destPath, 1);
                emitter.onNext(result);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean path) throws Exception {
                        if(path){
                            // A second timestamp names the gallery copy, so its name can differ
                            // from the temporary one.
                            String sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + String.valueOf(System.currentTimeMillis()) + "";
                            CodecUtils.moveFile(destPath, sdPath);
                            AppUtil.requestMediaScan(MyApplication.getAppContext(), sdPath);
                            ToastUtils2.showShortToast("");
                        } else{
                            ToastUtils2.showShortToast("");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, and the user gets no toast in this case.
                        LogUtil.log(throwable.getMessage());
                    }
                });
    }
}

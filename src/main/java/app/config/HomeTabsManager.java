/*
 * Fetches the home-screen tab configuration from the API and stores it in Settings, retrying on
 * failure. loadHomeTabs runs the request on an IO thread, receives the result on the main thread
 * and hands the response data to Settings.updateHomeTabs. On error it logs the message and
 * schedules itself again on the UI handler.
 */
package app.config;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import api.ApiClient;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.HomeTabsInfo;
import cn.galvivo.consts.Settings;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomeTabsManager {
    public String tag = "HomeTabsHandler---";
    public static HomeTabsManager instance ;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static HomeTabsManager getInstance(){
        if (instance == null){
            instance = new HomeTabsManager();
        }
        return instance;
    }

    @SuppressLint("AutoDispose")
    public void loadHomeTabs(){
        LogUtil.debug("homeTabs","loadHomeTabs start ");
        ApiClient.getInstance().getOrCreateApiService().getHomeTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<HomeTabsInfo>>() {
                    // The Disposable is not kept, so an in-flight request cannot be cancelled from
                    // this class.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<HomeTabsInfo> homeTabsInfoBaseResponse) {
                        Settings.getInstance().updateHomeTabs(homeTabsInfoBaseResponse.data);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        LogUtil.error(tag,"onError  " + throwable.getMessage());
                        // retry after a short delay
                        MyApplication.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               // Each failure schedules one more attempt 2000 ms later, so while
                               // the request keeps failing it repeats with no limit.
                               loadHomeTabs();
                            }
                        },2000);
                    }
                });
    }
}

/*
 * Registers this device's push token with the server through whichever vendor channel the device
 * supports, and separately reports a general push id. registerToken strips a three-letter prefix
 * from the client id, runs the is*Supported checks in a fixed order and hands the token to the
 * first matching register* method. Each check builds a ManufacturePushManager from the igexin
 * assist package and turns any exception into false. The register methods wait one second on the
 * main looper and then enqueue a Retrofit call whose result is only logged.
 */
package navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import api.ApiClient;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.igexin.assist.control.huawei.ManufacturePushManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushTokenUtils {

    /**
     * TAG is public and non-final, so assigning it changes the tag used by every log call here,
     * including those made through getTag.
     */
    public static String TAG = "RegisterTokenUtils";
    public static String getTag() {
        return TAG;
    }

    public static boolean isHuaweiPushSupported(Context context) {
        // This defaults to false, so a manager that cannot be built, or that throws while
        // checking, reports the channel as unsupported instead of failing the caller.
        boolean isSupport = false;
        try {
            ManufacturePushManager manager = new ManufacturePushManager(context);
            isSupport = manager.isSupport();
        }catch (Exception e){
            LogUtil.logException(e);
        }

        return isSupport;
    }

    public static boolean isMeizuPushSupported(Context context) {
        boolean isSupport = false;
        try {
            com.igexin.assist.control.meizu.ManufacturePushManager manager = new com.igexin.assist.control.meizu.ManufacturePushManager(context);
            isSupport = manager.isSupport();
        }catch (Exception e){
            LogUtil.logException(e);
        }
        return isSupport;
    }

    public static boolean isOppoPushSupported(Context context) {
        boolean isSupport = false;
        try {
            com.igexin.assist.control.oppo.ManufacturePushManager manager = new com.igexin.assist.control.oppo.ManufacturePushManager(context);
            isSupport = manager.isSupport();
        }catch (Exception e){
            LogUtil.logException(e);
        }
        return isSupport;
    }

    public static boolean isVivoPushSupported(Context context) {
        boolean isSupport = false;
        try {
            com.igexin.assist.control.vivo.ManufacturePushManager manager = new com.igexin.assist.control.vivo.ManufacturePushManager(context);
            isSupport = manager.isSupport();
        }catch (Exception e){
            LogUtil.logException(e);
        }
        return isSupport;
    }

    public static boolean isXiaomiPushSupported(Context context) {
        boolean isSupport = false;
        try {
            com.igexin.assist.control.xiaomi.ManufacturePushManager manager = new com.igexin.assist.control.xiaomi.ManufacturePushManager(context);
            isSupport = manager.isSupport();
        }catch (Exception e){
            LogUtil.logException(e);
        }
        return isSupport;
    }

    public static void registerHWToken(final String token) {
        LogUtil.log(TAG, "registeHWToken : " + token);
        // A new main-looper Handler delays the request by 1000 ms, so the method returns before
        // anything is sent and gives the caller no result.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().getApiService().registerHuaweiPush(token).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // Any response is logged whatever its state, and failures are ignored.
                        LogUtil.log(getTag(), "registerHWToken response : " + response.toString());
                    }
                });
            }
        }, 1000);
    }

    public static void registerMeizuToken(final String token) {

    }

    public static void registerOppoToken(final String token) {
        LogUtil.log(TAG, "registeOPPOToken : " + token);
        // This follows the same delayed, log-only flow as registerHWToken, sent through
        // registerOppoPush.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().getApiService().registerOppoPush(token).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        LogUtil.log(getTag(), "registerOppoToken response : " + response.toString());
                    }
                });
            }
        }, 1000);
    }


    public static void registerToken(Context context, String clientid) {
        LogUtil.log(TAG, "registeToken: " + clientid);
        // An empty id stops here, before any support check runs.
        if(ValidationUtils.isStringEmpty(clientid)){
            return ;
        }
        // Only these five exact, case-sensitive prefixes are removed. For example, HW_abc123
        // becomes abc123, while abc123 or hw_abc123 pass through unchanged. The prefix does not
        // pick the channel; the support checks below decide that.
        if (clientid.startsWith("HW_") || clientid.startsWith("OP_") || clientid.startsWith("VV_") || clientid.startsWith("MZ_") || clientid.startsWith("XM_")) {
            clientid = clientid.substring(3);
        }

        LogUtil.log(TAG, "registeToken token : " + clientid);

        // The checks run in this order and stop at the first true one, so a device that passes
        // several checks only registers with the first. If none pass, nothing is sent.
        if (isHuaweiPushSupported(context)) {
            registerHWToken(clientid);
        } else if (isOppoPushSupported(context)) {
            registerOppoToken(clientid);
        } else if (isVivoPushSupported(context)) {
            registerVivoToken(clientid);
        } else if (isXiaomiPushSupported(context)) {
            registerXiaomiToken(clientid);
        } else if (isMeizuPushSupported(context)) {
            registerMeizuToken(clientid);
        }
    }

    public static void registerVivoToken(final String token) {
        LogUtil.log(TAG, "registeVIVOToken : " + token);
        // This follows the same delayed flow as registerHWToken, sent through registerVivoPush.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().getApiService().registerVivoPush(token).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        LogUtil.log(getTag(), "registerVivoToken response : " + response.toString());
                    }
                });
            }
        }, 1000);
    }

    public static void registerXiaomiToken(final String token) {
        LogUtil.log(TAG, "registeXiaoMiToken : " + token);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().getApiService().registerXiaomiPush(token).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        // Unlike the other register methods, this one also logs the failure
                        // message.
                        LogUtil.log(getTag(), "registerXMToken onFailure : " + t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        LogUtil.log(getTag(), "registerXMToken response : " + response.toString());
                    }
                });
            }
        }, 1000);
    }



    public static void reportPushId(final String pushId) {
        // Nothing is sent for an empty id. subscribeOn(Schedulers.io()) runs the request on an IO
        // thread, and observeOn(mainThread) delivers the result to the main thread, where it is
        // only logged.
        if (ValidationUtils.isStringNotEmpty(pushId)) {
            ApiClient.getInstance().getApiService().registerGetuiPush(pushId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BaseResponse<EmptyResponse> emptyResponseBaseResponse) {
                            LogUtil.log(getTag(), "onSuccess 推送注册id " + emptyResponseBaseResponse.state + "  " + pushId);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LogUtil.log(getTag(), "onError 推送注册id " + e.getMessage());
                        }
                    });
        }
    }

}

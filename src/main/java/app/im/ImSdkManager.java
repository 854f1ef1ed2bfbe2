/*
 * Starts the Tencent IM SDK and turns its connection callbacks into EventBus events. init sets the
 * static flag, builds a config with log level 3, starts the SDK with the app ID from AppConfig,
 * and then registers a listener. A successful connect posts IMConnectEvent, a failed connect posts
 * IMDisconnectEvent, and a kick-off or an expired user signature posts TencentImSdkOffEvent.
 * Subscribers tell the two offline causes apart by the event's code.
 */
package app.im;

import android.content.Context;

import cn.galvivo.modules.live_tencent.bean.TencentImSdkOffEvent;
import cn.galvivo.modules.song_room.model.event.IMConnectEvent;
import cn.galvivo.modules.song_room.model.event.IMDisconnectEvent;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

public class ImSdkManager {
    public static boolean initialized;

    public static void init(Context context) {
        // The flag is set before initSDK runs and does not depend on its result, so isInitialized
        // reports true once init has been entered.
        initialized = true;
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(3);
        V2TIMManager.getInstance().initSDK(context, AppConfig.imAppId, config);
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            //连接IMServer
            @Override
            public void onConnecting() {
                super.onConnecting();
            }

            //连接IMServer成功
            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                EventBus.getDefault().post(new IMConnectEvent(""));
            }

            //连接IMServer失败
            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);
                // A failed connect is posted with the same disconnect event a subscriber would get
                // for any lost link, with an empty payload.
                EventBus.getDefault().post(new IMDisconnectEvent(""));
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                // Code 1 marks being kicked offline; code 2 below marks an expired user signature.
                EventBus.getDefault().post(new TencentImSdkOffEvent(1));
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                EventBus.getDefault().post(new TencentImSdkOffEvent(2));
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

/*
 * Binds the PlayerView tag to PlayerView: it creates the view, routes props to its setters, and
 * runs named functions. The functions that take a promise answer queries about mute, visibility
 * and play state, while those without one send commands. play and pause go to whichever Jzvd is
 * globally current, but setMute, setVisiable and repeatPlay act on the given view's player.
 */
package cn.galvivo.evvivo_component.view;

import android.content.Context;
import android.view.View;

import app.util2.LogUtils2;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * Registers PlayerView with Evvivo. Each prop below turns on an event or feeds a setter on the
 * view.
 */
@HippyController(name = "PlayerView")
public class PlayerViewController extends HippyViewController<PlayerView> {
    @Override
    public PlayerView createViewImpl(Context context) {
        return new PlayerView(context);
    }

    @Override
    public void onManageChildComplete(PlayerView playerView) {
        LogUtils2.logWithTag("PlayerViewController", "onManageChildComplete");
    }

    /**
     * A true value lets the view send onStateChanged events; false stops them without touching
     * playState.
     */
    @HippyControllerProps(name = "onStateChanged", defaultType = HippyControllerProps.BOOLEAN)
    public void onStateChanged(PlayerView playerView, boolean enable) {
        playerView.setOnStateChangedEvnetEnable(enable);
    }

    @HippyControllerProps(name = "onTimeChanged", defaultType = HippyControllerProps.BOOLEAN)
    public void onTimeChanged(PlayerView playerView, boolean enable) {
        playerView.setOnTimeChangedEvnetEnable(enable);
    }

    @HippyControllerProps(name = "source", defaultType = HippyControllerProps.MAP)
    public void setSource(PlayerView playerView, HippyMap map) {
        playerView.setSource(map);
    }

    /**
     * intValue truncates, so 1.7 becomes 1.
     */
    @HippyControllerProps(name = "videoGravity", defaultType = HippyControllerProps.NUMBER)
    public void setVideoGravity(PlayerView playerView, Number videoGravity) {
        playerView.setVideoGravity(videoGravity.intValue());
    }

    @Override
    public void dispatchFunction(PlayerView view, String functionName, HippyArray params, Promise promise) {
        // The base class handles the call first. Only the three names below are answered here; any
        // other name leaves the promise unresolved by this method.
        super.dispatchFunction(view, functionName, params, promise);
        LogUtils2.logWithTag("PlayerView", functionName + "," + params.toString());

        switch (functionName) {
            case "getMute": {
                boolean mute = view.player.getMute();
                HippyMap map = new HippyMap();
                map.pushBoolean("mute", mute);

                promise.resolve(map);
                break;
            }
            // Reflects the player view's visibility only, as set by setVisiable.
            case "getVisiable": {
                boolean visiable = view.player.getVisibility() == View.VISIBLE;
                HippyMap map = new HippyMap();
                map.pushBoolean("visiable", visiable);
                promise.resolve(map);
                break;
            }
            // Bundles mute, visibility and the last playState code into one reply.
            case "getState": {
                boolean mute = view.player.getMute();
                boolean visiable = view.player.getVisibility() == View.VISIBLE;
                int state = view.getPlayState();
                HippyMap map = new HippyMap();
                map.pushBoolean("mute", mute);
                map.pushBoolean("visiable", visiable);
                map.pushInt("state", state);
                promise.resolve(map);
                break;
            }
        }
    }

    @Override
    public void dispatchFunction(PlayerView view, String functionName, HippyArray params) {
        super.dispatchFunction(view, functionName, params);

        LogUtils2.logWithTag("PlayerView", functionName + "," + params.toString());

        switch (functionName) {
            case "play": {
                // Resumes the globally current Jzvd, which need not be this view's player.
                PlayerView.resumeCurrentVideo();
                break;
            }
            case "pause": {
                PlayerView.pauseCurrentVideo();
                break;
            }
            case "setMute": {
                //setMute
                boolean isMute = params.getBoolean(0);
                view.player.setMute(isMute);
                break;
            }
            case "setVisiable": {
                //setVisiable
                boolean isVisiable = params.getBoolean(0);
                // Hiding uses INVISIBLE, so the player keeps its layout space.
                view.player.setVisibility(isVisiable ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case "repeatPlay": {
                //replay
                view.player.startVideo();
                break;
            }
        }
    }
}

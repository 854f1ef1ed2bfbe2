/*
 * Serves Hippy bridge calls from script code for app info, location, clipboard, notification,
 * gesture-back and status bar state, and for saving remote images and videos. Most calls find
 * their window through getActivity, which tries the host's activity, then its fragment's activity,
 * then the top activity. Location works in two steps. getLocation keeps the promise in
 * locationPromise and asks the host to start locating. The two-argument getLocation later settles
 * that stored promise from a listener and records a status code that getLocationStatus can read
 * back. Saves hand the download to EvvivoBridge and settle the promise from its listener.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.view.Window;

import androidx.core.app.NotificationManagerCompat;

import app.evvivo.EvvivoBridge;
import cn.galvivo.location.Location;
import cn.galvivo.location.LocationHelper;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.ActivityManagerUtils;
import app.util2.AppContext;
import app.util2.LogUtils2;
import common.PreferenceHelper;
import app.util2.StringUtil;
import download.Downloader;
import host.HippyHost;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Evvivo bridge module for app, location, clipboard, status bar and save calls. Every method
 * resolves or rejects its promise except where noted.
 */
@HippyNativeModule(name = "NativeModule")
public class NativeModule extends HippyNativeModuleBase {

  /**
   * Holds the promise of the latest getLocation call until the two-argument getLocation listener
   * settles it. A newer call replaces it, so the earlier promise is then never settled here. The
   * field is not cleared after settling.
   */
  public Promise locationPromise;
  /**
   * Supplies the activity, fragment and location start used by this module. It must be non-null
   * for getActivity, getPasteboard and the status bar setters, which call it without checking.
   */
  public HippyHost host;

  public NativeModule(HippyEngineContext context, HippyHost host) {
    super(context);
    this.host = host;
  }

  // Host activity first, then the host fragment's activity, then the top activity
  private Activity getActivity() {
    Activity activity;
    if (this.host.getActivity() != null) {
      activity = this.host.getActivity();
    } else if (this.host.getFragment() != null) {
      activity = this.host.getFragment().getActivity();
    } else {
      ActivityManagerUtils utils = ActivityManagerUtils.INS;
      // This last fallback yields null when no top activity is known, so getActivity can return
      // null and callers check for it.
      activity = utils.getTopActivity() != null ? (Activity) utils.getTopActivity().get() : null;
    }
    return activity;
  }

  /**
   * Encodes the status bar style as 1 when an activity is found and its status bar is not in light
   * mode, and 0 otherwise, so a missing activity reports 0. setStatusBarStyle reads 0 as light
   * mode, so the two values round-trip.
   */
  public final int getStatusBarStyleValue() {
    Activity activity = this.getActivity();
    int style;
    if (activity != null && !StatusBarUtil.isStatusBarLightMode(activity)) {
      style = 1;
    } else {
      style = 0;
    }

    return style;
  }

  @HippyMethod(name = "getGestureBackEnable")
  public void getGestureBackEnable(final Promise promise) {
    HippyMap map = new HippyMap();
    Activity activity = this.getActivity();
    boolean alive = ActivityUtils.isActivityAlive(activity);
    // If the activity is gone or is not a EvvivoCommonActivity, the promise resolves with an empty
    // map and no "enable" key.
    if (alive && activity instanceof EvvivoCommonActivity) {
      EvvivoCommonActivity commonActivity = (EvvivoCommonActivity) activity;
      // Reports the activity's own flag, which setGestureBackEnable writes.
      map.pushBoolean("enable", commonActivity.mGestureEnable);
    }

    promise.resolve(map);
  }


  @HippyMethod(name = "getInfo")
  public void getInfo(final Promise promise) {
    // The bridge builds the info map from whatever getActivity returns, which may be null.
    promise.resolve(EvvivoBridge.INSTANCE.buildAppInfo(getActivity()));
  }

  @HippyMethod(name = "getLocation")
  public void getLocation(final Promise promise) {
    // Stored before locating starts so the listener in the two-argument getLocation can settle it.
    // This method itself never resolves or rejects.
    this.locationPromise = promise;
    LogUtils2.logWithTag("NativeModule", "getLocation");
    new HippyMap();
    HippyHost currentHost = this.host;
    // With no host nothing is started and the stored promise stays pending.
    if (currentHost != null) {
      currentHost.startLocation();
    }

  }

  @HippyMethod(name = "getLocationStatus")
  public void getLocationStatus(final Promise promise) {
    HippyMap map = new HippyMap();
    // Starts from the code last stored by the location listener: an error code, or 4 after a
    // success.
    int locationStatus = MMKVHelper.INS.getLocationStatus();
    int status = 4;
    // Below API 23 the answer is always 4 and the stored code is ignored. From API 23 on, a
    // permission result of 0 gives 4 and -1 gives 2, and only another result leaves the stored
    // code in place. Example: a stored code of 7 with a result of -1 reports 2.
    if (Build.VERSION.SDK_INT >= 23) {
      int permission = AppContext.INSTANCE.getContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
      if (permission == 0) {
        locationStatus = 4;
      } else if (permission == -1) {
        locationStatus = 2;
      }

      status = locationStatus;
    }

    LogUtils2.logWithTag("NativeModule", ("getLocationStatus, status = " + status));
    map.pushInt("status", status);
    if (promise != null) {
      promise.resolve(map);
    }

  }

  @HippyMethod(name = "getNotification")
  public void getNotification(final Promise promise) {
    LogUtils2.logWithTag("NativeModule", "getNotification");
    // Reflects the app-wide notification setting read through the application context, not any
    // single activity.
    boolean enabled = NotificationManagerCompat.from(AppContext.INSTANCE.getContext()).areNotificationsEnabled();
    HippyMap map = new HippyMap();
    map.pushBoolean("authorized", enabled);
    promise.resolve(map);
  }

  @HippyMethod(name = "getPasteboard")
  public void getPasteboard(final Promise promise) {
    final HippyMap map = new HippyMap();
    Window window = null;
    // Unlike getActivity this never falls back to the top activity. A detached fragment yields no
    // window.
    if (this.host.getActivity() != null) {
      window = this.host.getActivity().getWindow();
    } else if (this.host.getFragment() != null && this.host.getFragment().getActivity() != null) {
      window = this.host.getFragment().getActivity().getWindow();
    }

    if (window == null) {
      map.pushString("string", "");
      promise.resolve(map);
    } else {
      // View.post queues the clipboard read on the main thread, so the promise is resolved later
      // from there, not before this method returns.
      window.getDecorView().post(new Runnable() {
        @Override
        public void run() {
          ClipboardManager clipboard = (ClipboardManager) AppContext.INSTANCE.getContext().getSystemService("clipboard");
          String text = "";
          // Only a primary clip described as text/plain is read, and only its first item. Anything
          // else, including a thrown exception, resolves with an empty string.
          if (clipboard != null && clipboard.hasPrimaryClip()) {
            try {
              ClipDescription description = clipboard.getPrimaryClipDescription();
              if (description != null && description.hasMimeType("text/plain")) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                  ClipData.Item item = clip.getItemAt(0);
                  if (item != null) {
                    CharSequence itemText = item.getText();
                    if (itemText != null) {
                      text = itemText.toString();
                    }
                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          map.pushString("string", text);
          promise.resolve(map);
        }
      });
    }

  }

  @HippyMethod(name = "getStatusBarHidden")
  public void getStatusBarHidden(int id, final Promise promise) {
    HippyMap map = new HippyMap();
    // The id argument is ignored. Hidden means an activity was found and its status bar is not
    // visible, so a missing activity reports false.
    map.pushBoolean("hidden", this.isStatusBarHidden());
    promise.resolve(map);
  }

  @HippyMethod(name = "getStatusBarStyle")
  public void getStatusBarStyle(int id, final Promise promise) {
    Activity activity = this.getActivity();
    HippyMap map = new HippyMap();
    // The id argument is ignored here as well. The style comes from getStatusBarStyleValue, which
    // looks up the activity again.
    map.pushInt("style", this.getStatusBarStyleValue());
    promise.resolve(map);
  }

  @HippyMethod(name = "hasLocationConfused")
  public void hasLocationConfused(final Promise promise) {
    HippyMap map = new HippyMap();
    // Reads the stored is_confused_location flag. A null promise is tolerated here and the result
    // is simply dropped.
    map.pushBoolean("location_confused", PreferenceHelper.INSTANCE.getFlag("is_confused_location"));
    if (promise != null) {
      promise.resolve(map);
    }

  }

  @HippyMethod(name = "openNativePage")
  public void openNativePage(HippyMap map) {
    LogUtils2.logWithTag("NativeModule", "openNativePage");
    // A null map does nothing.
    if (map != null) {
      EvvivoBridge bridge = EvvivoBridge.INSTANCE;
      // The shared bridge is given this module's engine context before every open, replacing any
      // context set on it earlier.
      bridge.setEngineContext(this.mContext);
      bridge.openNativePage(map.toJSONObject());
    }

  }

  @HippyMethod(name = "saveImage")
  public void saveImage(HippyMap map, final Promise promise) {
    // type is only logged. content is the source handed to the bridge.
    final String fileType = map.getString("type");
    String content = map.getString("content");
    LogUtils2.logWithTag("NativeModule", "saveImage fileType: " + fileType + ", uri: " + content);
    // The bridge receives getActivity's result, which may be null. The promise is settled only
    // from onFailure or onSuccess, and progress and start events are ignored.
    EvvivoBridge.INSTANCE.openUrlWithStorage(this.getActivity(), content, new Downloader.DownloadListener2() {
      @Override
      public void onFailure(String message) {
        HippyMap result = new HippyMap();
        result.pushBoolean("ret", false);
        result.pushString("message", message);
        promise.reject(result);
      }

      @Override
      public void onProgress(long current, long total) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String path) {
        HippyMap result = new HippyMap();
        result.pushBoolean("ret", true);
        // Resolves first, then asks the media scanner to index the saved file so it appears in
        // media queries. An empty path skips the scan.
        promise.resolve(result);
        if (StringUtil.isNotEmpty(path)) {
          MediaScannerConnection.scanFile(AppContext.INSTANCE.getContext(), new String[]{path}, null, null);
        }

      }
    });
  }

  @HippyMethod(name = "saveVideo")
  public void saveVideo(HippyMap map, final Promise promise) {
    String fileType = map.getString("type");
    String content = map.getString("content");
    LogUtils2.logWithTag("NativeModule", "saveVideo fileType: " + fileType + ", uri: " + content);
    // Same flow as saveImage, except that the bridge's retrying variant performs the download.
    EvvivoBridge.INSTANCE.openUrlWithStorageRetry(this.getActivity(), content, new Downloader.DownloadListener2() {
      @Override
      public void onFailure(String message) {
        HippyMap result = new HippyMap();
        result.pushBoolean("ret", false);
        result.pushString("message", message);
        promise.reject(result);
      }

      @Override
      public void onProgress(long current, long total) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String path) {
        HippyMap result = new HippyMap();
        result.pushBoolean("ret", true);
        promise.resolve(result);
        if (StringUtil.isNotEmpty(path)) {
          MediaScannerConnection.scanFile(AppContext.INSTANCE.getContext(), new String[]{path}, null, null);
        }

      }
    });
  }

  @HippyMethod(name = "setGestureBackEnable")
  public void setGestureBackEnable(boolean enable) {
    new HippyMap();
    Activity activity = this.getActivity();
    boolean alive = ActivityUtils.isActivityAlive(activity);
    if (alive && activity instanceof EvvivoCommonActivity) {
      EvvivoCommonActivity commonActivity = (EvvivoCommonActivity) activity;
      // Writes the field that getGestureBackEnable reads. With no live EvvivoCommonActivity the
      // call is silently dropped.
      commonActivity.mGestureEnable = enable;
    }

  }

  /**
   * Replaces the system primary clip with the given text as a plain-text clip under an empty
   * label.
   */
  @HippyMethod(name = "setPasteboard")
  public void setPasteboard(String text) {
    ((ClipboardManager) AppContext.INSTANCE.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", text));
  }

  @HippyMethod(name = "setStatusBarHidden")
  public void setStatusBarHidden(boolean hidden) {
    // Acts only on the host's own activity, never on the fragment or top-activity fallbacks that
    // getStatusBarHidden reads through getActivity, so the setter and the getter can look at
    // different windows. Hiding sets flag 1024 under mask 1024, and showing clears it.
    if (this.host.getActivity() != null) {
      if (hidden) {
        this.host.getActivity().getWindow().setFlags(1024, 1024);
      } else {
        this.host.getActivity().getWindow().clearFlags(1024);
      }

    }
  }

  @HippyMethod(name = "setStatusBarStyle")
  public void setStatusBarStyle(int style) {
    LogUtils2.logWithTag("NativeModule", ("setStatusBarStyle " + style + " " + this.host.getActivity() + " " + this.host.getFragment()));
    // Style 0 turns light mode on and any other value turns it off, matching the 0-for-light
    // encoding in getStatusBarStyleValue.
    StatusBarUtil.setStatusBarLightMode(this.getActivity(), style == 0);
  }


  public final boolean isStatusBarHidden() {
    Activity activity = this.getActivity();
    return activity != null && !StatusBarUtil.isStatusBarVisible(activity);
  }

  /**
   * Runs the actual request through the bridge and settles locationPromise from the listener.
   * first and second go straight to requestLocation, and only first is logged. result is created
   * once per call and shared by both listener paths.
   */
  public void getLocation(boolean first, boolean second) {
    LogUtils2.logWithTag("NativeModule", "getLocation " + first);
    final HippyMap result = new HippyMap();
    EvvivoBridge.INSTANCE.requestLocation(first, second, new LocationHelper.LocationListener() {
      @Override
      public void onError(Location location, String message, int code) {
        // The listener's message argument is dropped, so message is always empty and only code
        // carries the cause. The code is then stored as the location status that getLocationStatus
        // may report.
        result.pushString("message", "");
        result.pushInt("code", code);
        if (NativeModule.this.locationPromise != null) {
          NativeModule.this.locationPromise.reject(result);
        }

        MMKVHelper.INS.setLocationStatus(code);
      }

      @Override
      public void onSuccess(Location location) {
        // A null location on success settles nothing and stores nothing.
        if (null != location) {
          result.pushDouble("lng", location.longitude);
          result.pushDouble("lat", location.latitude);
          result.pushString("country", location.country);
          result.pushString("province", location.province);
          result.pushString("city", location.city);
          result.pushString("district", location.district);
          result.pushString("town", location.town);
          result.pushString("sdk", "qqmap");
          if (NativeModule.this.locationPromise != null) {
            NativeModule.this.locationPromise.resolve(result);
          }

          // 4 is the value stored for success, the same value getLocationStatus reports for a
          // permission result of 0.
          MMKVHelper.INS.setLocationStatus(4);
        }

      }
    });
  }
}

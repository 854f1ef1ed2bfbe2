/*
 * Mediation adapter that initialises the Tianmu SDK once and passes the result to every waiting
 * MediationInitCallback. initSDK reports success at once if a previous init finished. Otherwise,
 * under lock, it either queues the callback behind a running init or marks a new init as running.
 * It then reads app_id from the "custom" JSON in serverExtras and posts the real SDK init to the
 * main thread. The SDK's finish or failure callback reaches dispatchInitResult, which notifies and
 * clears the queue and resets initInProgress so a failed init can be tried again.
 */
package app.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.tianmu.TianmuSDK;
import com.tianmu.ad.error.TianmuError;
import com.tianmu.config.TianmuCustomController;
import com.tianmu.config.TianmuInitConfig;
import com.tianmu.listener.TianmuInitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class TianmuMediation extends ATInitMediation {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    public static TianmuMediation INSTANCE;

    public Handler mainHandler;

    public String oaid;

    /**
     * Set only when the SDK reports success; once true, initSDK skips all locking and answers at
     * once.
     */
    public boolean initialized;

    public boolean initStarted = false;

    public AtomicBoolean initInProgress = new AtomicBoolean(false);

    /**
     * Created on the first init attempt and guarded by lock; holds callbacks waiting for the
     * current init to end.
     */
    public List<MediationInitCallback> callbacks;

    public final Object lock = new Object();

    public static synchronized TianmuMediation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TianmuMediation();
        }
        return INSTANCE;
    }

    @Override
    public String getNetworkName() {
        return "tianmu";
    }

    @Override
    public String getNetworkVersion() {
        // Any Throwable from the SDK call yields an empty version string instead of propagating.
        try {
            return TianmuSDK.getInstance().getSdkVersion();
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public synchronized void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback) {
        initSDK(context, serverExtras, true, callback);
    }

    @Override
    public int getAdapterBridgeVersion() {
        return 1;
    }

    public TianmuMediation() {
        mainHandler = new Handler(Looper.getMainLooper());
        initStarted = false;
        initInProgress = new AtomicBoolean(false);
    }

    public final void initTianmuSdk(Context context, String appId, boolean userAgrees) {
        // Anything thrown while building the config or calling init is reported as a failure with
        // an empty code.
        try {
            TianmuInitConfig tianmuInitConfig = new TianmuInitConfig.Builder()
                    .appId(appId)
                    .debug(false)
                    .agreePrivacyStrategy(userAgrees)
                    .setTianmuCustomController(
                            new TianmuCustomController() {
                                @Override
                                public String getDevOaid() {
                                    return TianmuMediation.this.getOaid();
                                }
                            }
                    )
                    .build();
            TianmuSDK tianmuSDK = TianmuSDK.getInstance();
            tianmuSDK.init(
                    context, tianmuInitConfig,
                    new TianmuInitListener() {
                        @Override
                        public void onInitFailed(TianmuError tianmuError) {
                            // The numeric error code becomes a string by concatenation, so
                            // dispatch builds messages like "code:text".
                            TianmuMediation.this.dispatchInitResult(false, tianmuError.getCode() + "", tianmuError.getError());
                        }

                        @Override
                        public void onInitFinished() {
                            // Set before dispatch, so any initSDK call from a notified callback
                            // already takes the fast success path.
                            TianmuMediation.this.initialized = true;
                            TianmuMediation.this.dispatchInitResult(true, (String) null, (String) null);
                        }
                    });
        } catch (Throwable throwable) {
            this.dispatchInitResult(false, "", throwable.getMessage());
        }
    }

    public final String getOaid() {
        return this.oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Null entries are skipped. On failure each callback gets errCode + ":" + errMsg, so an empty
     * code with "app_id is null" becomes ":app_id is null". Clearing the list and the flag in the
     * same lock lets the next initSDK start a fresh attempt.
     */
    public final void dispatchInitResult(boolean success, String errCode, String errMsg) {
        synchronized (lock) {
            if (success) {
                {
                    int i = 0;
                    for (int size = callbacks.size(); i < size; ++i) {
                        MediationInitCallback callback = callbacks.get(i);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    callbacks.clear();
                    initInProgress.set(false);

                }
            } else {
                {
                    int i = 0;
                    for (int size = callbacks.size(); i < size; ++i) {
                        MediationInitCallback callback = callbacks.get(i);
                        if (callback != null) {
                            callback.onFail(errCode + ":" + errMsg);
                        }
                    }
                    callbacks.clear();
                    initInProgress.set(false);

                }
            }
        }
    }

    public void initSDK(Context context, Map<String, Object> serverExtras, boolean userAgrees, MediationInitCallback callback) {
        if (this.initialized) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            synchronized (lock) {
                // 初始化进行中，只登记回调
                if (this.initInProgress.get()) {
                    if (callback != null) {
                        this.callbacks.add(callback);
                    }

                    return;
                }

                if (null == this.callbacks) {
                    this.callbacks = new ArrayList<>();
                }

                // The flag is set inside the lock, so only one caller per attempt gets past this
                // block to start an init.
                this.initInProgress.set(true);

            }

            String appId = "";

            if (serverExtras.containsKey("custom")) {
                String custom = (String) serverExtras.get("custom");

                try {
                    JSONObject jsonObject = new JSONObject(custom);
                    // Both keys must be present, but only app_id is read.
                    if (jsonObject.has("app_id") && jsonObject.has("placement_id")) {
                        appId = jsonObject.getString("app_id");
                    } else {
                        // The caller's callback is not queued yet, so it is told directly.
                        // Dispatch then notifies any callbacks queued meanwhile and clears the
                        // running flag.
                        callback.onFail("app_id is null");
                        this.dispatchInitResult(false, "", "app_id is null");
                        return;
                    }
                } catch (JSONException e) {
                    callback.onFail("app_id is null");
                    LogUtils2.logException(e);
                    this.dispatchInitResult(false, "", "app_id is null");
                    return;
                }

                if (callback != null) {
                    this.callbacks.add(callback);
                }

                if (!appId.equals("")) {
                    // A separate variable is needed because appId is reassigned above and the
                    // anonymous Runnable can only capture an effectively final local.
                    String appIdCopy = appId;

                    // The SDK init is posted to the main looper, so it runs later on the main
                    // thread and this method returns before the result is known.
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TianmuMediation.this.initTianmuSdk(context, appIdCopy, userAgrees);
                        }
                    });
                } else {
                    synchronized (lock) {
                        // Removed first so the dispatch below does not notify this callback a
                        // second time after its direct onFail.
                        this.callbacks.remove(callback);
                    }
                    callback.onFail("app_id is null");
                    this.dispatchInitResult(false, "", "app_id is null");
                }
            } else {
                callback.onFail("app_id is null");
                this.dispatchInitResult(false, "", "app_id is null");
            }

        }
    }

}

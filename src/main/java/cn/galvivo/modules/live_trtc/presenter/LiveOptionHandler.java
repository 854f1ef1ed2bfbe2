/*
 * Runs the client side of two live-streaming flows: joining an existing room and opening one's own
 * broadcast. Both entry points, startLive and publishWithCallback, first run guard checks, show a
 * progress dialog, store the target in shared fields and set option, then start an IM login check
 * whose result arrives in imLoginCallback. That callback reads option and continues with joinLive
 * for LIVE or createLiveRoom for PUBLISH, so option, roomId, autoPublish, paramBean and listener
 * must be assigned before the check starts. When no account is logged in, startLive first fetches
 * visitor credentials and logs in to IM with them.
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.im.ImSdkManager;
import app.ktv.KtvHomePresenter;
import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.modules.live_trtc.bean.LiveParamBean;
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorUnionActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveHostCertificationResultActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LivePublishActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.live_trtc.util.LiveImLoginUtilV2;
import cn.galvivo.modules.live_trtc.util.LiveVisitorImLoginUtilV2;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.AuthenticationActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import app.state.AppConstants;

import json.JsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.Unit;

import com.google.gson.reflect.TypeToken;

/**
 * @description：用于发起直播业务，开播或者直播等相关业务逻辑集成
 * @usage:android 中直播相关的流程的统一入口
 * @name LiveOptionHandler
 */
public class LiveOptionHandler {

    /**
     * Log tag; getClass() gives a subclass's own simple name when this handler is extended.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Used for toasts, dialogs and starting activities; policy dialogs are shown on it only when
     * it is an Activity, otherwise on the current top activity.
     */
    public Context context;
    /**
     * Assigned only when publish permissions are granted; createLiveRoom calls it when auth_status
     * is 1, before opening the publish screen or joining the room.
     */
    public PublishListener listener;
    /**
     * Set by startLive from its argument and by publishWithCallback from its fromLiveFloatWindow
     * argument; createLiveRoom later passes it to openPublishActivity as openLive or back into
     * startLiveFlagged.
     */
    public boolean autoPublish;
    /**
     * Room requested by startLive; joinLive sends it to the join request when paramBean carries no
     * user signature.
     */
    public int roomId;
    /**
     * joinLive copies this onto the bean it starts the room with; publishWithCallback's parameter
     * of the same name is stored in autoPublish, not here.
     */
    public boolean fromLiveFloatWindow = false;
    /**
     * One dialog slot shared by both flows; each new flow overwrites it, and the failure paths of
     * the login callback, joinLive and createLiveRoom dismiss whichever dialog it holds.
     */
    public Dialog progressDialog;
    /**
     * Stays -1 unless setSource is called; joinLive copies it onto the LiveParamBean in both of
     * its paths.
     */
    public int source = -1;

    /**
     * Collects the subscriptions of joinLive and createLiveRoom; their onSubscribe recreates it if
     * it has been set to null.
     */
    public CompositeDisposable disposables;

    /**
     * Selects which step imLoginCallback runs once IM login succeeds.
     */
    public enum LiveOption {
        NONE,
        PUBLISH,
        LIVE
    }

    /**
     * Stays NONE until a flow starts and is not reset after dispatch, so a later login result
     * repeats the last chosen flow.
     */
    public LiveOption option = LiveOption.NONE;

    /**
     * Optional parameters from startLive; when they include a user signature, joinLive enters the
     * room with them and makes no join request.
     */
    public LiveParamBean paramBean;

    /**
     * Continuation for every IM login check in this class. State 200 dispatches on option; any
     * other state dismisses the dialog, toasts the server message or a flow-specific default, and,
     * unless the state is -2, offers the privacy policy dialog when IM is not initialized and the
     * policy has not been accepted.
     */
    public Function1<BaseResponse<String>,Unit> imLoginCallback = new Function1<BaseResponse<String>, Unit>() {
        @Override
        public Unit invoke(BaseResponse<String> result) {
            LogUtil.debug(tag,"imLoginCallBack ,state="+option+" result="+result);
            // Success path: NONE does nothing, so a login result that arrives before any flow is
            // chosen is ignored.
            if (result.state == 200)
                switch (option) {
                    case NONE:
                        break;
                    case PUBLISH:
                        createLiveRoom();
                        break;
                    case LIVE:
                        joinLive();
                        break;
                    default:
                        break;
                }
            else {
                AppUtil.safeDismiss(progressDialog);
                String msg = result.msg;
                switch (option) {
                    case NONE:
                        break;
                    case PUBLISH:
                        // Defaults only fill in a null server message; an empty string is shown as
                        // it is.
                        if (msg == null) msg = "开启直播失败，请重试";
                        break;
                    case LIVE:
                        if (msg == null) msg = "进入直播失败，请重试";
                        break;
                    default:
                        break;

                }
                ToastUtils2.showShortToast(msg);
                if (result.state!= -2){
                    // Only the else branch acts: the policy dialog appears when IM is not
                    // initialized and the policy has not been agreed to.
                    if (ImSdkManager.isInitialized() || MyPreference.INSTANCE.isAgreePolicy()){
                    }else {
                        PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                            @Override
                            public void onRejected() {
                                ToastUtils2.showShortToast(context.getString(R.string.policy_not_agree_exist));
                            }

                            @Override
                            public void onAccepted() {
                                // Accepting only runs the deferred initialization; the failed flow
                                // is not retried, so the user has to start it again.
                                MyApplication.sInstance.initAfterAgreePolicy();
                            }
                        });
                        // Falls back to the top activity because a non-Activity context cannot
                        // host the dialog.
                        if (context instanceof Activity)
                            policyDialogUtil.show((Activity) context);
                        else
                            policyDialogUtil.show(ActivityUtils.getTopActivity());

                    }
                }
            }
            return null;
        }
    };


    /**
     * A fresh CompositeDisposable is created per handler; option starts as NONE, so nothing
     * happens until a flow is started.
     */
    public LiveOptionHandler(Context context) {
        this.context = context;
        disposables = new CompositeDisposable();
    }

    /**
     * Call before startLive so joinLive copies the value onto the room bean.
     */
    public void setSource(int source){
        this.source = source;
    }

    /**
     * Joins with autoPublish false and no preloaded parameters.
     */
    public void startLiveDefault(Integer roomId){
        startLiveFlagged(roomId,false);
    }

    /**
     * Joins with no preloaded parameters, so joinLive always requests the room from the server.
     */
    public void startLiveFlagged(Integer roomId, boolean autoPublish) {
        startLive(roomId,autoPublish,null);
    }

    /**
     * Join entry point. A null or zero roomId makes this a silent no-op, as does an active float
     * window state; an open KTV room or no network ends it with a toast. Otherwise it stores the
     * request and runs the IM login check, first fetching visitor credentials when no user is
     * logged in.
     */
    public void startLive(Integer roomId, boolean autoPublish, LiveParamBean paramBean) {
        if (ShowActivityCheckManger.INS.checkFloatWindowState()) {
            return;
        }
        if (roomId != null && roomId != 0) {
            if (KtvHomePresenter.isKtvHomeOpen()) {
                ToastUtils2.showShortToast("请先退出歌房");
                return;
            }

            if (NetworkUtil.isNoNetworkType()) {
                ToastUtils2.showToast(context, MyApplication.getToString(R.string.network_unavailable));
                return;
            }

            // The dialog is shown only for a live Activity context and not while LiveTrtcActivity
            // is running; exceptions while showing it are logged and the flow continues without a
            // dialog.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    try {
                        if (!LiveTrtcActivity.Companion.isRunning()){
                            progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.loading));
                        }
                    } catch (Exception e) {
                        LogUtil.printException(e);
                    }
                }
            }

            // These fields must be set before any login check, because imLoginCallback and
            // joinLive read them when the result arrives.
            this.autoPublish = autoPublish;
            this.roomId = roomId;
            this.paramBean = paramBean;
            this.option = LiveOption.LIVE;

            // A logged-in user goes straight to the normal IM login check.
            if (ServerHandler.isLoggedIn()) {
                LiveImLoginUtilV2.INSTANCE.checkLogin(this.context, imLoginCallback);
            } else {
                // Cached visitor credentials, if any, are sent so the server can return the same
                // visitor; both may be null on first use.
                VisitorUser visitor = AppConstants.visitorUser!=null ? AppConstants.visitorUser :  null;
                // One-element arrays let the anonymous callbacks below replace the values while
                // the variables stay effectively final.
                final String[] sigId = {visitor!=null ? visitor.id : null};
                final String[] sigAtk = {visitor!=null ? visitor.atk : null};

                // Each failure, including an empty response, falls back to the normal IM login
                // check instead of the visitor login.
                ApiClient.getInstance().getApiService().getVisitorUser(roomId,sigId[0],sigAtk[0])
                        .enqueue(new Callback<BaseResponse<VisitorUser>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<VisitorUser>> call, Throwable t) {
                                LiveImLoginUtilV2.INSTANCE.checkLogin(context,imLoginCallback);
                            }

                            @Override
                            public void onResponse(Call<BaseResponse<VisitorUser>> call, Response<BaseResponse<VisitorUser>> response) {
                                if (response == null
                                        || response.body() == null
                                        || response.body().data == null){
                                    LiveImLoginUtilV2.INSTANCE.checkLogin(context,imLoginCallback);
                                }else {
                                    // The returned id, atk and name are copied into the global
                                    // visitor record, which is created if absent, so later calls
                                    // and joinLive reuse them.
                                    VisitorUser visitor = response.body().data;
                                    sigId[0] = visitor.id;
                                    sigAtk[0] = visitor.atk;
                                    if (AppConstants.visitorUser==null)
                                        AppConstants.visitorUser = new VisitorUser();
                                    AppConstants.visitorUser.id = visitor.id;
                                    AppConstants.visitorUser.atk = visitor.atk;
                                    AppConstants.visitorUser.name = visitor.name;

                                    // Visitor IM login runs only once IM is initialized or the
                                    // policy is accepted; otherwise the policy dialog decides.
                                    if (ImSdkManager.isInitialized() || MyPreference.INSTANCE.isAgreePolicy()){
                                        LiveVisitorImLoginUtilV2.INSTANCE.checkVisitorLoginIm(sigId[0],sigAtk[0],imLoginCallback);
                                    }else {
                                        PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {

                                            @Override
                                            public void onRejected() {
                                                // Rejecting ends the flow here, so the loading
                                                // dialog is dismissed as well.
                                                ToastUtils2.showShortToast(context.getString(R.string.policy_not_agree_exist));
                                                AppUtil.safeDismiss(progressDialog);
                                            }

                                            @Override
                                            public void onAccepted() {
                                                MyApplication.sInstance.initAfterAgreePolicy();
                                                // After initialization, the visitor login is retried
                                                // 300 ms later on the UI handler with the
                                                // credentials just received.
                                                MyApplication.getUiHandler().postDelayed(()->{
                                                    visitorLogin(sigId[0],sigAtk[0]);
                                                },300);
                                            }

                                            private void visitorLogin(String sigId, String sigAtk) {
                                                LiveVisitorImLoginUtilV2.INSTANCE.checkVisitorLoginIm(sigId,sigAtk,imLoginCallback);
                                            }
                                        });
                                        if (context instanceof Activity)
                                            policyDialogUtil.show((Activity) context);
                                        else
                                            policyDialogUtil.show(ActivityUtils.getTopActivity());
                                    }
                                }
                            }
                        });
            }

        }
    }


    /**
     * Publishes without a completion listener.
     */
    public void publish(boolean fromLiveFloatWindow) {
        publishWithCallback(fromLiveFloatWindow,null);
    }

    /**
     * Publish entry point: after the float window and KTV checks it requests camera, microphone
     * and storage permission; only on grant does it check the network, show the dialog and start
     * the IM login with option PUBLISH.
     */
    public void publishWithCallback(final boolean fromLiveFloatWindow, final PublishListener publishListener) {
        if (ShowActivityCheckManger.INS.checkFloatWindowState()) {
            return;
        }

        if (KtvHomePresenter.isKtvHomeOpen()) {
            ToastUtils2.showShortToast("请先退出歌房");
            return;
        }

        PermissionBean camera = new PermissionBean("CAMERA",
                context.getString(R.string.permission_bean_camera_title),
                context.getString(R.string.permission_bean_camera_desc)
        );
        PermissionBean microphone = new PermissionBean("MICROPHONE",
                context.getString(R.string.permission_bean_microphone_title),
                context.getString(R.string.permission_bean_microphone_desc));

        PermissionBean storage = new PermissionBean("STORAGE",
                context.getString(R.string.permission_bean_storage_title),
                context.getString(R.string.permission_bean_storage_desc)
        );

        // These three requests are made together in one call, with all three permissions in one
        // list.
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(camera);
        list.add(microphone);
        list.add(storage);


        PermissionHelper.INSTANCE.request(context, list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (NetworkUtil.isNoNetworkType()) {
                    ToastUtils2.showToast(context, MyApplication.getToString(R.string.network_unavailable));
                    return;
                }

                // State is assigned only after permission is granted, so a denied request leaves
                // the previous option and listener unchanged.
                listener = publishListener;
                progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.submitting));
                option = LiveOption.PUBLISH;
                autoPublish = fromLiveFloatWindow;
                LiveImLoginUtilV2.INSTANCE.checkLogin(context,imLoginCallback);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> deniedForeverPermissions) {
                // Denial shows a message dialog; no progress dialog was shown, so there is nothing
                // to dismiss.
                DialogUtils.showMessageDialog(context,"请在设置中打开相机和录音权限");
            }

        });

    }


    public interface LiveCallback {
    }

    /**
     * Called from createLiveRoom when auth_status is 1, before the publish screen opens or the
     * room is joined.
     */
    public interface PublishListener {
        void onPublishLiveFinish();
    }


    /**
     * Runs after IM login for the LIVE option. With a paramBean that has a non-empty userSig it
     * starts the room directly, copying id into room_id and marking secondOpen; otherwise it
     * requests the room by roomId, sending the cached visitor credentials, and starts
     * LiveTrtcActivity with the returned bean.
     */
    public final void joinLive() {
        // Records the entry time before either path, so both paths share the same start mark.
        LiveUserInfoCache.INSTANCE.setFirstTimeMillis(System.currentTimeMillis());
        if (null!=paramBean
                && null!= paramBean.getLive_param()
                && ValidationUtils.isStringNotEmpty(paramBean.getLive_param().getUserSig())){
            AppUtil.safeDismiss(progressDialog);
            paramBean.setRoom_id(paramBean.getId());
            paramBean.setSource(source);
            paramBean.setSecondOpen(true);
            LiveUserInfoCache.INSTANCE.setRoomId(paramBean.getStream_id());
            LiveUserInfoCache.INSTANCE.setStarted(true);
            LiveTrtcActivity.Companion.start(context,paramBean);
            return;
        }
        // Cleared before the server request; only the direct path marks the cache as started.
        LiveUserInfoCache.INSTANCE.setStarted(false);

        VisitorUser visitor = AppConstants.visitorUser!=null ? AppConstants.visitorUser :  null;
        String sigId  = visitor!=null ? visitor.id : null;
        String sigAtk = visitor!=null ? visitor.atk : null;

        // visitor credentials are only sent when both are known
        HashMap<String, String> params = new HashMap<>();
        if (sigId != null && sigAtk != null) {
            params.put("id", sigId);
            params.put("atk", sigAtk);
        }

        // ioToMainTransformer is applied to this request, and the observer dismisses the dialog
        // and shows toasts from these callbacks.
        ApiClient.getInstance().getOrCreateApiService()
                .joinLiveRoom(this.roomId,params)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (disposables == null) disposables = new CompositeDisposable();
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Dismissed before parsing so that parse failures and server errors also
                        // leave no dialog on screen.
                        AppUtil.safeDismiss(progressDialog);
                        try {
                            // The body is parsed manually instead of through a typed converter.
                            // Parse errors are caught below, logged and reported with a toast.
                            BaseResponse<LiveParamBean> result = JsonUtil.fromJson(responseBody.string(), new TypeToken<BaseResponse<LiveParamBean>>() {
                            }.getType());
                            // Any of four conditions fails the join: no parsed result, state not
                            // 200, no data, or no live_param. A non-empty server msg replaces the
                            // default; for example state 500 with msg "" shows the default text.
                            if (result == null || result.state != 200 || result.data == null
                                    || result.data.getLive_param() == null) {
                                String msg = "进入直播失败";
                                if (result==null){
                                    ToastUtils2.showShortToast(msg);
                                }
                                if (result!=null) {
                                    String msg3 = result.msg;
                                    msg = TextUtils.isEmpty(msg3)?msg:msg3;
                                    ToastUtils2.showShortToast(msg);
                                }
                                LogUtil.error(tag, "joinLive Server Error");
                            } else {
                                // comingType 2 is set on this path and comingType 1 in
                                // createLiveRoom, so LiveTrtcActivity receives a different value
                                // for each flow.
                                LiveParamBean bean = result.data;
                                bean.setComingType(2);
                                bean.setFromLiveFloatWindow(fromLiveFloatWindow);
                                bean.setSource(source);
                                LiveUserInfoCache.INSTANCE.setRoomId(result.data.getStream_id());
                                LiveTrtcActivity.Companion.start(context, bean);
                            }
                        } catch (Exception e) {
                            LogUtil.printException(e);
                            ToastUtils2.showShortToast("进入直播失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors only log and dismiss the dialog; no toast is shown.
                        LogUtil.error(tag, "joinQNLiveRx error");
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug(tag, "joinQNLiveRx ,onComplete ,mRoomId=" + roomId);
                    }
                });
    }

    /**
     * Runs after IM login for the PUBLISH option. The server's auth_status selects the next
     * screen: 1 opens the publish screen or joins a room already live, 2 to 8 open web,
     * certification or authentication screens, and any other value does nothing after the dialog
     * closes.
     */
    public final void createLiveRoom() {
        ApiClient.getInstance().getOrCreateApiService().createLiveRoom()
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug(tag, "loginSuccess,createLiveRoom,onSubscribe");
                        if (disposables == null) disposables = new CompositeDisposable();
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        AppUtil.safeDismiss(progressDialog);
                        // A null body returns quietly; the dialog has already been dismissed.
                        if (null == value) return;
                        try {
                            BaseResponse<LiveParamBean> result = JsonUtil.fromJson(value.string(), new TypeToken<BaseResponse<LiveParamBean>>() {
                            }.getType());
                            // Unlike joinLive, live_param is not required here;
                            // openPublishActivity checks it for the publish case.
                            if (result == null || result.state != 200 || result.data == null) {
                                String msg = "进入直播失败";
                                if (result==null){
                                    ToastUtils2.showShortToast(msg);
                                }
                                if (result!=null) {
                                    String msg3 = result.msg;
                                    msg = TextUtils.isEmpty(msg3)?msg:msg3;
                                    ToastUtils2.showShortToast(msg);
                                }
                            } else {
                                LiveParamBean bean = result.data;
                                // The stream id is cached as the room id before the status branch,
                                // so it is set even when a certification screen opens.
                                LiveUserInfoCache.INSTANCE.setRoomId(result.data.getStream_id());
                                //这里设置好直播间roomId
                                int status = bean.getAuth_status();
                                switch (status){
                                    case 1:
                                        if (listener != null) listener.onPublishLiveFinish();

                                        // When not already live, the bean is filled in as a host
                                        // broadcast for the current user and the publish screen
                                        // opens; when already live, the flow re-enters startLive
                                        // with the bean's room_id.
                                        if (!bean.getLiving()) {//此时点击开播

                                            bean.setHost_id("" + ServerHandler.getCurrentUserId());
                                            bean.setHost_name("" + ServerHandler.getCurrentUser().getName());

                                            bean.setHost(true);
                                            bean.setPublishNormal(true);
                                            bean.setComingType(1);
                                            openPublishActivity(autoPublish, bean); //去开启livePublishActivity
                                        } else {//直接进入直播间
                                            // This sets option to LIVE and runs a second IM login
                                            // check; a room_id of 0 makes it do nothing.
                                            startLiveFlagged(bean.getRoom_id(), autoPublish);
                                        }
                                        break;
                                    case 2:
                                        // 2 opens civil_url in the in-app web page.
                                        H5Activity.showActivity(context,bean.getCivil_url(),true);
                                        break;
                                    case 3:
                                        // 3 and 4 open the same certification screen with
                                        // civil_url, differing in the type string and the boolean
                                        // flag.
                                        LiveCertificationAnchorUnionActivity.Companion.start(context,"vanilla_anchor",false,bean.getCivil_url());
                                        break;
                                    case 4:
                                        LiveCertificationAnchorUnionActivity.Companion.start(context,"union_anchor",true,bean.getCivil_url());
                                        break;
                                    case 5:
                                        // 5, 7 and 8 open the certification result screen; 5
                                        // passes an empty type and 1, while 7 and 8 pass 0 with
                                        // the same pairs used for 3 and 4.
                                        LiveHostCertificationResultActivity.Companion.start(context,"",1,bean.getCivil_url(),false);
                                        break;
                                    case 6:
                                        //跳转到用户实名认证界面
                                        AuthenticationActivity.showActivity(context,bean.getPassport_status()+"",bean.getPassport_text()+"","live");
                                        break;
                                    case 7:
                                        LiveHostCertificationResultActivity.Companion.start(context,"vanilla_anchor",0,bean.getCivil_url(),false);
                                        break;
                                    case 8:
                                        LiveHostCertificationResultActivity.Companion.start(context,"union_anchor",0,bean.getCivil_url(),true);
                                        break;
                                    default:
                                        break;

                                }
                            }//end else
                        } catch (Exception e) {
                            // Parse and navigation errors are only logged; unlike joinLive, no
                            // toast is shown.
                            LogUtil.printException(e);
                        }//end catch
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs and dismisses the dialog; the user sees no message.
                        LogUtil.debug(tag, "loginSuccess,createLiveRoom,onError,error=" + e.getMessage());
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug(tag, "loginSuccess,createLiveRoom,onComplete");
                    }
                });
    }


    /**
     * Scans the tracked activity list for any LivePublishActivity; a null or empty list gives
     * false, and null entries are skipped.
     */
    public final boolean hasPublishActivity() {
        //已经存在一个LivePublishActivity
        List<Activity> acts = ActivityUtils.getActivityList();
        if (null == acts || acts.size() == 0) return false;
        boolean exist = false;
        for (int i = 0, len = acts.size(); i < len; i++) {
            Activity act = acts.get(i);
            if (null == act) continue;
            if (act instanceof LivePublishActivity) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Requires live_param, otherwise toasts and stops. Any open LivePublishActivity is finished
     * first so that only one is on the stack, then a new one is started with the bean's logo
     * fields, openLive, need_bind_phone and the bean itself.
     */
    public final void openPublishActivity(boolean openLive, LiveParamBean paramBean) {
        if (paramBean.getLive_param() == null) {
            ToastUtils2.showShortToast("开播失败,原因是开播参数为空");
            return;
        }
        if (hasPublishActivity()) {
            ActivityUtils.finishActivity(LivePublishActivity.class);
        }
        LivePublishActivity.showActivity(context, paramBean.getLogo_path(), paramBean.getLogo_url(), paramBean.getLogo_etag(),openLive, paramBean.getNeed_bind_phone(), paramBean);
    }
}

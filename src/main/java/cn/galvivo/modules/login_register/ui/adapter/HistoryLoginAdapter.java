/*
 * Binds saved login history into a RecyclerView and drives re-login from a tapped row. For WeChat
 * and QQ rows, the SDK callback (afterWeiXinLogin or afterQQLogin) stores openId, accessToken and
 * unionId in fields. fetchUnionLoginInfo then asks the server on a background thread how to
 * continue, and handleUnionLoginResponse either logs in directly or shows a choice dialog. Phone
 * rows send a verify code through PhoneAccountManager, whose results come back through the
 * listener methods here. A successful login, whether reported by ThirdPartyLogin or by an EventBus
 * LoginEvent, requests a bonus route and tells the LoginListener to finish the activity; release()
 * undoes the constructor's EventBus registration.
 */
package cn.galvivo.modules.login_register.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.login_register.model.HistoryLoginBean;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import callback.ThirdLoginCallback;
import callback.LoginCallback;

import java.util.List;

import app.login.presenter.PhoneAccountManager;

import wechat.WeChatLogin;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.business.ThirdPartyLogin;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter is its own callback for PhoneAccountManager and for the third-party login flows, so
 * those callbacks work on the same fields the click handlers fill.
 */
public class HistoryLoginAdapter extends RecyclerView.Adapter implements PhoneAccountManager.AccountListener, PhoneAccountManager.PhoneVerifyListener, LoginCallback, ThirdLoginCallback {

    /**
     * Null is allowed and yields an item count of 0.
     */
    public List<HistoryLoginBean.History> historyList;
    /**
     * Besides inflating views, this is cast to Activity for hiding the keyboard, for QQ login and
     * for the privacy dialog, so those paths need an Activity here.
     */
    public Context context;
    // ----------一下是ThirdPartyLogin------------
    public ThirdPartyLogin thirdPartyLogin = null;
    /**
     * openId, accessToken and unionId are written by the most recent WeChat or QQ callback. They
     * are read later by the union-login request and by loginWeixin or loginQq, so a newer callback
     * replaces earlier credentials.
     */
    public String openId;
    /**
     * Always the most recently shown progress dialog. The failure, cancel, success and
     * needBindPhone callbacks dismiss whichever one is current.
     */
    public CustomProgressDialog progressDialog;
    /**
     * The platform of the last union-login response; the choice dialog's left button reads it when
     * clicked.
     */
    public String loginPlatform;
    public String accessToken;
    public String unionId;
    /**
     * Created by handleUnionLoginResponse. The right button dismisses it, and so does a "login"
     * LoginEvent if it is still showing.
     */
    public AlertDialog historyDialog;
    /**
     * Written only by setAgreeChecked. HistoryItemClickListener starts a login only while it is
     * true and asks for the privacy agreement otherwise.
     */
    public boolean loggedIn = false;
    /**
     * Set by loginWeixin or loginQq; loginSuccess shows the success toast once and then clears it.
     */
    public boolean showLoginToast;

    public void setAgreeChecked(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null; every call through it is null-checked first.
     */
    public LoginListener listener;
    /**
     * Callbacks into the host: finishActivity after a completed login, loginSucc(true) from
     * loginSuccess, onGetverify after a verify-code request, and showVerify when a phone must be
     * bound.
     */
    public interface LoginListener{
        void finishActivity();

        void loginSucc(boolean isFirstLogin);

        void onGetverify(int type, int interval, String telNumber);

        void showVerify(boolean hideBg, String telNumber);
    }

    /**
     * Sends verify codes for phone rows and for the dialog's right button, and reports back
     * through onGetverify.
     */
    public PhoneAccountManager phoneAccountManager;

    /**
     * False while the constructor's EventBus registration is active; release() sets it so that
     * repeated calls do not unregister twice.
     */
    public boolean eventRegistered = false;

    /**
     * Leaves all collaborators null and does not register with EventBus; only the two-argument
     * constructor prepares the adapter for clicks.
     */
    public HistoryLoginAdapter() {}

    public HistoryLoginAdapter(Context context, List<HistoryLoginBean.History> historyList) {
        this.context = context;
        this.historyList = historyList;
        // Must be paired with release(); until then the default bus keeps a reference to this
        // adapter and, through it, to the context.
        EventBus.getDefault().register(this);
        phoneAccountManager = new PhoneAccountManager();
        phoneAccountManager.setAccountListener(this);
        phoneAccountManager.setPhoneVerifyListener(this);

        // afterWeiXinLogin and afterQQLogin continue only while this is non-null.
        thirdPartyLogin = new ThirdPartyLogin(context, this);
    }

    /**
     * The host Activity has to forward its results here so the QQ SDK can deliver the auth outcome
     * to QQLogin's listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());
    }

    public void release() {
        if(!eventRegistered) {
            EventBus.getDefault().unregister(this);
            eventRegistered = true;
        }
    }


    /**
     * Looks up the views of one login_history_item row by id, once per holder.
     */
    public class LoginHistoryViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView iconView;
        public TextView nameView;
        public TextView countView;
        public TextView loginTypeView;
        public ImageView checkView;
        public TextView phoneView;

        public LoginHistoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivPic);
            nameView = itemView.findViewById(R.id.tvName);
            countView = itemView.findViewById(R.id.tvInfo);
            loginTypeView = itemView.findViewById(R.id.tvExistHint);
            checkView = itemView.findViewById(R.id.ivChecked);
            phoneView = itemView.findViewById(R.id.tvPhone);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, which RecyclerView requires.
        return new LoginHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.login_history_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoginHistoryViewHolder viewHolder = (LoginHistoryViewHolder) holder;
        HistoryLoginBean.History history = historyList.get(position);
        // A null entry returns before any view is set, so the holder keeps what it showed last.
        if(history == null)
            return;

        ImageLoader.loadBlurredImageLegacy(context, history.icon_url, R.drawable.ic_def_head, 24, viewHolder.iconView);
        viewHolder.nameView.setText(history.getName());
        // Appends the counter character, e.g. a count of 12 displays as "12部".
        viewHolder.countView.setText(history.getVideo_count() + "部");

        // A platform other than these three leaves the type text and phone visibility from the
        // holder's previous binding.
        if("weixin".equals(history.getPlatform())) {
            viewHolder.loginTypeView.setText("微信登录");
            viewHolder.phoneView.setVisibility(View.GONE);
        } else if("qq".equals(history.getPlatform())) {
            viewHolder.loginTypeView.setText("QQ登录");
            viewHolder.phoneView.setVisibility(View.GONE);
        } else if("phone".equals(history.getPlatform())) {
            viewHolder.loginTypeView.setText("手机号登录");
            // The phone line is shown only for phone rows that have a non-empty phone_str.
            if(ValidationUtils.isStringNotEmpty(history.getPhone_str())) {
                viewHolder.phoneView.setVisibility(View.VISIBLE);
                viewHolder.phoneView.setText(history.getPhone_str());
            } else {
                viewHolder.phoneView.setVisibility(View.GONE);
            }
        }
        // Only the login-type text gets the listener, not the whole row, and it captures this
        // bind's position.
        viewHolder.loginTypeView.setOnClickListener(new HistoryItemClickListener(this, history, position));

        // Only the first row shows the check mark; the click listener also uses a separate event
        // id for that row.
        if (position == 0) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return historyList == null ? 0 : historyList.size();
    }

    /**
     * Delivered on the main thread, and only for the "login" message. It records login_history=1,
     * closes any open choice dialog, requests the bonus route and finishes the host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        if ("login".equals(event.getMsg())) {
            MyPreference.INSTANCE.setAttributeInt("login_history", 1);
            if (historyDialog != null && historyDialog.isShowing()) {
                historyDialog.dismiss();
            }
            jumpToBonusRoute();
            if (listener != null) {
                listener.finishActivity();
            }
        }
    }

    /**
     * Forwards the code and error code, but passes the stored telNumber as the third argument, so
     * the host gets the number the code was sent to.
     */
    @Override
    public void onGetverify(int code, int errorCode, String msg) {
        if (listener != null) {
            listener.onGetverify(code, errorCode, telNumber);
        }
    }

    @Override
    public void onGetverifyVoice(int code, int errorCode, String msg) {

    }

    /**
     * Set by sendVerifyCodeTo and by a dialog-style union-login response; the dialog's right
     * button reads it at click time.
     */
    public String telNumber = null;

    @Override
    public void onCheckPhoneNumError() {

    }

    /**
     * A non-null user only finishes the host, without the analytics, toast and bonus steps of
     * loginSuccess.
     */
    @Override
    public void loginUser(User user) {
        if (null != user) {
            if (listener != null) {
                listener.finishActivity();
            }
        }
    }


    /**
     * Reports success to both the WeChat and QQ login event groups whichever platform was used. It
     * also signs the current user id into Umeng, toasts only when showLoginToast was set, then
     * requests the bonus route and calls loginSucc(true) followed by finishActivity.
     */
    @Override
    public void loginSuccess() {
        AppUtil.safeDismiss(progressDialog);

        JSONObject obj = new JSONObject();
        try {
            obj.put("success", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ColorvEvent.onEvent(102700, ColorvEvent.EVENT_WECHAT_LOGIN.values().length, ColorvEvent.EVENT_WECHAT_LOGIN.wechat_login_state.ordinal(), obj);
        ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_state.ordinal(), obj);

        MobclickAgent.onProfileSignIn(ServerHandler.getCurrentUserId() + "");
        if (showLoginToast) {
            showLoginToast = false;
            ToastUtils2.showShortToast("登录成功");
        }

        jumpToBonusRoute();
        if (listener != null) {
            listener.loginSucc(true);
        }
        if (listener != null) {
            listener.finishActivity();
        }
    }

    @Override
    public void loginFail() {
        AppUtil.safeDismiss(progressDialog);
    }

    @Override
    public void onCancel(String message) {
        AppUtil.safeDismiss(progressDialog);
    }

    @Override
    public void onFail(String message) {
        AppUtil.safeDismiss(progressDialog);
    }

    /* -------- 注册user事件 ---------- */
    @Override
    public void registerUser(User user) {

    }

    /**
     * Hands off to the host's verify screen, passing needCheckLogin as hideBg and no phone number.
     */
    @Override
    public void needBindPhone(boolean needCheckLogin) {
        AppUtil.safeDismiss(progressDialog);
        if (listener != null) {
            listener.showVerify(needCheckLogin, null);
        }
    }

    // 5秒内只请求一次奖励路由
    public final void jumpToBonusRoute() {
        // The timestamp is a static field on PhoneAccountManager rather than per adapter. For
        // example, after a call at t=0 ms, a call at 3000 ms returns early and one at 5000 ms goes
        // ahead.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - PhoneAccountManager.lastTime) < 5000) {
            return;
        }
        PhoneAccountManager.lastTime = currentTime;
        // Done before the request is queued, and needs context to be an Activity.
        KeyboardUtils.hideSoftInput((Activity) context);

        // Runs asynchronously. Only a body with state 200 and data carrying a non-null route leads
        // to a jump, using the adapter's context; network failures are ignored.
        ApiClient.getInstance().getApiService().getLoginTaskNotice().enqueue(new Callback<BaseResponse<AlipayBonusInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<AlipayBonusInfo>> apiCall, Response<BaseResponse<AlipayBonusInfo>> response) {
                if(response.body() == null || response.body().state != 200)
                    return;
                AlipayBonusInfo bonus = response.body().data;
                if (bonus == null || bonus.route == null){
                    return;
                }
                UnifyJumpHandler.INS.jump(context, bonus.route, false);
            }

            @Override
            public void onFailure(Call<BaseResponse<AlipayBonusInfo>> apiCall, Throwable t) {

            }
        });
    }

    // 获取联合登录信息
    public final void fetchUnionLoginInfo(final String platform){
        // Overlapping calls are dropped until handleUnionLoginResponse clears the flag in its
        // finally block.
        if(requesting) return;
        requesting = true;
        // The request runs on the shared thread pool, and onPostExecute returns the raw string on
        // the main thread, where dialogs and toasts can be shown.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // accessToken and unionId are read when the task runs, not when
                // fetchUnionLoginInfo was called.
                return ServerApi.getUnionLoginInfo(platform, accessToken, unionId);
            }

            @Override
            protected void onPostExecute(String s) {
                handleUnionLoginResponse(s, platform);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean requesting = false;
    public int autoBind;
    /**
     * Expects {state, data:{show_dialog, ...}}. Every key read with get* is required: a missing
     * one throws JSONException and ends in the network-error toast. show_dialog false logs in at
     * once; true builds the choice dialog and waits for a button.
     */
    public final void handleUnionLoginResponse(String response, String platform) {
        loginPlatform = platform;
        try {
            // A null or malformed response throws JSONException, which is logged and answered with
            // the same network-error toast.
            JSONObject obj = new JSONObject(response);
            if(obj.getInt("state") != 200){
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = (JSONObject) obj.get("data");
            boolean showDialog = data.getBoolean("show_dialog");
            if(showDialog){ //弹框让用户选择
                final String leftText = data.getString("dialog_left_text"); //左下角按钮文案
                final String rightText = data.getString("dialog_right_text"); //右下角按钮文案
                String dialogTitle = data.getString("dialog_title");
                data.getString("platform");
                // The right button later sends the code to this server-supplied number,
                // overwriting any number set by a phone row.
                telNumber = data.getString("tel_number");
                autoBind = data.getInt("auto_bind");
                JSONObject user = (JSONObject) data.get("user");
                String iconUrl = user.getString("icon_url");
                String userName = user.getString("name");
                int userId = user.getInt("id");
                String userPhone = user.getString("phone");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = View.inflate(context, R.layout.login_history_dialog, null);
                ((TextView) view.findViewById(R.id.tv_title)).setText(dialogTitle);
                ((TextView) view.findViewById(R.id.dialog_btn_left)).setText(leftText);
                ((TextView) view.findViewById(R.id.dialog_btn_right)).setText(rightText);
                ((HeadIconView)view.findViewById(R.id.hiv_user_icon)).setUserIcon(userId, iconUrl, 0);
                ((TextView) view.findViewById(R.id.tvName)).setText(userName);
                ((TextView) view.findViewById(R.id.tv_user_phone)).setText(userPhone);
                builder.setView(view);
                historyDialog = builder.create();
                // Reads telNumber at click time and sends it a login code; the result comes back
                // through onGetverify.
                view.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        phoneAccountManager.sendVerifyCode(telNumber, "login_v4");
                        historyDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                view.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The left button logs in with the platform from the last response and
                        // passes true, so "登录成功" is toasted once the login succeeds.
                        if(TextUtils.equals("weixin", loginPlatform)){
                            loginWeixin(true);
                        }else if(TextUtils.equals("qq", loginPlatform)){
                            loginQq(true);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                historyDialog.show();
            }else{ //直接登录
                // The direct path passes false, so no success toast is shown, and any platform
                // other than weixin or qq does nothing.
                if(TextUtils.equals("weixin", loginPlatform)){
                    loginWeixin(false);
                }else if(TextUtils.equals("qq", loginPlatform)){
                    loginQq(false);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
        }finally {
            // Cleared on every outcome, including errors and early returns, so a later tap can
            // fetch again.
            requesting = false;
        }
    }

    // 微信登录
    public final void startWeChatLogin() {
        // The dialog is kept in a local so the 5-second timer closes this one even if
        // progressDialog has been replaced by then.
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.login_doing));
        final CustomProgressDialog authDialog = progressDialog;
        // Passes this adapter as the ThirdLoginCallback for the WeChat flow.
        WeChatLogin.getInstance().login(context, this);
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(authDialog);
            }
        }, 5000);
    }

    // 微信登录完成
    @Override
    public void afterWeiXinLogin(String openId, String accessToken, String unionId) {
        // Dismisses the auth dialog and stores the credentials that both the union-login request
        // and the later login need.
        if (thirdPartyLogin != null) {
            AppUtil.safeDismiss(progressDialog);
            this.openId = openId;
            this.accessToken = accessToken;
            this.unionId = unionId;

            fetchUnionLoginInfo("weixin");
        }
    }

    // 直接登录
    public final void loginWeixin(boolean toast){
        // Uses the credentials stored by the earlier WeChat callback; the toast argument decides
        // whether loginSuccess shows its message.
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.login_doing));
        thirdPartyLogin.loginWeixin(openId, accessToken, unionId, "RegisterAndLogin");
        showLoginToast = toast;
    }

    // qq登录
    public final void startQqLogin() {
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.login_doing));
        // QQ login needs an Activity, and its result only arrives if onActivityResult is forwarded
        // to this adapter.
        QQLogin.getInstance().login((Activity) context, this);
    }

    // qq登录完成
    @Override
    public void afterQQLogin(String openId, String accessToken, String unionId) {
        if (thirdPartyLogin != null) {
            AppUtil.safeDismiss(progressDialog);
            this.openId = openId;
            this.accessToken = accessToken;
            this.unionId = unionId;
            fetchUnionLoginInfo("qq");

            // Only the QQ path logs this next-step event, after the union-login request has been
            // queued.
            ColorvEvent.onEvent(102800, ColorvEvent.EVENT_QQ_LOGIN.values().length, ColorvEvent.EVENT_QQ_LOGIN.qq_login_next.ordinal());
        }
    }

    // The history list offers no Weibo entry, so there is nothing to continue here.
    @Override
    public void afterWeiBoLogin(String arg1, String arg2, String arg3, String arg4, String arg5) {
    }

    // 直接登录
    public final void loginQq(boolean toast){
        progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.login_doing));
        // Uses the credentials stored by afterQQLogin, like loginWeixin does for WeChat.
        thirdPartyLogin.loginQQ(openId, accessToken, unionId, "RegisterAndLogin");
        showLoginToast = toast;
    }

    // 使用手机号登录
    public final void sendVerifyCodeTo(String telToLogin){
        // Stored first so that onGetverify can report this number back to the host.
        telNumber = telToLogin;
        phoneAccountManager.sendVerifyCode(telToLogin, "login_v4");
    }
}

/*
 * Shows a login screen that lists previously used accounts and sends the user on to the next login
 * step. onCreate logs out any current session, copies the route, lastpage, action and new_task
 * extras into fields, builds the views, asks HistoryLoginPresenter to load the history and may
 * show the privacy policy dialog. The presenter answers through onSuccess, which builds the
 * HistoryLoginAdapter and binds it to the list. The adapter and presenter then call back into
 * loginSucc, onGetverify and showVerify, which open the next screen and pass along the same route,
 * lastPage and action.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.WebUrls;
import app.im.ImSdkManager;
import app.login.presenter.HistoryLoginPresenter;
import app.login.presenter.HistoryLoginView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.model.HistoryLoginBean;
import cn.galvivo.modules.login_register.ui.adapter.HistoryLoginAdapter;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.SpanUtils;
import cn.galvivo.utilcode.util.UtilsTransActivity;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.utils.event.RefuseLoginEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史登录页
 */
@Route(path = "/main/HistoryLoginActivity")
public class HistoryLoginActivity extends BaseActivity implements HistoryLoginView, View.OnClickListener, HistoryLoginAdapter.LoginListener {

    public Context context;
    public static final String LOGIN = "login";
    public boolean isLogin;
    public String route;
    public String action;
    public String lastPage;
    public boolean newTask;

    public TextView agreementText;
    public CheckBox agreeCheckBox;

    public boolean isNewUser;

    public RecyclerView recyclerView;
    public HistoryLoginAdapter adapter;

    public HistoryLoginPresenter presenter;

    /**
     * Starts this screen only when no one is logged in and the top activity is not already one of
     * the login screens checked here. Existing instances of those screens are finished first, so
     * at most one login flow sits on the stack. newTask is passed only as an extra.
     */
    public static void  showActivity(Context context, boolean login, boolean newTask, String route, String lastPage, String action){
        Activity activity = ActivityUtils.getTopActivity();

        if (!ServerHandler.isLoggedIn() && !(activity instanceof HistoryLoginActivity) && !(activity instanceof RegisterAndLoginActivity) && !(activity instanceof VerifyCodeActivity)&& !(activity instanceof UtilsTransActivity)){
            ActivityUtils.finishActivities(HistoryLoginActivity.class);
            ActivityUtils.finishActivities(RegisterAndLoginActivity.class);
            ActivityUtils.finishActivities(VerifyCodeActivity.class);
            ActivityUtils.finishActivities(UtilsTransActivity.class);
            Intent intent = new Intent(context, HistoryLoginActivity.class);
            intent.putExtra("route", route);
            intent.putExtra("login", login);
            intent.putExtra("lastpage", lastPage);
            intent.putExtra("action", action);
            intent.putExtra("new_task", newTask);
            ActivityUtils.startActivity(intent);

        }
    }


    /**
     * Shows the policy dialog only when the IM SDK is not initialized and the policy has not been
     * accepted. Accepting runs the app's post-consent setup, and rejecting only shows a toast.
     */
    public final void showPolicyDialog() {
        if (!ImSdkManager.isInitialized()) {
            // IM未初始化
            // 未同意隐私政策
            if (!MyPreference.INSTANCE.isAgreePolicy()) {
                PolicyDialogUtil policyDialog = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                    @Override
                    public void onRejected() {
                        ToastUtils2.showShortToast(activity.getString(2131887842));
                    }

                    @Override
                    public void onAccepted() {
                        MyApplication.sInstance.initAfterAgreePolicy();
                    }
                });
                policyDialog.show(this);
            }
        }
    }


    /**
     * Builds the agreement line from four segments. Each setClickSpan applies to the text appended
     * just before it, so the first segment toggles the checkbox, the second opens the user
     * agreement, the plain "和" joins them, and the last opens the privacy policy.
     */
    public final SpannableStringBuilder buildAgreementText(){
        ClickableSpan ceSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                SimpleH5Activity.showActivity(HistoryLoginActivity.this, WebUrls.userAgreementUrl);
                StatUtil.onEvent(53909005);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                SimpleH5Activity.showActivity(HistoryLoginActivity.this, WebUrls.privacyPolicyUrl);
                StatUtil.onEvent(53909006);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan cbSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                // Flips the checkbox, which fires onCheckedChanged and passes the new state to the
                // adapter.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }
        };

        SpannableStringBuilder spanBuilder = new SpanUtils()
                .append(getString(2131887329))
                .setClickSpan(cbSpan)
                .append(getString(2131886546))
                .setClickSpan(ceSpan)
                .append("和")
                .append(getString(2131888165))
                .setClickSpan(agreementSpan)
                .create();
        return spanBuilder;
    }


    /**
     * The route is a JSON object string handed to UnifyJumpHandler. If it does not parse, the
     * error is logged and no navigation happens.
     */
    public final void  jumpFromRoute(String route){
        try {
            JSONObject object = new JSONObject(route);
            UnifyJumpHandler.INS.jump(this, object, false);
        } catch (JSONException e) {
            LogUtil.error(e);
        }

    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.info("HistoryLoginActivity---", "finish");
    }

    /**
     * The isFinishing guard keeps finish from running twice when several callbacks ask to close
     * the screen.
     */
    @Override
    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Posts the login event, starts push work, sets RESULT_OK and uploads contacts if needed, and
     * does all of this whether or not goNext is true. When goNext is true, both follow-ups can
     * run: the next-action event needs lastPage and action to be non-empty, and the route jump
     * needs only route.
     */
    @Override
    public void loginSucc(boolean goNext) {
        EventBus.getDefault().post(new LoginEvent(LOGIN));
        AppUtil.startPushWork(context);
        setResult(RESULT_OK);
        ServerApi.uploadContactsIfNeeded();
        if(goNext){
            if(ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)){
                EventBus.getDefault().post(new LoginSuccessNextAction("", lastPage, action));
            }

            if(ValidationUtils.isStringNotEmpty(route)){
                jumpFromRoute(route);
            }
        }

    }

    @Override
    public void onGetverify(int stateId, int register, String phone) {
        LogUtil.info("HistoryLoginActivity---", "onGetverify, state = " + stateId +", act = "+register +", phoneNumber = "+phone);

        if(ValidationUtils.isStringNotEmpty(phone)){
            if((stateId == 401001 || stateId == 401002 || stateId == 401)){

            }else{
                if (register == 0) {
                    VerifyCodeActivity.showActivity(context,phone,isLogin,false,false,false, newTask, route, lastPage, action);
                }else if (register == 1) {
                    LoginPasswordActivity.Companion.start(context,phone, route, lastPage, action);
                }else if(register == 2){
                    SetLoginPasswordActivity.Companion.start(context, phone, route, lastPage, action);
                }else{
                    VerifyCodeActivity.showActivity(context,phone,isLogin,false,false,false, newTask, route, lastPage, action);
                }
            }
        }else{
            ToastUtils2.showShortToast(context, "获取验证码失败，请检查重试！");
        }

    }



    @Override
    public void onError(String errText) {

    }

    @Override
    public void showVerify(boolean success, String phone) {
        LogUtil.info("HistoryLoginActivity---", "showVerify, needBindPhone = " + success +", phoneNum = "+phone);
        // success means a phone binding is needed. The user counts as new when ServerHandler holds
        // no current login string.
        if(success){
            isNewUser = ValidationUtils.isStringEmpty(ServerHandler.getCurrentLogin());
            ThirdBindPhoneActivity.showActivity(context, phone, isLogin, isNewUser, newTask, route, lastPage, action);
        }
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Closing posts RefuseLoginEvent before finishing, so listeners learn the login was
        // declined. The back key does the same in onBackPressed.
        if (id == R.id.iv_close) {
            EventBus.getDefault().post(new RefuseLoginEvent(""));
            finishActivity();
        } else if (id == R.id.tv_other_login) {
            StatUtil.onEvent(53909004);
            RegisterAndLoginActivity.launchActivity(context, isLogin, newTask, route, lastPage, action);
        }

        // Runs for every click, including ids that neither branch handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @SensorsDataInstrumented
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The adapter is null until the history loads. onSuccess copies the checkbox state at that
        // point, so a toggle made earlier is not lost.
        if (adapter != null) {
            // Reads the checkbox itself rather than the isChecked argument. Both hold the same
            // value here.
            adapter.setAgreeChecked(agreeCheckBox.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new RefuseLoginEvent(""));
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Results reach the adapter only after the history has loaded.
        if(adapter != null){

            adapter.onActivityResult(requestCode, responseCode , data);
        }
    }





    public final void initView(){
        recyclerView = findViewById(R.id.rcv_contents);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_other_login).setOnClickListener(this);
        agreementText = findViewById(R.id.tv_argument);
        agreementText.setText(buildAgreementText());
        // LinkMovementMethod is needed for the ClickableSpans to receive taps. The transparent
        // highlight hides the colored background that would otherwise flash on the pressed span.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());//可点击
        agreementText.setHighlightColor(Color.TRANSPARENT);

        agreeCheckBox = findViewById(R.id.rb_tnc);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(buttonView, isChecked));
    }

    /**
     * The listener is set before loading, so the presenter's callbacks reach this activity.
     */
    public final void initData(){
        presenter = new HistoryLoginPresenter();
        presenter.setListener(this);
        presenter.loadHistoryLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558591);

        // Any existing session is ended on entry, so this screen always starts logged out.
        if (ServerHandler.isLoggedIn()) {
            ServerHandler.logout2();
        }
        context = this;
        getIntent().getBooleanExtra(LOGIN, false);
        isLogin = true;
        route = getIntent().getStringExtra("route");
        lastPage = getIntent().getStringExtra("lastpage");
        action = getIntent().getStringExtra("action");
        newTask = getIntent().getBooleanExtra("new_task", false);

        // initView must run before initData, because onSuccess uses recyclerView and
        // agreeCheckBox.
        initView();
        initData();
        showPolicyDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources only if the history ever loaded.
        if(adapter != null){
            adapter.release();
        }

    }


    @Override
    public void onSuccess(HistoryLoginBean historyLoginBean) {
        LogUtil.info("HistoryLoginActivity---", "onSuccess, data = " + historyLoginBean);
        StatUtil.onEvent(53909001);
        adapter = new HistoryLoginAdapter(context, historyLoginBean.getHistory());
        adapter.setLoginListener(this);
        adapter.setAgreeChecked(agreeCheckBox.isChecked());

        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


    }
}

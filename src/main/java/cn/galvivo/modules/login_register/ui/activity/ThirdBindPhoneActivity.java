/*
 * Collects a phone number to bind and requests a binding verification code for it. As the user
 * types, the input is reformatted and the next button turns active once the text reaches the
 * complete length. Tapping next sends the code through PhoneAccountManager, which calls back
 * onGetverify or onCheckPhoneNumError. onGetverify either offers to log in with an already
 * registered number or opens VerifyCodeActivity, passing on the route, lastPage and action taken
 * from the intent extras. Back presses always go through an exit confirmation dialog.
 */
package cn.galvivo.modules.login_register.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import app.login.presenter.PhoneAccountManager;

import popup.PopItem;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

import format.PhoneNumberFormat;

public class ThirdBindPhoneActivity extends BaseActivity implements View.OnClickListener , PhoneAccountManager.PhoneVerifyListener {

    public static final String NEWUSER = "new_user";
    public static final String LOGIN = "login";
    public static final String PHONENUM = "phonenum";


    public boolean isNewUser;
    public boolean isLogin;
    public String route;
    public String action;
    public String lastPage;
    public String phoneNum;
    public boolean newTask;

    public ImageView backButton;
    public EditTextWithDel phoneInput;
    public TextView submitButton;
    public TextView phoneError;
    public CustomProgressDialog progressDialog;
    public CommonDialog commonDialog;

    public GradientDrawable buttonBackground;
    /**
     * The two gradient color pairs for the next button. The active pair runs from left to right,
     * and the inactive pair is a flat color.
     */
    public int[] activeColors = { Color.parseColor("#ff6600"),Color.parseColor("#f55a45")};
    public int[] inactiveColors = { Color.parseColor("#ffc7c0"), Color.parseColor("#ffc7c0")};
    /**
     * True only while the input holds the full 13-character formatted number. This gates the next
     * button.
     */
    public boolean isComplete;

    public PhoneAccountManager presenter;


    /**
     * Same as the full overload, with no route, last page or action.
     */
    public static void showActivity(Context context, String phoneNumber, boolean login, boolean newUser, boolean newTask) {
        showActivity(context, phoneNumber, login, newUser, newTask, null, null, null);

    }

    public static void showActivity(Context context, String phoneNumber, boolean login, boolean newUser, boolean newTask, String route, String lastPage, String action){
        Intent intent = new Intent(context, ThirdBindPhoneActivity.class);
        intent.putExtra(PHONENUM, phoneNumber);
        intent.putExtra("route", route);
        intent.putExtra(LOGIN, login);
        intent.putExtra(NEWUSER, newUser);
        intent.putExtra("lastpage", lastPage);
        intent.putExtra("action", action);
        intent.putExtra("new_task", newTask);
        // A new-task launch goes through PushJumpHandler. Otherwise the activity starts from the
        // caller's context.
        if(newTask){
            PushJumpHandler.launchIntent(context, intent);
        }else{
            context.startActivity(intent);
        }
    }

    public void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    public final void initView(){
        backButton = findViewById(R.id.iv_back);
        phoneInput = findViewById(R.id.et_phone_input);
        submitButton = findViewById(R.id.tv_next);
        // The button starts with the inactive color. Later setColors calls replace this single
        // color with a gradient.
        buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(AppUtil.dp2px(22.0F));
        buttonBackground.setColor(Color.parseColor("#ffc7c0"));
        buttonBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        submitButton.setBackground(buttonBackground);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneError = findViewById(R.id.tv_phone_error);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String originalText = s.toString();
                // Updates the input's drawable from the current length.
                phoneInput.setDrawable(phoneInput.length());
                if (!PhoneNumberFormat.isValid(originalText)) {
                    originalText = PhoneNumberFormat.format(originalText);
                    // setText fires this watcher again with the formatted text.
                    phoneInput.setText(originalText);
                }

                try {
                    // Moves the caret to the end after reformatting. The exception is caught and
                    // logged, so a selection out of range does not crash typing.
                    phoneInput.setSelection(originalText.length());
                }catch (Exception e){
                    LogUtil.error(e);
                }

                // 13 is the length of the complete formatted number including its separating
                // spaces. getPhoneNumber removes these spaces before sending.
                if (phoneInput.length() == 13) {
                    isComplete = true;
                    buttonBackground.setColors(activeColors);
                    submitButton.setBackground(buttonBackground);
                } else {
                    isComplete = false;
                    buttonBackground.setColors(inactiveColors);
                    submitButton.setBackground(buttonBackground);
                }
            }
        });
    }

    public final String getPhoneNumber(){
        // Strips every space, so a 13-character entry with two spaces yields 11 characters for the
        // request.
        return phoneInput.getEditableText().toString().replace(" ", "");
    }

    public final void showExitConfirmDialog() {
        List<PopItem> items = new ArrayList<>();
        PopItem pop0 = new PopItem("tip", "放弃手机验证，将无法完成秀影注册", Color.parseColor("#FF8C31"));
        items.add(pop0);
        PopItem pop1 = new PopItem("give_up", "放弃验证", Color.parseColor("#333333"));
        items.add(pop1);
        // The leading "tip" item is display text only: it has no case below and falls to default,
        // doing nothing.
        PopItem pop2 = new PopItem("continue", "继续验证", Color.parseColor("#333333"), 1);
        items.add(pop2);

        BottomPopDialog dialog = new BottomPopDialog(this);
        dialog.setItems(items);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String key = item.getKey();
                switch (key) {
                    case "give_up":
                        StatUtil.onEvent(10046);
                        // Only "give_up" closes the screen. "continue" only logs an event and
                        // leaves the user on the page.
                        finishActivity();
                        break;
                    case "continue":
                        StatUtil.onEvent(10047);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen directly and always asks
        // for confirmation first.
        showExitConfirmDialog();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
       int id = v.getId();
       if (id == R.id.iv_back) {
            //返回
            StatUtil.onEvent(10044);
           onBackPressed();
        } else if (id == R.id.tv_next) {
            //进入下一页
            // 下一页
           if (isComplete) {
               StatUtil.onEvent(10045);
               // The request is tagged "binding_v3". The result arrives in onGetverify or
               // onCheckPhoneNumError.
               presenter.sendVerifyCode(getPhoneNumber(),"binding_v3");
           }
        }
       SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558815);
        phoneNum = getIntent().getStringExtra(PHONENUM);
        isLogin = getIntent().getBooleanExtra(LOGIN, false);
        isNewUser = getIntent().getBooleanExtra(NEWUSER, false);
        route = getIntent().getStringExtra("route");
        lastPage = getIntent().getStringExtra("lastpage");
        action = getIntent().getStringExtra("action");
        newTask = getIntent().getBooleanExtra("new_task", false);

        presenter = new PhoneAccountManager();
        presenter.setPhoneVerifyListener(this);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckPhoneNumError() {
        AppUtil.safeDismiss(progressDialog);
        // Shows the inline error label. The label is never hidden again in this activity.
        phoneError.setVisibility(View.VISIBLE);

    }

    @Override
    public void onGetverifyVoice(int stateId, int register, String phone) {

    }

    @Override
    public void onGetverify(int stateId, int register, String phone) {
        AppUtil.safeDismiss(progressDialog);
        // An empty phone means the request failed and only a toast is shown. State 401001 opens
        // the already-registered dialog, and any other state opens code verification for the typed
        // number rather than the phone argument.
        if (ValidationUtils.isStringNotEmpty(phone)) {
            if ((stateId == 401001)) {
                showDialog();
            } else {
                VerifyCodeActivity.showActivity(this, getPhoneNumber(), isLogin, isNewUser, true, false, false, route, lastPage, action);
            }
        } else {
            ToastUtils2.showShortToast(this, "获取验证码失败，请检查重试！");
        }
    }
    public void showDialog() {
        // Any earlier dialog is dismissed before it is replaced, so at most one is showing. Making
        // it non-cancelable forces the user to choose a button.
        AppUtil.safeDismiss(commonDialog);
        commonDialog = new CommonDialog(this);
        commonDialog.setTitle(MyApplication.getToString(2131888527));
        commonDialog.setCancelText(MyApplication.getToString(2131886412));
        commonDialog.setConfirmText("立即登录");
        commonDialog.setMessage("此手机号已被注册，是否立即登录？");
        commonDialog.setCancelable(false);
        commonDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                AppUtil.safeDismiss(commonDialog);


            }

            @Override
            public void onConfirm() {
                AppUtil.safeDismiss(commonDialog);
                // Confirming logs the current session out and announces it with a logout event. It
                // then opens code verification in login mode for the same number and finishes this
                // screen.
                ServerHandler.logout2();
                EventBus.getDefault().post(new LoginEvent("logout"));

                VerifyCodeActivity.showActivity(ThirdBindPhoneActivity.this, getPhoneNumber(), true, false, false, true, false, route, lastPage, action);

                finishActivity();
            }
        });
        commonDialog.show();
    }

}

package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import app.login.presenter.PhoneAccountManager;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.bind_account.event.BindWXVertifyEvent;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

/**
 * Checks a phone number by an SMS code for a screen that needs the code afterwards. BindWXManager
 * opens it before merging two accounts: the user types the number, asks for a code (act
 * "binding_v3"), types it, and the code is checked with the server. For the caller "BindWXManager"
 * the outcome goes back as a BindWXVertifyEvent with the code (the merge sends it again); the
 * screen closes once a code passed. The third-party sign-in values (code, union id, access token,
 * platform) and the two flags the caller passes are kept in the intent.
 */
public class VerifyPhoneNumActivity extends BaseActivity implements PhoneAccountManager.PhoneVerifyListener, PhoneAccountManager.TokenListener {

    public EditText phoneInput;
    public EditText codeInput;
    public PhoneAccountManager presenter;
    public String from;
    public String code;

    public static void showActivity(Context context, String code, String unionId, String accessToken, String from,
                                    boolean bind, boolean newUser, String platform) {
        Intent intent = new Intent(context, VerifyPhoneNumActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("union_id", unionId);
        intent.putExtra("access_token", accessToken);
        intent.putExtra("from", from);
        intent.putExtra("bind", bind);
        intent.putExtra("new_user", newUser);
        intent.putExtra("platform", platform);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_num);
        from = getIntent().getStringExtra("from");
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        presenter = new PhoneAccountManager();
        presenter.setPhoneVerifyListener(this);
        presenter.setTokenListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendVerifyCode(phoneInput.getText().toString().trim(), "binding_v3");
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (!presenter.isValidPhoneNum(phone)) {
                    onCheckPhoneNumError();
                    return;
                }
                code = codeInput.getText().toString().trim();
                presenter.verifyPhoneCode(phone, code, "binding_v3", false);
            }
        });
    }

    @Override
    public void onCheckPhoneNumError() {
        ToastUtils2.showShortToast("请输入正确的手机号");
    }

    @Override
    public void onGetverify(int state, int action, String phoneNumber) {
        ToastUtils2.showShortToast(state == 200 ? "验证码已发送" : "获取验证码失败，请检查重试！");
    }

    @Override
    public void onGetverifyVoice(int state, int action, String phoneNumber) {
    }

    @Override
    public void onCheckVerifyCodeError() {
        ToastUtils2.showShortToast("请输入正确的验证码");
    }

    /** An empty token, or the "already registered" marker, is a code that did not pass. */
    @Override
    public void onGetToken(String token) {
        boolean pass = ValidationUtils.isStringNotEmpty(token) && !token.equals("手机号已注册");
        if ("BindWXManager".equals(from)) {
            EventBus.getDefault().post(new BindWXVertifyEvent(pass, code));
        }
        if (pass) {
            finish();
        }
    }
}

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
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent;
import cn.galvivo.util.ToastUtils2;

/**
 * Binding a phone number to the signed-in account, opened where the server answers that the action needs
 * a bound phone (sharing, comments, chat, live, the bonus withdrawal). 获取验证码 sends a code to the number
 * (POST /v1/user/phone_verify_code, act "binding_v3"), 绑定 binds the number with that code (POST
 * /v1/user/bind_phone); once bound it posts BindPhoneSuccessEvent (the share and publish screens then
 * stop asking the server) and closes, so the caller goes on.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,
        PhoneAccountManager.PhoneVerifyListener, PhoneAccountManager.BindPhoneListener {

    /** The place that asked for the binding ("comment", "video_share", "chat_detail", ...). */
    public static final String FROM = "from";

    public EditText phoneInput;
    public EditText codeInput;
    public PhoneAccountManager presenter;
    public String from;

    /** Every caller passes false as the third argument; nothing tells what true would change. */
    public static void showActivity(Context context, String from, boolean flag) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(FROM, from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        from = getIntent().getStringExtra(FROM);
        phoneInput = findViewById(R.id.bind_phone_number_input);
        codeInput = findViewById(R.id.bind_phone_code_input);
        presenter = new PhoneAccountManager();
        presenter.setPhoneVerifyListener(this);
        presenter.setBindPhoneListener(this);
        findViewById(R.id.bind_phone_get_code).setOnClickListener(this);
        findViewById(R.id.bind_phone_submit).setOnClickListener(this);
    }

    public final String getPhoneNumber() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        String phone = getPhoneNumber();
        if (v.getId() == R.id.bind_phone_get_code) {
            presenter.sendVerifyCode(phone, "binding_v3");
        } else if (v.getId() == R.id.bind_phone_submit) {
            if (!presenter.isValidPhoneNum(phone)) {
                onCheckPhoneNumError();
                return;
            }
            String code = codeInput.getText().toString().trim();
            if (!presenter.isValidVerifyCode(code)) {
                ToastUtils2.showShortToast(this, getString(R.string.bind_phone_code_error));
                return;
            }
            presenter.bindPhone(phone, code, "binding_v3", null, null, null, false, false);
        }
    }

    @Override
    public void onCheckPhoneNumError() {
        ToastUtils2.showShortToast(this, getString(R.string.bind_phone_phone_error));
    }

    @Override
    public void onGetverify(int code, int action, String phoneNumber) {
        ToastUtils2.showShortToast(this, getString(code == 200 ? R.string.bind_phone_code_sent : R.string.bind_phone_code_failed));
    }

    @Override
    public void onGetverifyVoice(int code, int action, String phoneNumber) {
    }

    /** 200 binds; 401001 is a number already bound to another account; anything else a code that did not pass. */
    @Override
    public void bindPhoneFinish(int code) {
        if (code == 200) {
            ToastUtils2.showShortToast(this, getString(R.string.bind_phone_success));
            EventBus.getDefault().post(new BindPhoneSuccessEvent(from));
            finish();
        } else if (code == 401001) {
            ToastUtils2.showShortToast(this, getString(R.string.bind_phone_phone_taken));
        } else {
            ToastUtils2.showShortToast(this, getString(R.string.bind_phone_failed));
        }
    }
}

/*
 * Runs the phone step of the real-name check with two buttons that share one click handler. The
 * handler first rejects a phone number that is not a valid mobile number, so neither request goes
 * out for a bad number. The get-code button sends a code request. The submit button checks the
 * typed code, and both requests use the act "bind_phone". A state-200 verification posts the
 * success event with the phone number and closes the screen. Other answers show the server's
 * message when it has one.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.PhoneVerifyCodeBean;
import cn.galvivo.bean.PhoneVerifyCodeBody;
import cn.galvivo.bean.VerifyPhoneBean;
import cn.galvivo.bean.VerifyPhoneBody;
import cn.galvivo.bean.eventbus.AuthenticationPhoneSuccessEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.PhoneUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The phone step of the real-name check (实名认证), asked for before the ID card when no phone is
 * bound: 获取验证码 sends a code to the phone (POST /v1/user/phone_verify_code), 确定 checks it
 * (/v1/user/verify_phone); a good code posts AuthenticationPhoneSuccessEvent (the withdraw page
 * then counts the phone as bound) and closes.
 */
public class AuthenticationPhoneActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public EditText codeInput;

    /**
     * A context that is not an Activity, such as the application context, cannot start an activity
     * without FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AuthenticationPhoneActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_phone);
        phoneInput = (EditText) findViewById(R.id.auth_phone_input);
        codeInput = (EditText) findViewById(R.id.auth_code_input);
        findViewById(R.id.auth_get_code).setOnClickListener(this);
        findViewById(R.id.auth_phone_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is read and checked once for both buttons. It is final so the verify callback
        // can post the number that was actually checked.
        final String phone = phoneInput.getText().toString().trim();
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtils2.showShortToast(this, "请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.auth_get_code) {
            // The third argument is passed as null, and the act matches the one sent with
            // verifyPhone below.
            ApiClient.getInstance().getApiService().requestPhoneVerifyCode(new PhoneVerifyCodeBody(phone, "bind_phone", null))
                    .enqueue(new Callback<BaseResponse<PhoneVerifyCodeBean>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<PhoneVerifyCodeBean>> call, Response<BaseResponse<PhoneVerifyCodeBean>> response) {
                            // Only state 200 confirms the send. A null body, or a failed state
                            // with an empty msg, shows no toast at all.
                            if (response.body() != null && response.body().state == 200) {
                                ToastUtils2.showShortToast(AuthenticationPhoneActivity.this, "验证码发送成功");
                            } else if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(AuthenticationPhoneActivity.this, response.body().msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<PhoneVerifyCodeBean>> call, Throwable t) {
                            ToastUtils2.showShortToast(AuthenticationPhoneActivity.this, "发送验证码失败，请稍候再试");
                        }
                    });
        } else if (v.getId() == R.id.auth_phone_submit) {
            // The code is only checked for being non-empty. Whether it is right is left to the
            // server.
            String code = codeInput.getText().toString().trim();
            if (ValidationUtils.isStringEmpty(code)) {
                ToastUtils2.showShortToast(this, "请输入验证码");
                return;
            }
            ApiClient.getInstance().getApiService().verifyPhone(new VerifyPhoneBody(phone, code, "bind_phone"))
                    .enqueue(new Callback<BaseResponse<VerifyPhoneBean>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<VerifyPhoneBean>> call, Response<BaseResponse<VerifyPhoneBean>> response) {
                            // A body-less answer returns without a toast, and the screen stays
                            // open for another try.
                            if (response.body() == null) {
                                return;
                            }
                            if (response.body().state == 200) {
                                // The event carries the phone captured when the button was tapped.
                                // If the user edits the field while the request runs, the posted
                                // number does not change. finish() runs after the post, so any
                                // subscribers already have the number when the screen closes.
                                EventBus.getDefault().post(new AuthenticationPhoneSuccessEvent(phone));
                                finish();
                            } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(AuthenticationPhoneActivity.this, response.body().msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<VerifyPhoneBean>> call, Throwable t) {
                            // This runs only when the request fails outright, for example with no
                            // network. A wrong code comes back through onResponse instead.
                            ToastUtils2.showShortToast(AuthenticationPhoneActivity.this, "校验失败");
                        }
                    });
        }
    }
}

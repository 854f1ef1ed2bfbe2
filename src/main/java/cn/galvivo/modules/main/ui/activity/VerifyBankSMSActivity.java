/*
 * Checks an SMS verification code sent to the phone number tied to a bank card. The activity reads
 * a binding flag, a description text and a phone number from its Intent. It starts a resend
 * countdown at once and keeps the submit button disabled until four digits are entered. Tapping
 * resend asks the server for a new code, through checkBankPhone when binding or through
 * unbindBankCard otherwise, and restarts the countdown on success. Submitting sends the code with
 * the phone number and a mode value, and on state 200 opens WithdrawBonusActivity and closes this
 * screen. A Timer thread drives the countdown, each tick is posted to the UI handler, and
 * onDestroy cancels the timer.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.BankPhoneVerifyInfo;
import cn.galvivo.modules.main.model.bean.UnbindBankCardResponse;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class VerifyBankSMSActivity extends BaseActivity {
    private EditText codeEditText;
    private TextView submitButton;
    private TextView descriptionView;
    private TextView resendButton;
    private String phoneNumber;
    /**
     * Created anew by each startCountdown call, and cancelled and nulled by resetResendButton or
     * onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Set to 61 and decremented before it is shown, so the first label reads 60.
     */
    private int countdownSeconds;
    private String phoneDescription;
    /**
     * Picks both the resend request and the mode value sent with the code: true gives
     * checkBankPhone and mode 0, false gives unbindBankCard and mode 1.
     */
    private boolean isBinding;
    /**
     * Set while a check request is in flight so repeated taps send nothing; both callbacks clear
     * it.
     */
    private boolean isSubmitting = false;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_bank_sms);

        submitButton = findViewById(R.id.button_reverify);
        codeEditText = findViewById(R.id.edittext_verification_code);
        resendButton = findViewById(R.id.tv_request_verification_code);

        // Missing extras leave isBinding false and the two strings null.
        isBinding = getIntent().getBooleanExtra("bind", false);
        phoneDescription = getIntent().getStringExtra("textPhoneDesc");
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only for exactly four digits: "1234" enables it, while "123"
                // or "12a4" disables it.
                if (isValidCode(s.toString())) {
                    submitButton.setBackground(getDrawable(R.drawable.bg_button_normal));
                    submitButton.setClickable(true);
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackground(getDrawable(R.drawable.bg_button_disable));
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submitCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Starts disabled because the field starts empty and the watcher runs only on edits.
        submitButton.setClickable(false);

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        descriptionView = findViewById(R.id.textview_explanation);
        descriptionView.setText(phoneDescription);
        // The countdown begins on entry, so the resend button ignores taps until the first
        // countdown ends.
        startCountdown();
    }

    /**
     * Guards against overlapping resend requests; either callback clears it.
     */
    private boolean isSending = false;

    private void sendCode() {
        if (isSending) {
            return;
        }
        isSending = true;
        // While a countdown runs the button is selected, so the tap is dropped and the guard is
        // cleared again so that a later tap can proceed.
        if (resendButton.isSelected()) {
            isSending = false;
            return;
        }
        if (isBinding) {
            ApiClient.getInstance().getApiService().checkBankPhone(phoneNumber).enqueue(new Callback<BaseResponse<BankPhoneVerifyInfo>>() {
                @Override
                public void onResponse(Call<BaseResponse<BankPhoneVerifyInfo>> call, Response<BaseResponse<BankPhoneVerifyInfo>> response) {
                    isSending = false;
                    if (response.body() != null) {
                        // A null body, as Retrofit gives for a non-2xx HTTP reply, shows nothing
                        // and starts no countdown, so resend stays available.
                        switch (response.body().state) {
                            case 200:
                                ToastUtils2.showShortToast(VerifyBankSMSActivity.this, "验证码发送成功");
                                startCountdown();
                                break;
                            case 403:
                                showErrorDialog(response.body().msg);
                                break;
                            // Ignores the server text and shows a fixed message saying the phone
                            // number does not match the one the bank has on file.
                            case 500001:
                                showErrorDialog("您填写的手机号码与银行预留的不一致，请核对后再试");
                                break;
                            case 500002:
                                showErrorDialog(response.body().msg);
                                return;
                            default:
                                break;
                        }

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<BankPhoneVerifyInfo>> call, Throwable t) {
                    isSending = false;
                }
            });
        } else {
            // Outside binding mode the unbind request is what sends the SMS, and only state 200
            // gives the user feedback; any other state stays silent.
            ApiClient.getInstance().getApiService().unbindBankCard().enqueue(new Callback<BaseResponse<UnbindBankCardResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<UnbindBankCardResponse>> call, Response<BaseResponse<UnbindBankCardResponse>> response) {
                    isSending = false;
                    if (response.body() != null) {
                        if (response.body().state == 200) {
                            ToastUtils2.showShortToast(VerifyBankSMSActivity.this, "验证码发送成功");
                            startCountdown();
                            UnbindBankCardResponse data = response.body().data;
                        }

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<UnbindBankCardResponse>> call, Throwable t) {
                    isSending = false;
                }
            });
        }
    }

    /**
     * Shape of the check reply's payload; only error_msg is read, and it becomes the toast text
     * for every state.
     */
    public static class CheckResponse {
        String error_msg;
    }

    private void submitCode() {
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        KeyboardUtils.hideSoftInput(this);

        String verificationCode = codeEditText.getText().toString().trim();
        // The code is trimmed before sending, and the mode is 0 in binding mode and 1 otherwise.
        ApiClient.getInstance().getApiService().checkPhoneCode(phoneNumber, verificationCode, isBinding ? 0 : 1).enqueue(new Callback<BaseResponse<CheckResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<CheckResponse>> call, Response<BaseResponse<CheckResponse>> response) {
                isSubmitting = false;
                if (response.body() != null) {
                    switch (response.body().state) {
                        // Success opens WithdrawBonusActivity and finishes this one, so going back
                        // does not return to this screen.
                        case 200:
                            ToastUtils2.showShortToast(VerifyBankSMSActivity.this, response.body().data.error_msg);
                            startActivity(new Intent(VerifyBankSMSActivity.this, WithdrawBonusActivity.class));
                            finish();
                            break;
                        case 403:
                            ToastUtils2.showShortToast(VerifyBankSMSActivity.this, response.body().data.error_msg);
                            break;
                        default:
                            ToastUtils2.showShortToast(VerifyBankSMSActivity.this, response.body().data.error_msg);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<CheckResponse>> call, Throwable t) {
                // A network failure only clears the guard and shows no message.
                isSubmitting = false;
            }
        });

    }

    private boolean isValidCode(String code) {
        // Whole-string match of exactly four characters from 0 to 9, because Java's \d covers only
        // ASCII digits by default.
        return Pattern.matches("^\\d{4}$", code);
    }

    private void showErrorDialog(String errorMessage) {
        // Messages that ValidationUtils treats as empty show no dialog, so a 403 or 500002 reply
        // without text gives no feedback.
        if (ValidationUtils.isStringEmpty(errorMessage)) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage(errorMessage);
        // Not cancelable and showing only a confirm button, so the user must tap it to dismiss;
        // the listener adds no action.
        commonDialog.setCancelable(false);
        commonDialog.setCancelVisible(false);
        commonDialog.setConfirmText("确定");
        commonDialog.show();

        commonDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void startCountdown() {
        // Worked example: the first tick runs at once because the delay is 0 and shows 60. About
        // 60 seconds later the count reaches 0 and the button is reset.
        countdownSeconds = 61;
        resendButton.setSelected(true);

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the view update is posted to the
                // UI handler.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        resendButton.setText(countdownSeconds + "秒后重发");
                        resendButton.setTextColor(Color.parseColor("#8E9197"));
                        // The "0" label is set just before resetResendButton replaces it, so the
                        // user does not see it.
                        if (countdownSeconds == 0) {
                            resetResendButton();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroy() {
        // Stops further ticks once the activity is torn down.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels the timer and restores the resend label, its color and the unselected state, so
     * sendCode accepts taps again.
     */
    private void resetResendButton() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (resendButton != null) {
            resendButton.setText("重发验证码");
            resendButton.setTextColor(Color.parseColor("#5A79AC"));
            resendButton.setSelected(false);
        }
    }
}

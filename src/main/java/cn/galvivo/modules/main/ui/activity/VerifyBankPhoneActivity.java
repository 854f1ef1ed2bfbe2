/*
 * Asks for the phone number a bank holds for the user, with the bank's name taken from the
 * "bankName" extra. The confirm button is clickable and drawn as active only while the field holds
 * a non-empty mobile number, rechecked on each text change. Confirm sends the trimmed number to
 * checkBankPhone; state 200 opens VerifyBankSMSActivity with the returned description and number
 * and bind set to true, while other states give a toast or a dialog. The requesting flag keeps a
 * second tap from sending a new request while one is still pending.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.BankPhoneVerifyInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.KeyboardUtils;
import cn.galvivo.utilcode.util.PhoneUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyBankPhoneActivity extends BaseActivity {
    public TextView bankNameText;
    public EditText phoneInput;
    public TextView confirmButton;
    /**
     * Set just before the request and cleared in both callbacks; while true, requestVerify returns
     * at once.
     */
    public boolean requesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_bank_phone);
        bankNameText = (TextView) findViewById(R.id.verify_bank_phone_bank_name);

        String bankName = getIntent().getStringExtra("bankName");

        // A missing or empty name leaves the layout's own text in place.
        if (ValidationUtils.isStringNotEmpty(bankName)) {
            bankNameText.setText(bankName);
        }

        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        confirmButton = (TextView) findViewById(R.id.verify_bank_phone_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerify();
            }
        });

        phoneInput = (EditText) findViewById(R.id.verify_bank_phone);
        // Sets the starting state from whatever the field holds, so an empty field starts with the
        // button disabled.
        updateConfirmButton(checkPhoneValid(phoneInput.getText().toString()));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole new text, not just the changed part.
                String text = s.toString();
                updateConfirmButton(checkPhoneValid(text));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public final boolean checkPhoneValid(String phoneNumber) {
        // Checks the untrimmed text, while requestVerify sends the trimmed text.
        return ValidationUtils.isStringNotEmpty(phoneNumber) && PhoneUtil.isMobileNumber(phoneNumber);
    }

    public final void updateConfirmButton(boolean valid) {
        if (valid) {
            confirmButton.setClickable(true);
            confirmButton.setBackground(getDrawable(R.drawable.bg_confirm_button_light));
        } else {
            // Turning off clickability is what stops taps; the two backgrounds only show the
            // state.
            confirmButton.setClickable(false);
            confirmButton.setBackground(getDrawable(R.drawable.bg_confirm_button_gray_light));
        }
    }

    public final void requestVerify() {
        if (requesting) {
            return;
        }
        requesting = true;
        KeyboardUtils.hideSoftInput(this);
        final String phoneNumber = phoneInput.getText().toString().trim();
        ApiClient.getInstance().getApiService().checkBankPhone(phoneNumber)
                .enqueue(new Callback<BaseResponse<BankPhoneVerifyInfo>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<BankPhoneVerifyInfo>> call, Throwable t) {
                        requesting = false;
                        ToastUtils2.showShortToast(VerifyBankPhoneActivity.this, "校验失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<BankPhoneVerifyInfo>> call, Response<BaseResponse<BankPhoneVerifyInfo>> response) {
                        // Cleared before any check, so even an empty body lets the user try again.
                        requesting = false;
                        if (response.body() == null) {
                            return;
                        }
                        BankPhoneVerifyInfo phoneVerifyInfo = response.body().data;
                        // The state chooses the outcome: 200 moves to the SMS step, 404 gives a
                        // fixed toast, 500001 gives a fixed mismatch dialog whatever msg says, 403
                        // and 500002 show the server's msg only when it is non-empty (otherwise
                        // nothing), and any other state, such as 400, gives a general failure
                        // toast.
                        switch (response.body().state) {
                            case 200:
                                BankPhoneVerifyInfo info = response.body().data;
                                Intent intent = new Intent(VerifyBankPhoneActivity.this, VerifyBankSMSActivity.class);
                                intent.putExtra("textPhoneDesc", info.text_phone_desc);
                                intent.putExtra("phoneNumber", info.phone_number);
                                // Tells the SMS screen it is part of binding a card.
                                intent.putExtra("bind", true);
                                startActivity(intent);
                                break;
                            case 404:
                                ToastUtils2.showShortToast(VerifyBankPhoneActivity.this, "发送验证码失败，请稍候再试");
                                break;
                            case 403:
                                if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                    showErrorDialog(response.body().msg);
                                }
                                break;
                            case 500001:
                                showErrorDialog("您填写的手机号码与银行预留的不一致，请核对后再试");
                                break;
                            case 500002:
                                if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                    showErrorDialog(response.body().msg);
                                }
                                break;
                            default:
                                ToastUtils2.showShortToast(VerifyBankPhoneActivity.this, "手机号校验失败");
                                break;
                        }
                    }
                });
    }

    /**
     * Shows msg in a dialog that cannot be dismissed with back or outside taps and has only the
     * confirm button; its listener adds no action of its own. Empty text shows nothing.
     */
    public final void showErrorDialog(String msg) {
        if (ValidationUtils.isStringEmpty(msg)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.setConfirmText("确定");
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Static forwarders onto the instance methods and the requesting flag; setRequesting returns
     * the value it stored.
     */
    public static void onConfirmClicked(VerifyBankPhoneActivity activity) {
        activity.requestVerify();
    }

    public static boolean isPhoneValid(VerifyBankPhoneActivity activity, String phoneNumber) {
        return activity.checkPhoneValid(phoneNumber);
    }

    public static void setConfirmEnabled(VerifyBankPhoneActivity activity, boolean valid) {
        activity.updateConfirmButton(valid);
    }

    public static boolean setRequesting(VerifyBankPhoneActivity activity, boolean requesting) {
        activity.requesting = requesting;
        return requesting;
    }

    public static void showErrorMessage(VerifyBankPhoneActivity activity, String msg) {
        activity.showErrorDialog(msg);
    }


}

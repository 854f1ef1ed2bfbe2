/*
 * Collects the cardholder's name and the phone number the bank holds, and submits them for
 * verification. Two text watchers re-check both fields after every edit and enable the submit
 * button only when both match their patterns. Submitting sends a BankCardInfoBean built from the
 * trimmed values. State 200 opens VerifyBankPhoneActivity with the returned bank name, states
 * 500001 and 500002 explain the refusal in a cardholder dialog, and other states show a toast. A
 * help icon opens the same dialog with a fixed explanation.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.BankCardInfoBean;
import cn.galvivo.bean.BankCheckMsgBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class VerifyBankUserActivity extends BaseActivity {
    private EditText nameEditText;
    private EditText phoneEditText;
    private TextView submitButton;

    private ImageView helpIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_bank_user);

        nameEditText = (EditText) findViewById(R.id.edittext_name);
        phoneEditText = (EditText) findViewById(R.id.edittext_reserved_phone);
        submitButton = findViewById(R.id.button_verify);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change to either field re-checks both, since the button needs both to be
                // valid.
                setButtonEnabled(isFormValid());
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnabled(isFormValid());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submitBankInfo();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Sets the starting state from the freshly inflated fields, which disables the button
        // while they are empty.
        setButtonEnabled(isFormValid());

        helpIcon = findViewById(R.id.imv_cardholder_info);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showCardholderDialog("为保证账户资金安全，只能绑定认证用户本人的银行卡");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private boolean isFormValid() {
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        return isNameValid(name) && isPhoneValid(phone);
    }

    /**
     * Blocks repeat submits while a request is in flight; both callbacks clear it.
     */
    private boolean isSubmitting = false;

    private void submitBankInfo() {
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        KeyboardUtils.hideSoftInput(this);
        // The button is also made unclickable during the request, and both callbacks make it
        // clickable again without re-checking the form.
        submitButton.setClickable(false);
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();

        ApiClient.getInstance().getApiService().addBankCard(new BankCardInfoBean(name, phone))
                .enqueue(new Callback<BaseResponse<BankCheckMsgBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<BankCheckMsgBean>> call, Response<BaseResponse<BankCheckMsgBean>> response) {
                        isSubmitting = false;
                        if (response.body() != null) {
                            switch (response.body().state) {
                                case 200: {
                                    // This activity is not finished, so going back from the phone
                                    // step returns here.
                                    Intent intent = new Intent(VerifyBankUserActivity.this, VerifyBankPhoneActivity.class);
                                    intent.putExtra("bankName", response.body().data.bank_name);
                                    startActivity(intent);
                                    break;
                                }
                                // Uses a fixed message about adding only the current cardholder's
                                // card and ignores the server text.
                                case 500001:
                                    showCardholderDialog("为了资金安全，只能添加当前持卡人的银行卡，如需添加他人的银行卡，请更换实名信息");
                                    break;
                                // Prefers the server message and falls back to a fixed text saying
                                // the identity check failed.
                                case 500002:
                                    String msg = response.body().msg;
                                    if (ValidationUtils.isStringNotEmpty(msg)) {
                                        showCardholderDialog(msg);
                                    } else {
                                        showCardholderDialog("银行卡身份信息校验失败");

                                    }
                                    break;
                                // Other states show the server message as a toast only when it is
                                // non-empty, and a null body shows nothing at all.
                                default:
                                    if(ValidationUtils.isStringNotEmpty(response.body().msg)){
                                        ToastUtils2.showShortToast(VerifyBankUserActivity.this, response.body().msg);
                                    }
                                    break;
                            }

                        }
                        // Runs for every response, success included, so the button is clickable
                        // again when the user comes back to this screen.
                        submitButton.setClickable(true);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<BankCheckMsgBean>> call, Throwable t) {
                        isSubmitting = false;
                        submitButton.setClickable(true);
                    }
                });
    }

    private boolean isPhoneValid(String phone) {
        // Eleven or more digits with no upper limit: an 11-digit string passes, while 10 digits,
        // or a space or plus sign inside the number, fails.
        return Pattern.matches("^\\d{11,}$", phone);
    }

    private boolean isNameValid(String name) {
        return Pattern.matches("^(([\u4e00-\u9fa5]{2,8})|([a-zA-Z]{2,16}))$", name);
    }

    private void setButtonEnabled(boolean isEnabled) {
        // Clickability and background change together, so the look always matches whether taps are
        // accepted.
        submitButton.setClickable(isEnabled);
        if (isEnabled) {
            submitButton.setBackground(getDrawable(R.drawable.bg_button_normal));
        } else {
            submitButton.setBackground(getDrawable(R.drawable.bg_button_disable));
        }
    }

    private void showCardholderDialog(String msg) {
        // 显示银行卡持卡人说明
        CommonDialog commonDialog = new CommonDialog(this);
        // Not cancelable and with the cancel button hidden, so the confirm button is the only way
        // to close the dialog.
        commonDialog.setTitle("持卡人说明");
        commonDialog.setCancelable(false);
        commonDialog.setCancelVisible(false);
        commonDialog.setMessage(msg);
        commonDialog.setConfirmText("知道了");
        commonDialog.show();
    }
}

/*
 * Prefills the field with the opening bank passed in, sends the trimmed text once the user taps
 * save, and allows only one request at a time through the saving flag. A state-200 answer opens
 * WithdrawBonusActivity and closes this screen. Any other answer stays here and shows the server's
 * message if it has one.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The bank card's opening bank (开户行): the one kept so far (extra "bank_location") to edit, 保存
 * sends it (POST /v1/user/set_bank_deposit) and goes back to the withdraw page, which reloads on
 * the new intent (as VerifyBankSMSActivity returns to it).
 */
public class AddBankLocationActivity extends BaseActivity {

    /** The body of setBankDeposit: the opening bank as the user wrote it. */
    public static class SingleDeposit {
        /**
         * The trimmed text from the input; it is never empty, because save() refuses empty text
         * before building this body.
         */
        public String deposit;

        public SingleDeposit(String deposit) {
            this.deposit = deposit;
        }
    }

    public EditText locationInput;
    /**
     * Set to true when a request is sent. Both callbacks set it back to false, so the save button
     * works again after any answer or failure.
     */
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_location);
        locationInput = (EditText) findViewById(R.id.bank_location_input);
        // The field is only prefilled for a non-empty extra. setSelection puts the cursor after
        // the last character: for "招商银行" it goes to index 4, so typing goes on at the end.
        String given = getIntent().getStringExtra("bank_location");
        if (ValidationUtils.isStringNotEmpty(given)) {
            locationInput.setText(given);
            locationInput.setSelection(given.length());
        }
        findViewById(R.id.bank_location_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        // Trimming means input made only of spaces counts as empty, so it gets the "fill in" toast
        // and no request is sent.
        String location = locationInput.getText().toString().trim();
        if (ValidationUtils.isStringEmpty(location)) {
            ToastUtils2.showShortToast(this, "请填写开户行");
            return;
        }
        // The empty check comes first, so an empty field still shows its toast while a save is in
        // progress. A second tap with text is silently dropped.
        if (saving) {
            return;
        }
        saving = true;
        ApiClient.getInstance().getApiService().setBankDeposit(new SingleDeposit(location))
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // The flag is cleared before the null-body check. Without this, an answer
                        // with no body would lock the save button for good.
                        saving = false;
                        if (response.body() == null) {
                            return;
                        }
                        // The withdraw page is started with no extras. finish() takes this screen
                        // off the back stack, so pressing back does not return to it.
                        if (response.body().state == 200) {
                            startActivity(new Intent(AddBankLocationActivity.this, WithdrawBonusActivity.class));
                            finish();
                        } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                            ToastUtils2.showShortToast(AddBankLocationActivity.this, response.body().msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        saving = false;
                        ToastUtils2.showShortToast(AddBankLocationActivity.this, "保存失败");
                    }
                });
    }
}

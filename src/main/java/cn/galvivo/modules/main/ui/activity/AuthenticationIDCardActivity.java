/*
 * Collects a real name and an ID card number and submits them to the server once both are
 * non-empty after trimming. Text watchers on both fields keep the submit button's selected state
 * in step with the input. onClick uses that state either to send the request or to show a toast
 * naming the first missing field. On a 200 state, the screen posts
 * AuthenticationIDCardSuccessEvent and shows the server's info in a non-cancelable dialog whose
 * confirm button closes the screen.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.AuthenticationIDCardSuccessEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class AuthenticationIDCardActivity extends BaseActivity implements View.OnClickListener{

    public TextView submitButton;
    public EditTextWithDel nameInput;
    public EditTextWithDel idCardInput;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AuthenticationIDCardActivity.class);
        PushJumpHandler.launchIntent(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_id_card);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_card_left);
        ImageView imgRight = (ImageView) findViewById(R.id.img_card_right);

        // Sets the side margin of each card image to 14% of the screen width, truncated, so 1080
        // px gives 151 px.
        int margin = (int) (MyApplication.getScreenSize().width() * 0.14);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgLeft.getLayoutParams();
        lp.leftMargin = margin;

        lp = (RelativeLayout.LayoutParams) imgRight.getLayoutParams();
        lp.rightMargin = margin;

        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        nameInput = (EditTextWithDel) findViewById(R.id.real_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit in either field re-evaluates whether submit is enabled.
                nameInput.setDrawable(s.length());
                updateSubmitState();
            }
        });

        idCardInput = (EditTextWithDel) findViewById(R.id.id_card);
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                idCardInput.setDrawable(s.length());
                updateSubmitState();
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            // The selected state serves as the enabled flag, because the button stays clickable
            // either way. The name is checked first, so when both fields are empty only the name
            // prompt appears.
            if (view.isSelected()) {
                submitIdCard();
            } else {
                if (ValidationUtils.isStringEmpty(getName())) {
                    ToastUtils2.showShortToast(this, "请填写真实姓名");
                } else if (ValidationUtils.isStringEmpty(getIdCardNum())) {
                    ToastUtils2.showShortToast(this, "请填写身份证号");
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The progress dialog is dismissed in both callbacks. A response with no body or no data
     * returns silently, with no message to the user.
     */
    public final void submitIdCard() {
        final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
        ReqAuthenIdCard params = new ReqAuthenIdCard();
        params.name = getName();
        params.id_card_num = getIdCardNum();

        ApiClient.getInstance().getApiService().authenticateIdCard(params)
                .enqueue(new Callback<BaseResponse<ResAuthenIdCard>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ResAuthenIdCard>> call, Response<BaseResponse<ResAuthenIdCard>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        if (response.body() == null || response.body().data == null) {
                            return;
                        }
                        // On success, the dialog appears only if info is non-empty, so the screen
                        // stays open otherwise. A non-200 state shows error_msg only when it is
                        // non-empty.
                        if (response.body().state == 200) {
                            EventBus.getDefault().post(new AuthenticationIDCardSuccessEvent(""));
                            showErrorDialog(response.body().data.info);
                        } else if (ValidationUtils.isStringNotEmpty(response.body().data.error_msg)){
                            ToastUtils2.showShortToast(AuthenticationIDCardActivity.this, response.body().data.error_msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<ResAuthenIdCard>> call, Throwable throwable) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast(AuthenticationIDCardActivity.this, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Because of the trimming, input made only of spaces counts as empty and keeps submit
     * disabled.
     */
    public final void updateSubmitState() {
        if (ValidationUtils.isStringNotEmpty(getName()) && ValidationUtils.isStringNotEmpty(getIdCardNum())) {
            submitButton.setSelected(true);
        } else {
            submitButton.setSelected(false);
        }
    }

    public final String getName() {
        return nameInput.getText().toString().trim();
    }

    public final String getIdCardNum() {
        return idCardInput.getText().toString().trim();
    }

    /**
     * Used for the success message. The dialog can't be cancelled and has no cancel button, so
     * confirm, which finishes the activity, is the only way to dismiss it.
     */
    public final void showErrorDialog(String message) {
        if (ValidationUtils.isStringEmpty(message)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.setConfirmText("确定");
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                AuthenticationIDCardActivity.this.finish();
            }
        });
    }

    /**
     * 提交身份证号
     */
    public static class ReqAuthenIdCard {
        public String name;
        public String id_card_num;
    }

    /**
     * Holds the fields read from the response: error_msg when the state is not 200, and info when
     * it is.
     */
    public static class ResAuthenIdCard {
        public String error_msg;
        public String info;
    }
}

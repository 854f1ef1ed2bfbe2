/*
 * Lets the user edit the remark name shown for another user and submits it to the server. The
 * field starts with the current remark, shows a clear button only while it holds text, and cuts
 * input to 12 characters. Confirm sends the trimmed text and the user id through editRemark. On
 * success a RefreshUserDetailEvent is posted, and every outcome shows a toast and then closes the
 * dialog. setCancelable(false) stops the back key from dismissing it, so only the cancel or
 * confirm buttons close it.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.ApiClient;

import cn.galvivo.bean.EditRemarkBean;
import cn.galvivo.bean.eventbus.RefreshUserDetailEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 备注名称
 */
public class RemarksNameDialog extends BaseDialog {

    public EditText remarkEdit;
    public ImageView clearButton;
    public TextView cancelButton;
    public TextView confirmButton;
    /**
     * Initial text for the field; null or empty leaves the field blank and the clear button in its
     * layout default state.
     */
    public String remark;
    /**
     * Sent to the server converted to a string in user_id.
     */
    public int userId;
    public Context context;

    public RemarksNameDialog(@NonNull Context context, int userId, String remark) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.remark = remark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559132);
        setCancelable(false);

        clearButton = findViewById(2131364197);
        // The listener uses remarkEdit, which is assigned just below; this works because onClick
        // can only fire after onCreate has finished.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                remarkEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        remarkEdit = findViewById(2131363015);
        // Visibility is set here only for a non-empty remark, because the watcher is attached
        // afterwards and this setText does not reach it.
        if (ValidationUtils.isStringNotEmpty(remark)) {
            remarkEdit.setText(remark);
            clearButton.setVisibility(remark.isEmpty() ? View.GONE : View.VISIBLE);
        }
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the clear button's setText("") and the truncation
                // below, so the button tracks whether any text remains.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the first 12 characters, so pasting 15 leaves 12. The setText call runs
                // this watcher again with length 12, which ends the loop, and setSelection puts
                // the cursor back at the end.
                if (s.length() > 12) {
                    String inputList = s.toString().substring(0, 12);
                    remarkEdit.setText(inputList);
                    remarkEdit.setSelection(inputList.length());
                }
            }
        });


        // Cancel only closes the dialog; nothing is sent.
        cancelButton = findViewById(2131369232);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton = findViewById(2131369299);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                saveRemark();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        getWindow().setBackgroundDrawableResource(2131235165);
    }

    @Override
    public String getTitle() {
        return "设置备注弹窗";
    }

    /**
     * 提交修改备注
     */
    public final void saveRemark() {
        // Trimming means input of only spaces is sent as an empty remark.
        String remark = remarkEdit.getText().toString().trim();
        EditRemarkBean param = new EditRemarkBean();
        param.setRemark(remark);
        param.setUser_id(String.valueOf(userId));
        ApiClient.getInstance().getApiService().editRemark(param)
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // Success requires a non-null body with state 200; the refresh event
                        // carries an empty string, and the server's message is shown.
                        if (response.body() != null && response.body().state == 200) {
                            EventBus.getDefault().post(new RefreshUserDetailEvent(""));
                            ToastUtils2.showShortToast(response.body().msg);
                        } else {
                            // On a failed response the server's message is preferred, with the
                            // fixed failure text as fallback.
                            if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(response.body().msg);
                            } else {
                                ToastUtils2.showShortToast("备注名修改失败");
                            }
                        }
                        // Dismissal waits for the reply in every branch, so the dialog stays open
                        // while the request is in flight.
                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        // Network or parsing failure: fixed failure toast, then close.
                        ToastUtils2.showShortToast("备注名修改失败");
                        dismiss();
                    }

                });
    }
}

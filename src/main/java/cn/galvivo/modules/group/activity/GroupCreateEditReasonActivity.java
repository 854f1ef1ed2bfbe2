/*
 * Collects the written reason for a group-creation application and submits it, uploading the group
 * logo first when needed. A submit click checks that the reason has at least 30 characters and
 * then calls uploadLogoAndSubmit. That method either uploads the logo on a background thread or
 * goes straight to submitReason. submitReason stores the text and storage value in the shared body
 * and sends it. A successful reply opens GroupCreateVerifyActivity as a creation flow, posts a
 * GroupCreateSubmitSuccessEvent and closes this screen. The fields body, logoUploaded,
 * progressDialog and handler are shared by these steps, and handler carries work from the upload
 * callbacks back to the thread that built the activity.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.GroupCreateSubmitSuccessEvent;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.modules.group.model.bean.GroupCreateResponse;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.tools.CrashReporter;
import analytics2.StatUtil;
import api.ApiClient;

/**
 * 编辑申请理由
 */

public class GroupCreateEditReasonActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Request received under the "data" extra; apply_reason, storage and logo_path are written
     * into it before it is sent.
     */
    public GroupCreateBody body;
    public TextView countText;
    public TextView hintText;
    public TextView minCountText;
    public EditText reasonEdit;
    public LinearLayout tipLayout;
    public TextView submitButton;
    public TopBar topBar;
    /**
     * Set to true after a successful upload so that a later submit skips the upload and reuses
     * body.storage.
     */
    public boolean logoUploaded;
    /**
     * One dialog is shared by the upload and submit steps; submitReason reuses it while it is
     * still showing.
     */
    public CustomProgressDialog progressDialog;
    /**
     * Created when the activity is constructed and used to run upload results and progress updates
     * on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Read from extras in onCreate; showActivity does not put these keys, so launching through it
     * leaves them null and hobbyId at 0.
     */
    public String provinceName, cityName;
    public Integer hobbyId;

    /**
     * Puts the body under "data", the key onCreate reads back.
     */
    public static void showActivity(Context context, GroupCreateBody body, boolean hasAnimation) {
        Intent intent = new Intent(context, GroupCreateEditReasonActivity.class);
        intent.putExtra("data", body);
        PushJumpHandler.startActivity(context, intent, hasAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558562);

        body = getIntent().getParcelableExtra("data");
        provinceName = getIntent().getStringExtra("provinceName");
        cityName = getIntent().getStringExtra("cityName");
        hobbyId = getIntent().getIntExtra("hobbyId",0);

        // Finishes before any view is looked up, so none of the listeners are ever set up without
        // a body.
        if (body == null) {
            finish();
            return;
        }

        topBar = findViewById(2131368652);
        topBar.setTitle(getResources().getString(2131887885));
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                StatUtil.onEvent(53702031);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextPaint textPaint = topBar.getTitleView().getPaint();
        textPaint.setFakeBoldText(true);

        tipLayout = findViewById(2131365701);
        reasonEdit = findViewById(2131362971);
        hintText = findViewById(2131370262);
        reasonEdit.addTextChangedListener(this);
        // On every focus change, gained or lost, the tip layout is made visible and an event is
        // logged.
        reasonEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tipLayout.setVisibility(View.VISIBLE);
                StatUtil.onEvent(53702032);
            }
        });
        minCountText = findViewById(2131370262);
        countText = findViewById(2131369358);

        submitButton = findViewById(2131369904);
        submitButton.setOnClickListener(this);
        StatUtil.onEvent(53702030);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Worked example with 12 characters: the remaining count shows 188 and the minimum counter
        // shows 18. With 35 characters the minimum counter shows -5. The tip is hidden once the
        // length reaches 30 and is not shown again here if the text gets shorter.
        submitButton.setSelected(ValidationUtils.isStringNotEmpty(s.toString()));
        countText.setText(String.valueOf(200 - s.length()));
        minCountText.setText(String.valueOf(30 - s.length()));

        if (s.length() >= 30) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the upload callback, which can run off the main thread, so the dialog update is
     * posted through handler; progressDialog is assigned before the upload thread starts.
     */
    public final void updateProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });
    }

    /**
     * Runs on the main thread, either directly from uploadLogoAndSubmit or posted through handler
     * after the upload.
     */
    public final void submitReason(String storage) {
        body.apply_reason = reasonEdit.getText().toString();

        // If the upload dialog is still open, only its message changes, so a single dialog spans
        // both steps.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交数据");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在提交数据");
        }

        body.storage = storage;

        ApiClient.getInstance().getApiService()
                .submitGroupCreate(body)
                .enqueue(new Callback<BaseResponse<GroupCreateResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<GroupCreateResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast(GroupCreateEditReasonActivity.this.activity, "提交失败");
                        CrashReporter.writeExceptionWithExtrasAsync("group_create_submit_failure",null, null);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<GroupCreateResponse>> call, Response<BaseResponse<GroupCreateResponse>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        // The dialog is already dismissed, so a missing body simply ends with
                        // nothing more shown.
                        if (response == null || response.body() == null) {
                            return;
                        }
                        int status = response.body().state;
                        // When state is 200 but data is null, nothing further happens and the
                        // screen stays open. Any other state shows the server message if it is
                        // non-empty.
                        if (status == 200) {
                            if (response.body().data != null) {
                                GroupCreateVerifyActivity.showActivity(
                                        GroupCreateEditReasonActivity.this.activity, response.body().data, false, true);
                                // Other screens listening on EventBus are told the submit
                                // succeeded before this one finishes.
                                EventBus.getDefault().post(new GroupCreateSubmitSuccessEvent(""));

                                finish();
                                StatUtil.onEvent(53402018);
                            }
                        } else {
                            if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(GroupCreateEditReasonActivity.this.activity, response.body().msg);
                            }
                        }
                    }
                });
    }

    public final void uploadLogoAndSubmit() {
        if (!logoUploaded) {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传图片");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
                    // At this point logo_path still holds the local file path that is uploaded.
                    UploadFile uploadFile = new UploadFile(body.logo_path);
                    uploadFiles.add(uploadFile);

                    CloudAdapter.INSTANCE.getSignAndUpload(uploadFiles, "qcloud", "group_icon", new CloudAdapter.UploadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress) {
                            updateProgress(progress);
                        }

                        @Override
                        public void onResult(boolean success, final UploadFile file) {
                            // On success the local logo_path is replaced with the uploaded file's
                            // server path, and the submit is posted back with the storage value
                            // from the result.
                            if (success) {
                                logoUploaded = true;
                                body.logo_path = uploadFile.serverPath;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitReason(file.storage);
                                    }
                                });
                            } else {
                                // On failure nothing is submitted; the dialog is closed and a
                                // toast is shown, and logoUploaded stays false so the next click
                                // tries again.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtil.safeDismiss(progressDialog);
                                        ToastUtils2.showShortToast(activity, "上传图片失败");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                }
            }).start();
        } else {
            // Used on a retry after a successful upload, where body.storage was already set by the
            // earlier submitReason.
            submitReason(body.storage);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the submit button is handled. The logged "reason" value is "2" for empty text and
        // "1" otherwise.
        if (view.getId() == 2131369904) {
            Map<String, String> map = new HashMap<>();

            if (!ValidationUtils.isStringNotEmpty(reasonEdit.getText().toString())) {
                map.put("reason", "2");
            } else {
                map.put("reason", "1");
            }
            StatUtil.onEvent(53702033, map);

            // Empty text does nothing beyond the log. For example, a 29-character reason only
            // shows the at-least-30 toast, while 30 or more starts the upload or submit.
            if (ValidationUtils.isStringNotEmpty(reasonEdit.getText().toString())) {
                if (reasonEdit.getText().toString().length() < 30) {
                    ToastUtils2.showShortToast("请您至少填写30个字作为申请理由");
                } else {
                    uploadLogoAndSubmit();
                    StatUtil.onEvent(53402014);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

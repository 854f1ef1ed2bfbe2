/*
 * Collects a group name and logo for one of two flows, chosen by the boolean extra "againEdit". In
 * the new-group flow, newGroupBody is filled from intent extras, the name is checked on the
 * server, and the reason screen opens next. In the re-edit flow, editGroupBody gets its logo
 * uploaded on a background thread, and the edited application is then submitted by applyId. Picked
 * photos arrive as EventBus SelectPhotoEvent messages, and a GroupCreateSubmitSuccessEvent closes
 * the screen. The activity is registered on the bus in onCreate and unregistered in onDestroy.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.GroupCreateSubmitSuccessEvent;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.modules.group.model.bean.GroupCreateResponse;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.PostAndGroupActivity;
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

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves both the submit button and the root layout, and the TextWatcher callbacks
 * watch only the group name field.
 */
public class GroupCreateEditInfoActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Set true in every onResume and cleared on the next beforeTextChanged, so the first-edit
     * analytics event fires at most once per resume.
     */
    public boolean firstInputPending = false;

    public TextView tipTextView;
    public EditText groupNameEdit;
    public ImageView logoImageView;
    public TextView submitButton;
    public TopBar topBar;
    /**
     * Once true, uploadLogoThenSubmit skips the upload and resubmits with the storage kept on
     * editGroupBody, so retrying after a failed submit does not upload the logo again.
     */
    public boolean logoUploaded;
    public CustomProgressDialog progressDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so posts from upload callbacks run there.
     */
    public Handler uiHandler = new Handler(); // 上传logo，要在主线程去弹出进度条
    public TextView errorTextView;
    /**
     * Only one of these two bodies is created per instance, depending on againEdit, and the other
     * stays null; the paired null checks elsewhere rely on this.
     */
    public GroupCreateBody newGroupBody;
    public GroupCreateBody editGroupBody;

    /**
     * Read from the extras only in edit mode, with 0 as the default, and passed to
     * editGroupCreateApply.
     */
    public int applyId;
    public boolean againEdit;

    public static void showActivity(Context context, Integer applyId, boolean fromPush, boolean againEdit) {
        Intent intent = new Intent(context, GroupCreateEditInfoActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("againEdit", againEdit);
        // PushJumpHandler receives fromPush and decides how the intent is started.
        PushJumpHandler.startActivity(context, intent, fromPush);
        StatUtil.onEvent(53702025);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be known before the layout is set up, because body allocation, labels and
        // the back action all branch on it.
        againEdit = getIntent().getBooleanExtra("againEdit", false);
        if (againEdit) {
            applyId = getIntent().getIntExtra("applyId", 0);
            editGroupBody = new GroupCreateBody();
        } else {
            newGroupBody = new GroupCreateBody();
            // getStringExtra gives null for any of these three extras that the caller did not
            // supply.
            newGroupBody.state = getIntent().getStringExtra("provinceName");
            newGroupBody.city = getIntent().getStringExtra("cityName");
            newGroupBody.cat_id = getIntent().getStringExtra("hobbyId");
        }
        setContentView(R.layout.activity_group_create_edit_info);
        // Tapping anywhere on the root layout opens the photo picker through the rootLinearLayout
        // branch of onClick.
        findViewById(R.id.rootLinearLayout).setOnClickListener(this);
        logoImageView = findViewById(R.id.logoImageView);
        topBar = findViewById(R.id.topBar);
        errorTextView = findViewById(R.id.errorTextView);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // In edit mode, going back also opens PostAndGroupActivity for the current user;
                // in create mode it only finishes.
                if (againEdit) {
                    finish();
                    PostAndGroupActivity.showActivity(activity, false, ServerHandler.getCurrentUserId());
                } else {
                    finish();
                }
                StatUtil.onEvent(53702026);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        topBar.getTitleView().getPaint().setFakeBoldText(true);
        groupNameEdit = (EditText)findViewById(R.id.groupNameEdit);
        groupNameEdit.addTextChangedListener(this);
        submitButton = (TextView)findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        tipTextView = findViewById(R.id.tipTextView);
        // Edit mode shows the tip and a submit-for-review label, while create mode labels the
        // button as step 3 of 4.
        if (againEdit) {
            tipTextView.setVisibility(View.VISIBLE);
            submitButton.setText("提交审核");
            topBar.setTitle(getResources().getString(R.string.apply_group));
        } else {
            tipTextView.setVisibility(View.GONE);
            topBar.setTitle(getResources().getString(R.string.create_group));
            submitButton.setText("下一步（3/4）");
        }

        // Registration comes after every view is looked up, since handlers for posted events write
        // to logoImageView and the hint views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoEvent event) {
        // Only a non-empty crop path containing AppConfig.externalDir is accepted, and the stored
        // logo_path is whatever follows that prefix's length; for example, with dir "/d/" and path
        // "/d/crop/a.jpg", logo_path becomes "crop/a.jpg". ImageLoader joins the two parts again
        // to show it.
        if (ValidationUtils.isStringNotEmpty(event.imageCropPath)) {
            if (event.imageCropPath.contains(AppConfig.externalDir)) {
                if (againEdit) {
                    editGroupBody.logo_path = event.imageCropPath.substring(AppConfig.externalDir.length());
                    ImageLoader.loadImageConcatenated(activity, AppConfig.externalDir, editGroupBody.logo_path, 0, logoImageView);
                } else {
                    newGroupBody.logo_path = event.imageCropPath.substring(AppConfig.externalDir.length());
                    ImageLoader.loadImageConcatenated(activity, AppConfig.externalDir, newGroupBody.logo_path, 0, logoImageView);
                }
            }
        }
        // The button state and hint are refreshed even when the path was rejected, so they reflect
        // the current logo_path.
        updateSubmitState();

         if ((newGroupBody != null && ValidationUtils.isStringNotEmpty(newGroupBody.logo_path))
                 || (editGroupBody != null && ValidationUtils.isStringNotEmpty(editGroupBody.logo_path))){
             findViewById(R.id.tipAddPicImageView).setVisibility(View.GONE);
             findViewById(R.id.addPicTextView).setVisibility(View.GONE);
         } else {
             findViewById(R.id.tipAddPicImageView).setVisibility(View.VISIBLE);
             findViewById(R.id.addPicTextView).setVisibility(View.VISIBLE);
         }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The toast repeats on every change while the text is longer than 14 characters, but
        // nothing here trims the text or blocks submitting.
        if (s.length() > 14) {
            ToastUtils2.showShortToast(activity, "群组名称不可超过14字符");
        }

        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the first change after a resume logs the event, because the flag is cleared on
        // every call.
        if (firstInputPending) {
            StatUtil.onEvent(53702028);
        }
        firstInputPending = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing;
    }

    public final void updateSubmitState() {
        // The button is marked selected only when the name is non-empty and whichever body exists
        // has a logo_path. onClick validates again, so taps on an unselected button still reach
        // it.
        submitButton.setSelected(ValidationUtils.isStringNotEmpty(groupNameEdit.getText().toString())
                && ((newGroupBody != null && ValidationUtils.isStringNotEmpty(newGroupBody.logo_path))
                || (editGroupBody != null && ValidationUtils.isStringNotEmpty(editGroupBody.logo_path))));
    }

    /**
     * Used only in create mode. A response state of 403 shows the server message under the field,
     * and any other state with a body hides it and opens the reason screen with newGroupBody. A
     * null body or a network failure leaves the screen unchanged.
     */
    public final void checkGroupName (final String  groupName) {
        Call<BaseResponse<EmptyResponse>> call =  ApiClient.getInstance().getService().checkGroupName(groupName);
        call.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> apiResponse) {
                if (apiResponse.body() != null) {
                    if (apiResponse.body().state == 403) {
                        errorTextView.setText(apiResponse.body().msg);
                        errorTextView.setVisibility(View.VISIBLE);
                    } else {
                        errorTextView.setVisibility(View.GONE);
                        GroupCreateEditReasonActivity.showActivity(activity, newGroupBody, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable throwable) {

            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.submitButton) {
            // The analytics map records "1" when the picture or name is present and "2" when
            // absent. It is sent only when validation passes, because the early returns skip the
            // event below.
            Map<String, String> map = new HashMap<>();
            if (againEdit) {
                // Edit mode fills the name field, while create mode fills group_name.
                editGroupBody.name = groupNameEdit.getText().toString();
                if (ValidationUtils.isStringNotEmpty(editGroupBody.logo_path)) {
                    map.put("picture", "1");
                } else {
                    map.put("picture", "2");
                }
                if (ValidationUtils.isStringNotEmpty(editGroupBody.name)) {
                    map.put("nName", "1");
                } else {
                    map.put("nName", "2");
                }
                // The logo is checked before the name, so when both are missing only the picture
                // toast appears.
                if (ValidationUtils.isStringEmpty(editGroupBody.logo_path)) {
                    ToastUtils2.showShortToast(this, "还没选择图片");
                    // The click is tracked here before returning, because the early return skips
                    // the tracking call at the end of onClick.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else if (ValidationUtils.isStringEmpty(editGroupBody.name)) {
                    ToastUtils2.showShortToast(this, "还没填写名称");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    uploadLogoThenSubmit();
                }
            } else {
                // The create flow logs an extra event on every tap, before validation.
                StatUtil.onEvent(53402014);
                newGroupBody.group_name = groupNameEdit.getText().toString();
                if (ValidationUtils.isStringNotEmpty(newGroupBody.logo_path)) {
                    map.put("picture", "1");
                } else {
                    map.put("picture", "2");
                }
                if (ValidationUtils.isStringNotEmpty(newGroupBody.group_name)) {
                    map.put("nName", "1");
                } else {
                    map.put("nName", "2");
                }
                if (ValidationUtils.isStringEmpty(newGroupBody.logo_path)) {
                    ToastUtils2.showShortToast(this, "还没选择图片");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else if (ValidationUtils.isStringEmpty(newGroupBody.group_name)) {
                    ToastUtils2.showShortToast(this, "还没填写名称");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    checkGroupName(newGroupBody.group_name);
                }
            }

            StatUtil.onEvent(53702029, map);

        } else if (v.getId() == R.id.rootLinearLayout) { // 选择logo图片
            // Asks for a 640 by 640 crop; the result comes back as a SelectPhotoEvent.
            PhotoSelectActivity.showActivity(activity, 640, 640, false);
            StatUtil.onEvent(53702027);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupCreateSubmitSuccessEvent event) {
        // submitGroupInfo posts this event on success, so any registered instance of this screen
        // closes too.
        finish();
    }


    /**
     * Used only in edit mode, since it reads editGroupBody.
     */
    public final void uploadLogoThenSubmit() {
        if (!logoUploaded) {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传图片");
            // The upload runs on a new thread with the dialog already shown; success and failure
            // both post back through uiHandler before touching views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 上传图片
                    List<UploadFile> list = new ArrayList<>();
                    final UploadFile uploadFile = new UploadFile(editGroupBody.logo_path);
                    list.add(uploadFile);

                    // A single-file list is uploaded; onStart and onFail are left empty, so only
                    // onResult and onProgress affect the screen.
                    CloudAdapter.INSTANCE.getSignAndUpload(list, "qcloud", "group_icon", new CloudAdapter.UploadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(boolean isSuccess, final UploadFile result) {
                            if (isSuccess) {
                                // The flag and the server path are recorded before submitting, so
                                // a later retry takes the no-upload branch with the uploaded path.
                                logoUploaded = true;
                                editGroupBody.logo_path = uploadFile.serverPath;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The storage value comes from the callback's result,
                                        // while the path comes from the local uploadFile object.
                                        submitGroupInfo(result.storage); // 在ui线程去显示进度条
                                    }
                                });

                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On upload failure the dialog is closed and logoUploaded
                                        // stays false, so the next submit uploads again.
                                        AppUtil.safeDismiss(progressDialog);
                                        ToastUtils2.showShortToast(activity, "上传图片失败");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(String fileName) {
                        }

                        @Override
                        public void onProgress(int number) {
                            // Called on the upload thread; pushUploadProgress moves the dialog
                            // update onto the main thread.
                            pushUploadProgress(number);
                        }
                    });
                }
            }).start();
        } else {
            // Resends the storage that submitGroupInfo saved on editGroupBody during the earlier
            // attempt.
            submitGroupInfo(editGroupBody.storage);
        }
    }

    public final void pushUploadProgress(final int number) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.updateProgress(number);
            }
        });
    }


    public final void submitGroupInfo(String storage) {
        // This reuses the upload dialog when one is showing. That keeps a single dialog on screen,
        // which is then dismissed in both callbacks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交数据");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在提交数据");
        }
        // The storage is kept on the body so the retry branch of uploadLogoThenSubmit can send it
        // again.
        editGroupBody.storage = storage;
        ApiClient.getInstance().getService().editGroupCreateApply(applyId, editGroupBody).enqueue(new Callback<BaseResponse<GroupCreateResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GroupCreateResponse>> apiCall, Response<BaseResponse<GroupCreateResponse>> apiResponse) {
                // The dialog is dismissed first, so every response path clears it.
                AppUtil.safeDismiss(progressDialog);
                if (apiResponse != null && apiResponse.body() != null) {
                    // A state of 200 with data opens the verify screen, posts the success event
                    // and finishes. A state of 200 with null data only dismisses the dialog, and
                    // any other state shows the server message when it is non-empty.
                    if (apiResponse.body().state == 200) {
                        if (apiResponse.body().data != null) {
                            GroupCreateVerifyActivity.showActivity(activity, apiResponse.body().data, false);
                            EventBus.getDefault().post(new GroupCreateSubmitSuccessEvent(""));
                            finish();
                        }
                    } else {
                        if (ValidationUtils.isStringNotEmpty(apiResponse.body().msg)) {
                            ToastUtils2.showShortToast(activity, apiResponse.body().msg);
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GroupCreateResponse>> apiCall, Throwable throwable) {
                AppUtil.safeDismiss(progressDialog);
                // A network failure keeps logoUploaded as it was, so the next tap resubmits
                // without uploading if the logo was already sent.
                ToastUtils2.showShortToast(activity, "提交失败");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first after onCreate, re-arms the first-input analytics
        // event.
        firstInputPending = true;
    }
}

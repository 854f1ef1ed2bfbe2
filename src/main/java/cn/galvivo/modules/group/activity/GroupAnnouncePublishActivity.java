/*
 * Lets the user publish an announcement to one group, reusing the publish screen of
 * HelpPublishActivity with anonymous posting turned off. showActivity puts the group id under
 * "group_id", onCreate reads it back into groupId, and submitPost later sends it with a body built
 * from the inherited title, content and selected media fields. On state 200 it posts
 * AnnounceChangeEvent("create") over EventBus and closes, and any non-empty server message is
 * toasted.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.bean.eventbus.AnnounceChangeEvent;
import cn.galvivo.modules.main.model.bean.GroupAnnounceCreateBean;
import cn.galvivo.modules.main.model.bean.PhotoMultiSelectInstance;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.HelpPublishActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 群公告发表
 */
public class GroupAnnouncePublishActivity extends HelpPublishActivity {

    public String groupId;

    /**
     * Starts this screen through PushJumpHandler with the group id under "group_id", the same key
     * onCreate reads; isAnim is passed on unchanged.
     */
    public static void showActivity(Context context, String groupId, boolean isAnim){
        Intent intent = new Intent(context, GroupAnnouncePublishActivity.class);
        intent.putExtra("group_id", groupId);
        PushJumpHandler.startActivity(context, intent, isAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate so the field is set before any submit; it stays null if the
        // extra was not supplied.
        groupId = getIntent().getStringExtra("group_id");
    }

    @Override
    public boolean canPostAnonymously() {
        return false;
    }

    @Override
    public void submitPost() {
        // Reuses the existing progress dialog when there is one, otherwise creates one; both
        // callbacks dismiss it.
        if (progressDialog != null) {
            progressDialog.setMessage("正在提交...");
            progressDialog.show();
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在提交...");
        }

        //创建公告body
        GroupAnnounceCreateBean createCurriculumBody = new GroupAnnounceCreateBean();
        createCurriculumBody.title = titleEdit.getText().toString();
        createCurriculumBody.desc = contentEdit.getText().toString();
        createCurriculumBody.images = new ArrayList<>();
        // Only each item's uploadPath is sent, in selection order; with nothing selected the
        // images list is empty rather than null.
        for (int i = 0; i < selectedMedia.size(); i++) {
            createCurriculumBody.images.add(selectedMedia.get(i).uploadPath);
        }
        // storage is read from the shared PhotoMultiSelectInstance, so it holds whatever that
        // selector last set.
        createCurriculumBody.storage = PhotoMultiSelectInstance.INSTANCE.storage;

        //创建公告并通知服务器
        ApiClient.getInstance().getApiService().createGroupAnnounce(groupId, createCurriculumBody).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                // On a network failure the dialog closes and a generic toast shows, but the screen
                // stays open so the user can submit again.
                AppUtil.safeDismiss(progressDialog);
                ToastUtil.showShortToast(activity, "提交失败");
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                AppUtil.safeDismiss(progressDialog);
                // With a null body nothing happens beyond dismissing the dialog.
                if (response != null && response.body() != null) {
                    BaseResponse data = response.body();
                    if(data.state == 200) {
                        EventBus.getDefault().post(new AnnounceChangeEvent("create"));
                        finish();
                    }else if(data.state==401110){
                        BindPhoneActivity.showActivity(activity,"comment",false);
                    }
                    // The server message is shown for every state, including right after finish()
                    // on success.
                    if (ValidationUtils.isStringNotEmpty(data.msg)) {
                        ToastUtil.showShortToast(activity, data.msg);
                    }
                }
            }
        });
    }
}

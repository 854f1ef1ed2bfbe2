/*
 * Shows a shareable video preview built from a JSON string passed in the intent extra
 * "jsonObject", and shares it when the cover is tapped. parseVideo builds a Video from that JSON
 * and also stores the share icon URL and share type. onCreate and shareById then read those
 * values, so parseVideo must run first. A cover tap maps shareType to a channel number, and
 * doSingleShare asks the server for a ShareObject on a background thread. Depending on the reply,
 * it shares and finishes, shows a confirm dialog, opens phone binding, or shows an error toast.
 * The resume, stop and destroy callbacks forward to the embedded player.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.media3.ShareProxy;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @类名： ShareWechatActivity
 */
public class ShareWechatActivity extends BaseActivity {

    public ColorvPlayView playView;
    public TextView titleView;
    public ImageView coverView;
    /**
     * Set by parseVideo from "share_icon_url" and loaded into the cover view.
     */
    public String shareIconUrl;
    /**
     * Set by parseVideo from "share_type" and turned into a channel number by shareById.
     */
    public String shareType;
    public Video video;
    public JSONObject jsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559138);

        Intent intent = getIntent();
        String jsonData = intent.getStringExtra("jsonObject");
        // A missing extra becomes an empty object, so every lookup in parseVideo falls back to its
        // default of 0 or an empty string.
        if (jsonData == null) {
            jsonData = "{}";
        }
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            // A malformed string is only logged, and jsonObject keeps its previous value.
            LogUtil.debug(e.getMessage());
        }

        video = parseVideo(jsonObject);

        titleView = findViewById(R.id.tv_title);
        coverView = findViewById(2131364514);
        // Reads shareIconUrl, which parseVideo sets just above, so this must stay after that call.
        ImageLoader.loadImageWithDefaults(this, shareIconUrl, 2131689575, coverView);
        coverView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Shares by the server id parsed from "id", which is 0 when absent.
                shareById(video.getIdInServer());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        playView = findViewById(2131366726);
        findViewById(2131363610).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        titleView.setText(video.getName());
        // The preview never starts on its own, is 270dp wide, and all of its playback callbacks
        // are empty.
        playView.setAutoPlay(false);
        playView.setBoxWidth(AppUtil.dp2px(270f));
        playView.playVideo(video, new ColorvPlayView.PlayCallBack() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onFullScreenOrNot(boolean isFullScreen) {

            }

            @Override
            public void onLandMoreClick() {

            }

            @Override
            public void onLandOrPortrait(boolean isLand) {

            }
        });
        playView.setShowLandIcon(false);
    }

    /**
     * Copies the JSON fields onto a fresh Video and always sets catId to "recommend". As a side
     * effect it also fills shareIconUrl and shareType on this activity.
     */
    public final Video parseVideo(JSONObject videoJson) {
        Video video = new Video();
        // optInt returns 0 when "id" is missing or not a number.
        video.setIdInServer(videoJson.optInt("id"));
        video.setSlideCode(videoJson.optString("code"));
        video.setName(videoJson.optString("name"));
        video.setRace(videoJson.optString("race"));
        video.setMp4Width(videoJson.optInt("mp4_width"));
        video.setMp4Url(videoJson.optString("mp4_url"));
        video.setMp4Height(videoJson.optInt("mp4_height"));
        video.setLogoUrl(videoJson.optString("logo_url"));
        video.setCatId("recommend");
        this.shareIconUrl = videoJson.optString("share_icon_url");
        this.shareType = videoJson.optString("share_type");
        return video;
    }

    /**
     * Maps the share type to a channel: "WX" gives 2, "WXTimeline" gives 1, "QQ" gives 6, "QZone"
     * gives 7, and anything else gives 1. For example "QQ" sends channel 6. shareVideo uses the
     * same mapping.
     */
    public final void shareById(int id) {
        int channel;
        switch (shareType) {
            case "WX":
                channel = 2;
                break;
            case "WXTimeline":
                channel = 1;
                break;
            case "QQ":
                channel = 6;
                break;
            case "QZone":
                channel = 7;
                break;
            default:
                channel = 1;
                break;
        }
        doSingleShare(String.valueOf(id), channel, this);
    }

    /**
     * onPreExecute builds the request and a progress dialog on the main thread. doInBackground
     * calls requestShare synchronously and returns a result code. onPostExecute closes the
     * progress dialog and acts on that code. The anonymous task's fields carry state between these
     * three phases.
     */
    public void doSingleShare(String id, final int channel, final Context context){
        new AsyncTask<String, Void, Integer>() {
            public String errorMessage;
            public Dialog progressDialog;
            public ShareObject shareObject;
            public RequestShareBody requestBody;
            public ShareProxy shareProxy;

            @Override
            public void onPreExecute() {
                requestBody = new RequestShareBody();
                requestBody.id = id;
                // Kind and place are fixed; only id and channel vary between calls.
                requestBody.kind = "video";
                requestBody.channel = channel;
                requestBody.place = "task_video_share";
                // context is cast to Activity here; shareById passes this activity.
                shareProxy = new ShareProxy((Activity) context);
                progressDialog = AppUtil.showProgressDialog(context, "准备分享");
            }

            @Override
            public Integer doInBackground(String... params) {
                // The channel travels both in the body and as a separate argument.
                Call<BaseResponse<ShareObject>> call = ApiClient.getInstance().getApiService().requestShare(requestBody, channel);
                try {
                    Response<BaseResponse<ShareObject>> ar = call.execute();
                    // Codes: 3 means phone binding is needed, 1 means share now, 2 means show the
                    // confirm dialog, and -1 means anything else. The -1 case covers a null body
                    // or data, a non-200 state, or an IOException. Phone binding is checked before
                    // state, so it wins even when state is not 200.
                    if (ar.body() != null && ar.body().data != null) {
                        shareObject = ar.body().data;
                        if (shareObject.need_bind_phone) {
                            return 3;
                        }
                        if (ar.body().state == 200) {
                            if (!shareObject.show_dialog) {
                                // 如果没有弹窗，则直接分享
                                if (ValidationUtils.isStringEmpty(shareObject.logo_url) && ValidationUtils.isStringNotEmpty(requestBody.picture_url)) {
                                    shareObject.logo_url = requestBody.picture_url;
                                }
                                shareObject.channel = channel;

                                if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                                    // mini_path comes from the logo URL through ShareProxy and is
                                    // worked out here, off the main thread.
                                    shareObject.mini_path = shareProxy.getMiniPicByLogoUrl(shareObject.logo_url);
                                }
                                return 1 ;
                            } else {
                                return 2;
                            }
                        } else {
                            // The server's error text is kept only for a non-200 state, then the
                            // code falls through to -1.
                            errorMessage = shareObject.error_msg;
                        }
                    }
                } catch (IOException e) {
                    LogUtil.error(e);
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer returnCode) {
                // The progress dialog is closed first, whatever the outcome.
                AppUtil.safeDismiss(progressDialog);
                if (returnCode == 1) {
                    // 分享
                    ShareWechatActivity.this.finish();
                    shareProxy.shareAndReport(shareObject);
                } else if(returnCode == 2){
                    // 显示分享提示框
                    showConfirmDialog(context, shareObject);
                } else if(returnCode == 3){
                    BindPhoneActivity.showActivity(context, "common_share", false);
                } else {
                    // A toast appears only when the server supplied an error message; IOException
                    // or an empty body end silently.
                    if(ValidationUtils.isStringNotEmpty(errorMessage)) {
                        ToastUtils2.showShortToast(context, errorMessage);
                    }
                }

            }
        }.execute();
    }

    /**
     * Shows a non-cancelable CommonDialog whose message and button labels come from the server's
     * ShareObject; confirm follows share.route, while cancel does nothing.
     */
    public final void showConfirmDialog(final Context context, final ShareObject share){
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(share.dialog_title);
        dialog.setCancelText(share.dialog_left_text);
        dialog.setConfirmText(share.dialog_right_text);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                // 取消时先什么都不干
            }

            @Override
            public void onConfirm() {
                // 确定时用shareObject中存储的route跳转
                UnifyJumpHandler.INS.jump(context, share.route, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit transition once back navigation has run.
        overridePendingTransition(2130772092, 2130772082);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards each player call against a view that was never found.
        if (playView != null) {
            playView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playView != null) {
            playView.resume();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (playView != null) {
            playView.stop();
        }
    }

    /**
     * Builds a ShareObject directly from the "url", "title", "description", "image_url",
     * "logo_url" and "type" keys and shares at once, with no server round trip. It uses the same
     * type-to-channel mapping as shareById, and "image_url" becomes mini_path. The activity
     * finishes only when the given activity is a ShareWechatActivity.
     */
    public void shareVideo(Activity activity, JSONObject params){
        String url = params.optString("url");
        String title = params.optString("title");
        String content = params.optString("description");
        String userLink = params.optString("image_url");
        String logoUrl = params.optString("logo_url");
        ShareObject share = new ShareObject();
        String type = params.optString("type");
        switch (type) {
            case "WXTimeline":
                share.channel = 1;
                break;
            case "WX":
                share.channel = 2;
                break;
            case "QQ":
                share.channel = 6;
                break;
            case "QZone":
                share.channel = 7;
                break;
            default:
                share.channel = 1;
                break;
        }
        share.url = url;
        share.desc = content;
        share.title = title;
        share.logo_url = logoUrl;
        share.mini_path = userLink;
        ShareProxy shareProxy = new ShareProxy((Activity) activity);
        shareProxy.shareAndReport(share);
        //分享后关闭当前窗口

        if (activity instanceof ShareWechatActivity) {
            ((ShareWechatActivity) activity).finish();
        }
    }
}

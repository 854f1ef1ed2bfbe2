/*
 * Runs a share from a JSON request. shareThirdParty parses the request into shareObject, maps
 * share_type to a channel number and creates a fresh ShareProxy. With no id it shares straight
 * through the proxy; with an id it builds shareBody and either opens a target picker for channels
 * 18 and 16 or calls shareNormal. Picker results come back through onActivityResult, which calls
 * requestShare, or through onSelectTarget, which calls shareNormal. Those later calls rely on
 * shareObject, shareBody and shareDispatcher having been set by shareThirdParty first.
 */
package app.share;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.route.ARouterUtil;
import app.util2.JsonUtils;
import app.util2.LogUtils2;
import app.util2.StringUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.module_share.ArouterShareInterface;
import cn.galvivo.module_share.QQShareListener;
import cn.galvivo.R;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;

import com.tencent.tauth.Tencent;

import lifecycle.LifecycleBinder;
import com.alibaba.android.arouter.launcher.ARouter;
import network.ApiClient;
import event.ShareEvent2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePresenter {
    public String logTag = "SharePresenter---";
    public FragmentActivity activity;
    /**
     * Passed when navigating to the friend list; onActivityResult acts only on results that carry
     * this same code.
     */
    public final int requestCode = 1003;
    public RequestShareBody shareBody;
    public ShareObject shareObject;

    /**
     * Replaced with a new ShareProxy on every shareThirdParty call.
     */
    public ShareProxy shareDispatcher;
    /**
     * Set true once a share has been dispatched or answered in shareNormal or shareThirdParty, and
     * cleared only when requestShare receives a response.
     */
    public boolean shareInProgress;
    public static ShareObject sharedObject;

    public SharePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * A toUserId of 0 means no recipient, so user_ids stays unset; for example, 42 becomes the
     * list ["42"].
     */
    public void requestShare(String id, String kind, int channel, String place, final int toUserId) {
        final RequestShareBody body = new RequestShareBody();
        body.id = id;
        body.kind = kind;
        body.place = place;
        body.channel = channel;
        if (toUserId != 0) {
            List<String> userIds = new ArrayList<>();
            userIds.add(toUserId + "");
            body.user_ids = userIds;
        }

        // The subscription is bound to the activity lifecycle, and channel and place are sent both
        // inside the body and as separate arguments.
        ApiClient.INSTANCE.createService(ShareApi.class).requestShare(body, channel, place)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(LifecycleBinder.bind(activity)).subscribe(new SingleObserver<BaseResponse<ShareObject>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull BaseResponse<ShareObject> shareObjectBaseResponse) {
                LogUtils2.logWithTag(logTag, "responseCommonShare, state = " + shareObjectBaseResponse.state + ", msg = " + shareObjectBaseResponse.msg + ", shareObject = " + shareObjectBaseResponse.data);
                LogUtils2.logWithTag(logTag, "shareObjectBaseResponse: " + shareObjectBaseResponse.data);
                // State 200 counts as success; any other state posts a failed "forward" result
                // that carries the server message in the toast.
                shareInProgress = false;
                if (shareObjectBaseResponse.state == 200) {
                    ToastUtils2.show("分享成功");
                    postShareResult(body, true, "forward");
                } else {
                    ToastUtils2.show("分享失败:" + shareObjectBaseResponse.msg);
                    postShareResult(body, false, "forward");
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Only a toast is shown here: no ShareEvent2 is posted and shareInProgress keeps
                // its value.
                ToastUtils2.show("分享失败 error");
            }
        });
    }

    // onActivityResult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent means the friend list returned no pick, so nothing is shared; otherwise
        // the chosen friend from "byUserId" (default 0) is shared to on channel 16 with an empty
        // place.
        if (requestCode == this.requestCode) {
            if (data != null) {
                int toUserId = data.getIntExtra("byUserId", 0);

                requestShare(shareObject.id, shareObject.kind, 16, "", toUserId);
            }
        }
        // Every result, whatever its request code, is also passed to the Tencent SDK so its QQ
        // share callbacks reach a new QQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    public void release() {
    }


    /**
     * Builds {"option": action, "data": {success, id, kind, place, channel}} and posts it on the
     * default EventBus; a JSONException is ignored, so a partly filled object can still be posted.
     */
    public final void postShareResult(RequestShareBody shareBody, Boolean success, String action) {
        JSONObject object = new JSONObject();
        try {
            object.put("option", action);
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("id", shareBody.id);
            data.put("kind", shareBody.kind);
            data.put("place", shareBody.place);
            data.put("channel", shareBody.channel);
            object.put("data", data);
        } catch (JSONException ignore) {
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareEvent2(object));
    }


    /**
     * Checks groupIds, then postIds, then userIds, and only the first non-empty list is stored; if
     * all three are empty nothing is shared and the listener is never called.
     */
    public void onSelectTarget(SelectGroupOrUserPostEvent event, ShareProxy.ShareCompleteListener shareCompleteListener) {
        if (shareBody == null) return;
        if (StringUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            shareNormal(shareCompleteListener);

        } else if (StringUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            shareNormal(shareCompleteListener);

        } else if (StringUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            shareNormal(shareCompleteListener);
        }
    }

    public final void shareNormal(final ShareProxy.ShareCompleteListener shareCompleteListener) {
        LogUtils2.logWithTag(logTag, "shareNormal " + shareObject.id);
        // Without an id the server is skipped and shareObject goes straight to the proxy.
        if (!StringUtils.isNotEmpty(shareObject.id)) {//id不存在的情况不用请求分享
            shareDispatcher.dispatchShare(shareObject, shareCompleteListener);
            shareInProgress = true;
            return;
        }
        // Like requestShare, this subscription is bound to the activity lifecycle.
        ApiClient.INSTANCE.createService(ShareApi.class).requestShare(shareBody, shareBody.channel, shareObject.place)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bind(activity))
                .subscribe(new SingleObserver<BaseResponse<ShareObject>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<ShareObject> baseResponse) {
                        final ShareObject data = baseResponse.data;
                        // With no data the server message is shown and shareInProgress is left
                        // unchanged.
                        if (data == null) {
                            ToastUtils2.show(baseResponse.msg);
                            return;
                        }
                        // The channel is always taken from the body, while id, kind and place are
                        // filled from the body only when the response left them empty.
                        data.channel = shareBody.channel;
                        if (TextUtils.isEmpty(data.id)) data.id = shareBody.id;
                        if (TextUtils.isEmpty(data.kind)) data.kind = shareBody.kind;
                        if (TextUtils.isEmpty(data.place)) data.place = shareBody.place;

                        // On a non-200 state nothing is dispatched, yet shareInProgress is still
                        // set true below.
                        if (baseResponse.state == 200) {
                            // With show_dialog false a share happens only when a logo URL exists,
                            // falling back to picture_url, and only after storage permission is
                            // granted; denial does nothing.
                            if (!data.show_dialog) {
                                if (StringUtils.isEmpty(data.logo_url) && StringUtils.isNotEmpty(shareBody.picture_url)) {
                                    data.logo_url = shareBody.picture_url;
                                }
                                if (StringUtils.isNotEmpty(data.logo_url)) {
                                    ArrayList<PermissionBean> permissions = new ArrayList<>();
                                    permissions.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_tip_title_storage), activity.getString(R.string.permission_tip_content_storage)));
                                    PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> grantedPermissions) {
                                            shareDispatcher.shareWithDownloadedLogo(shareBody.channel, data, shareCompleteListener);
                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> alwaysDenied) {
                                        }
                                    });
                                }
                            } else {
                                // With show_dialog true the proxy handles the share, given an
                                // empty string as its third argument.
                                shareDispatcher.prepareAndShare(shareBody.channel, data, "", shareCompleteListener);
                            }
                        }
                        shareInProgress = true;
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // Failures are only logged; no toast is shown and the listener is not
                        // told.
                        LogUtils2.logWithTag(logTag, "onError " + throwable.getMessage());
                    }
                });
    }


    /**
     * 弹出指定分享渠道
     */
    public void shareThirdParty(JSONObject obj, ShareProxy.ShareCompleteListener shareCompleteListener) {
        LogUtils2.logWithTag(logTag, "shareThirdParty " + obj);
        shareObject = JsonUtils.fromJsonObject(obj, ShareObject.class);
        // share_type must be non-null, because switching on a null String throws
        // NullPointerException; an unmatched type keeps the channel parsed from the JSON.
        switch (shareObject.share_type) {
            case "Group":
                shareObject.channel = 18;
                break;
            case "Friend":
                shareObject.channel = 16;
                break;
            case "QZone":
                shareObject.channel = 7;
                break;
            case "QQ":
                shareObject.channel = 6;
                break;
            case "WX":
                shareObject.channel = 2;
                break;
            case "WXTimeline":
                shareObject.channel = 1;
                break;
        }

        shareDispatcher = new ShareProxy(activity);
        // Without an id the share is local: share_type is overwritten to "image" when picture_url
        // is present, else "normal".
        if (StringUtils.isEmpty(shareObject.id)) {
            if (!StringUtils.isNotEmpty(shareObject.picture_url)) {
                shareObject.share_type = "normal";
            } else {
                shareObject.share_type = "image";
            }

            shareInProgress = true;
            shareDispatcher.share(shareObject);

        } else {//id存在的情况需要请求分享
            // The same JSON is parsed again as the request body, and the mapped channel overrides
            // whatever channel it carried.
            shareBody = JsonUtils.fromJsonObject(obj, RequestShareBody.class);
            shareBody.channel = shareObject.channel;
            LogUtils2.logWithTag(logTag, "用于彩友或者群组分享 " + shareBody.toString());


            // Group sharing with no user_ids opens the post and group picker for the current user
            // and kind; no share request is sent from here.
            if (shareObject.channel == 18 && StringUtils.isCollectionEmpty(shareBody.user_ids)) {
                ArouterShareInterface routerModule = (ArouterShareInterface) ARouter.getInstance().build("/main/MainRouterBridge").navigation();
                routerModule.jumpToPostAndGroupActivity(activity, true, routerModule.getCurrentUserId(), shareBody.kind);

            } else if (shareObject.channel == 16 && StringUtils.isCollectionEmpty(shareBody.post_ids) && StringUtils.isCollectionEmpty(shareBody.group_ids)) {
                ArouterShareInterface routerModule = (ArouterShareInterface) ARouter.getInstance().build("/main/MainRouterBridge").navigation();
                ARouterUtil.INSTANCE.buildPostcard("/main/friend_list", "")
                        .withInt("byUserId", routerModule.getCurrentUserId())
                        .navigation(activity, requestCode);

            } else {
                // The targets are already in the body, so the request is sent directly.
                shareNormal(shareCompleteListener);
            }
        }
    }
}

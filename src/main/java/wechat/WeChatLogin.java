/*
 * Runs WeChat OAuth login: login checks that WeChat is installed and sends an authorization
 * request, handleAuthResponse takes the SDK's reply, and fetchAccessToken swaps the returned code
 * for access token, openid and unionid on a background task before handing them to the stored
 * callback. The callback and progress dialog live on the shared singleton, so a newer login
 * replaces the callback of a pending one. After the request is sent, each failure path ends in
 * loginCallback.onFail with a message.
 */
package wechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import callback.LoginCallback;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ChannelUtils;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeChatLogin {
    /**
     * Created lazily on the first getInstance call and then reused for the process.
     */
    public static WeChatLogin instance;
    /**
     * Set in the token task's onPreExecute only when a top activity exists, and dismissed in its
     * onPostExecute.
     */
    public Dialog progressDialog;
    /**
     * Stored by login and read by handleAuthResponse and the token task; it stays set after the
     * flow finishes.
     */
    public LoginCallback loginCallback;

    public static WeChatLogin getInstance(){
        if (instance == null){
            instance = new WeChatLogin();
        }
        return instance;
    }

    /**
     * Performs a synchronous GET and returns the raw response text, so it must be called off the
     * main thread.
     */
    public String fetchUserInfo(String accessToken, String openId){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openId", openId);

        HttpClientHelper helper = HttpClientHelper.getInstance();
        String url = "https://api.weixin.qq.com/sns/userinfo";
        return helper.httpGet(url, params, null);
    }

    /**
     * The SDK check comes first, with a direct lookup of the WeChat package as fallback; either
     * reporting it installed is enough.
     */
    public boolean isWeChatAvailable(Context context) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = msgApi.isWXAppInstalled();
        if (!installed) {
            installed = ChannelUtils.isPackageInstalled(context.getApplicationContext(), "com.tencent.mm");
        }
        return installed;
    }

    public void login(Context context, LoginCallback callback){
        if(!isWeChatAvailable(context)){
            ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.dialog_message9));
            return;
        }

        // The callback is stored only after the install check passes, so a failed check leaves any
        // earlier callback in place.
        this.loginCallback = callback;
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope requests a code that can later be used to read the user
        // profile; transaction is a fixed tag.
        req.scope = "snsapi_userinfo";
        req.transaction = "transaction_login";
        msgApi.sendReq(req);
    }

    /**
     * resp must be a SendAuth.Resp; the cast runs before the switch, so any other BaseResp type
     * throws ClassCastException.
     */
    public void handleAuthResponse(Activity activity, BaseResp resp){
        SendAuth.Resp authResp = ((SendAuth.Resp) resp);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                fetchAccessToken(authResp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(loginCallback != null) {
                    loginCallback.onFail(MyApplication.getToString(R.string.login_deny));
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(loginCallback != null) {
                    loginCallback.onFail(MyApplication.getToString(R.string.login_denied));
                }
                break;
            // Communication errors and any unlisted code share the generic failure message.
            case BaseResp.ErrCode.ERR_COMM:
            default:
                if(loginCallback != null) {
                    loginCallback.onFail(MyApplication.getToString(R.string.share_failed));
                }
                break;
        }
    }

    public final void fetchAccessToken(final SendAuth.Resp authResp){
        final String code = authResp.code;
        // An empty code fails at once, without starting the task or showing a dialog.
        if(ValidationUtils.isStringEmpty(code)){
            if(loginCallback != null){
                loginCallback.onFail("get code fail");
            }
            return;
        }
        // execute uses AsyncTask's default serial executor, unlike the thread pool used by the
        // account calls.
        new AsyncTask<String, Integer, Integer>() {
            // Written on the worker thread and read in onPostExecute; AsyncTask makes values set
            // in doInBackground visible there.
            public String accessToken;
            public String openId;
            public String unionId;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                Reference<Activity> reference = ActivityManagerUtils.INS.getTopActivity();
                if(reference != null && reference.get() != null) {
                    progressDialog = AppUtil.showProgressDialog(reference.get(), MyApplication.getToString(R.string.dialog_message6));
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                // 1 means token and openid were both non-empty; -1 covers an empty response,
                // missing fields and JSON errors.
                if (integer == 1) {
                    if (loginCallback != null) {
                        loginCallback.afterWeiXinLogin(accessToken, openId, unionId);
                    }
                } else {
                    if (loginCallback != null) {
                        loginCallback.onFail("get token fail");
                    }
                }
            }

            @Override
            public Integer doInBackground(String... params) {
                int result = -1;
                Map<String, String> mapParams = new HashMap<>();
                mapParams.put("appid", "YOUR_WECHAT_APP_ID");
                mapParams.put("secret", "YOUR_WECHAT_APP_SECRET");
                mapParams.put("code", code);
                mapParams.put("grant_type", "authorization_code");
                HttpClientHelper helper = HttpClientHelper.getInstance();
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
                String responseStr = helper.httpGet(url, mapParams, null);
                if (ValidationUtils.isStringEmpty(responseStr)) {
                    return result;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    accessToken = OrmliteUtils.getString(jsonObject, "access_token");
                    openId = OrmliteUtils.getString(jsonObject, "openid");
                    unionId = OrmliteUtils.getString(jsonObject, "unionid");
                    // unionid is not required, so a response with token and openid but no unionid
                    // still counts as success.
                    if (!ValidationUtils.isStringEmpty(accessToken) && !ValidationUtils.isStringEmpty(openId)) {
                        result = 1;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                return result;
            }
        }.execute();
    }
}

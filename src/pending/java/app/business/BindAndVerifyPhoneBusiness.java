/*
 * Runs phone-related account steps for a UI: binding a third-party account on an AsyncTask, local
 * length checks on the phone number and code, and three Retrofit requests that check whether a
 * phone is usable, verify a phone with a code, and send a code. Every outcome goes to the shared
 * callback field, and the usable-phone stages reach it only when it also implements
 * PhoneCheckCallback. Each request method validates its input first and returns early through the
 * error callbacks, so no request is sent for wrongly sized input.
 */
package app.business;

import android.os.AsyncTask;

import cn.galvivo.bean.CheckPhoneUsableBody;
import cn.galvivo.bean.PhoneVerifyCodeBean;
import cn.galvivo.bean.PhoneVerifyCodeBody;
import cn.galvivo.bean.VerifyPhoneBean;
import cn.galvivo.bean.VerifyPhoneBody;
import cn.galvivo.modules.main.model.bean.CheckPhoneUsable;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import base.BasePresenter2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import listener.BindPhoneCallback;
import listener.PhoneCheckCallback;

public class BindAndVerifyPhoneBusiness extends BasePresenter2 {

    /**
     * Public and possibly null; every use checks for null or for the PhoneCheckCallback type, so a
     * null callback makes each flow run without reporting.
     */
    public BindPhoneCallback callback;

    public BindAndVerifyPhoneBusiness(BindPhoneCallback callback) {

        this.callback = callback;
    }

    public void bindAccount(final String openId, final String platform, final String union_id, final String token, final String extraInfo, final String place, final boolean isNewUser) {

        LogUtil.debug("BindAndVerifyPhoneBusiness", "bindAccount,without param isRebind,openId=" + openId + ",platform=" + platform
                + ",union_id=" + union_id + ",place=" + place + ",isNewUser=" + isNewUser);

        // Forwards with isRebind fixed to false.
        bindAccountWithFlags(openId, platform, union_id, token, extraInfo, place, false, isNewUser);
    }

    /**
     * 绑定第三方账号
     *
     * @param openId     第三方账号id
     * @param platform   平台
     * @param isRebind   是否重新绑定
     * @param isNewUser  是否新用户
     */
    public void bindAccountWithFlags(final String openId, final String platform,
                                     final String union_id, final String token, final String extraInfo, final String place, final boolean isRebind, final boolean isNewUser) {
        LogUtil.debug("BindAndVerifyPhoneBusiness", "bindAccount,openId=" + openId + ",platform=" + platform + ",union_id=" + union_id
                + ",place=" + place + ",isRebind=" + isRebind + ",isNewUser=" + isNewUser);

        // onPreExecute runs on the calling thread before the request, doInBackground runs
        // ServerApi.bindAccount off the main thread, and onPostExecute hands its Integer to the
        // callback on the main thread. executeOnExecutor with THREAD_POOL_EXECUTOR lets this task
        // run alongside other AsyncTasks instead of queuing behind them.
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                return ServerApi.bindAccount(openId, platform, union_id, token, extraInfo, place, isRebind, isNewUser);
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreBind();
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                LogUtil.debug("BindAndVerifyPhoneBusiness", "bindAccount,onPostExecute,integer=" + integer + ",openId=" + openId
                        + ",platform=" + platform + ",union_id=" + union_id + ",place=" + place + ",isRebind=" + isRebind
                        + ",isNewUser=" + isNewUser);
                if (callback != null) {
                    // Returns the server result together with the token and openId captured from
                    // the call, so the callback can tell which bind finished.
                    callback.onBindFinish(integer, token, openId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public boolean isVerifyCodeValid(String verifyNum) {


        LogUtil.debug("BindAndVerifyPhoneBusiness", "checkPhoneAndVerify");


        // Only emptiness and length are checked: 123456 and abcdef both pass, while 12345 fails.
        if (!ValidationUtils.isStringNotEmpty(verifyNum) || verifyNum.length() != 6) {
            return false;
        }

        return true;
    }

    public boolean isPhoneNumValid(String phoneNum) {


        LogUtil.debug("BindAndVerifyPhoneBusiness", "checkPhoneNum,phoneNum=" + phoneNum);

        // Exactly 11 characters are required with no digit check, so any 11-character string
        // passes and a 10-character one fails.
        if (!ValidationUtils.isStringNotEmpty(phoneNum) || phoneNum.length() != 11) {
            return false;
        }

        return true;
    }

    public void checkPhoneUsable(final String phoneNum, final String verifyNum, final boolean isNewUser) {

        LogUtil.debug("BindAndVerifyPhoneBusiness", "checkPhoneUsable,phoneNum=" + phoneNum + ",isNewUser=" + isNewUser);

        // The phone format is checked before the code, so when both are wrong only
        // onCheckPhoneNumError fires.
        if (!isPhoneNumValid(phoneNum)) {
            if (callback != null) {
                callback.onCheckPhoneNumError();
            }
            return;
        }

        if (!isVerifyCodeValid(verifyNum)) {
            if (callback != null) {
                callback.onCheckVerifyError();
            }
            return;
        }

        // preCheckPhone and the later checkPhoneEnd reach the callback only when it implements
        // PhoneCheckCallback; a plain BindPhoneCallback sees just the format errors.
        if (callback instanceof PhoneCheckCallback) {
            ((PhoneCheckCallback) callback).preCheckPhone();
        }

        CheckPhoneUsableBody body = new CheckPhoneUsableBody();
        body.setPhone(phoneNum);
        body.setCode(verifyNum);

        ApiClient.getInstance().getApiService().checkPhoneUsable(body).enqueue(new Callback<BaseResponse<CheckPhoneUsable>>() {
            @Override
            public void onFailure(Call<BaseResponse<CheckPhoneUsable>> call, Throwable err) {

                LogUtil.debug("BindAndVerifyPhoneBusiness", "checkPhoneUsable,checkPhoneUsable,onFailure,error=" + err.getMessage()
                        + ",phoneNum=" + phoneNum + ",isNewUser=" + isNewUser);
                // A transport failure is reported as state 0 with no data.
                if (callback instanceof PhoneCheckCallback) {
                    ((PhoneCheckCallback) callback).checkPhoneEnd(0, null);
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<CheckPhoneUsable>> call, Response<BaseResponse<CheckPhoneUsable>> response) {

                // Retrofit gives a null body for unsuccessful HTTP responses, and in that case no
                // callback fires at all, so the caller gets neither checkPhoneEnd nor an error.
                BaseResponse<CheckPhoneUsable> body = response.body();

                LogUtil.debug("BindAndVerifyPhoneBusiness", "checkPhoneUsable,checkPhoneUsable,onResponse,res=" + body
                        + ",phoneNum=" + phoneNum + ",isNewUser=" + isNewUser);
                if (callback instanceof PhoneCheckCallback) {

                    if (body != null) {
                        ((PhoneCheckCallback) callback).checkPhoneEnd(body.state, body.data);
                    }
                }
            }
        });
    }

    /**
     * 验证手机号，是就绑定功能
     *
     * @param phoneNum   手机号
     * @param verifyNum  验证码
     */
    public void verifyPhone(final String phoneNum, final String verifyNum, final String option, final boolean isNewUser) {


        LogUtil.debug("BindAndVerifyPhoneBusiness", "doVerify,phoneNum=" + phoneNum + ",option=" + option
                + ",isNewUser=" + isNewUser);

        if (!isPhoneNumValid(phoneNum)) {
            if (callback != null) {
                callback.onCheckPhoneNumError();
            }
            return;
        }

        if (!isVerifyCodeValid(verifyNum)) {
            if (callback != null) {
                callback.onCheckVerifyError();
            }
            return;
        }

        // onPreVerify fires only after both format checks pass.
        if (callback != null) {
            callback.onPreVerify();
        }

        VerifyPhoneBody body = new VerifyPhoneBody();
        body.setPhone(phoneNum);
        body.setCode(verifyNum);
        body.setAct(option);

        ApiClient.getInstance().getApiService().verifyPhone(body).enqueue(new Callback<BaseResponse<VerifyPhoneBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<VerifyPhoneBean>> call, Throwable err) {

            }

            @Override
            public void onResponse(Call<BaseResponse<VerifyPhoneBean>> call, Response<BaseResponse<VerifyPhoneBean>> response) {

                // A null body returns with no callback, leaving onPreVerify without a matching
                // onVerifyFinish.
                if (response.body() == null) {
                    return;

                }

                int state = response.body().state;

                String token = "";
                // State 401001 stores the already-registered message in token in place of a token;
                // the check below turns it into a failed result that still carries that message.
                if (state == 401001) {
                    token = "手机号已注册";
                }

                // State 200 with data takes the server token; any other state leaves token empty.
                if (state == 200 && response.body().data != null) {
                    token = response.body().data.getToken();
                }

                if (callback != null) {
                    // pass is true only for a non-empty real token: state 200 with token abc gives
                    // true and abc, state 401001 gives false with the message, and other states
                    // give false with an empty string.
                    boolean pass = ValidationUtils.isStringNotEmpty(token) && !token.equals("手机号已注册");

                    callback.onVerifyFinish(pass, token);
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号
     * @param option      短信验证码类型
     */
    public void getVerifyCode(final String phoneNumber, String option) {

        LogUtil.debug("BindAndVerifyPhoneBusiness", "getVerify,phoneNumumber=" + phoneNumber + ",option=" + option);

        // Only the phone number is validated here, since no code exists yet; a bad number stops
        // before any request.
        if (!isPhoneNumValid(phoneNumber)) {
            if (callback != null) {
                callback.onCheckPhoneNumError();
            }
            return;
        }

        PhoneVerifyCodeBody body = new PhoneVerifyCodeBody();
        body.setPhone(phoneNumber);
        body.setAct(option);


        ApiClient.getInstance().getApiService().sendVerifyCode(body).enqueue(new Callback<BaseResponse<PhoneVerifyCodeBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<PhoneVerifyCodeBean>> call, Throwable err) {

                LogUtil.debug("BindAndVerifyPhoneBusiness", "getVerify,onFailure,error=" + err.getMessage()
                        + ",phoneNum=" + phoneNumber);
                // A network failure is reported as state 0, action 0 and an empty phone number.
                if (callback != null) {
                    callback.onGetverify(0, 0, "");
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<PhoneVerifyCodeBean>> call, Response<BaseResponse<PhoneVerifyCodeBean>> response) {

                // A null body returns without notifying the callback, unlike onFailure above.
                if (response.body() == null) {
                    return;

                }

                int state = response.body().state;

                // Action 0 and an empty phone are the values passed on for any state other than
                // 200, or when the data bean is missing.
                int action = 0;
                String phoneNum = "";
                if (state == 200) {

                    PhoneVerifyCodeBean bean = response.body().data;
                    if (bean != null) {
                        phoneNum = bean.getPhone_number();
                        action = bean.getAction();
                    }
                    // The server message is shown as a short toast only on state 200 with a
                    // non-empty message; the callback still fires afterwards with the state.
                    if (bean != null && ValidationUtils.isStringNotEmpty(bean.getMsg())) {

                        ToastUtils2.showShortToast(bean.getMsg());
                    }
                }

                if (callback != null) {
                    callback.onGetverify(state, action, phoneNum);
                }
            }
        });
    }
}

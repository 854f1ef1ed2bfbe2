/*
 * Drives the phone-number account flows: checking input shape, requesting SMS or voice
 * verification codes, exchanging a code for a token, logging in or registering, and binding a
 * phone to a third-party login. Callers set listeners first, then call an action, and each action
 * reports back only through its matching listener field; a null listener is skipped without error.
 * The verification calls use Retrofit's enqueue, while login, register and bind run blocking
 * ServerApi methods on AsyncTask's thread pool and deliver results in onPostExecute.
 */
package app.login.presenter;

import android.os.AsyncTask;

import cn.galvivo.bean.PhoneVerifyCodeBean;
import cn.galvivo.bean.PhoneVerifyCodeBody;
import cn.galvivo.bean.VerifyPhoneBean;
import cn.galvivo.bean.VerifyPhoneBody;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import presenter.BasePresenter2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneAccountManager extends BasePresenter2 {
    public static long lastTime;
    /**
     * Receives the outcome of verifyPhoneCode; public, so it can be assigned directly as well as
     * through setTokenListener.
     */
    public TokenListener tokenListener;
    public AccountListener accountListener;
    public PhoneVerifyListener phoneVerifyListener;
    public BindPhoneListener bindPhoneListener;

    //验证码
    public void verifyPhoneCode(String phoneNum, String verifyCode, final String act, boolean needRegister) {
        // A code failing the four-character check never reaches the server; only
        // onCheckVerifyCodeError fires.
        if (!isValidVerifyCode(verifyCode)) {
            if (tokenListener != null) {
                tokenListener.onCheckVerifyCodeError();
            }
            return;
        }
        VerifyPhoneBody body = new VerifyPhoneBody();
        body.setPhone(phoneNum);
        body.setCode(verifyCode);
        body.setAct(act);
        // The request is asynchronous, so the method returns before either callback runs.
        ApiClient.getInstance().getApiService().verifyPhone(body).enqueue(new Callback<BaseResponse<VerifyPhoneBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<VerifyPhoneBean>> apiCall, Throwable throwable) {
                if (tokenListener != null) {
                    // Network or conversion failure is reported as an empty token, so listeners
                    // must treat "" as failure.
                    tokenListener.onGetToken("");
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<VerifyPhoneBean>> apiCall, Response<BaseResponse<VerifyPhoneBean>> apiResposne) {
                // A response without a converted body, such as a non-2xx HTTP status, ends here
                // without notifying the listener.
                if (apiResposne.body() != null) {
                    int code = apiResposne.body().state;
                    String token = "";
                    // State 401001 sets a fixed message as the token value; because it is not 200,
                    // the else branch also toasts the server msg, and the listener receives that
                    // message string instead of an empty one.
                    if (code == 401001) {
                        token = "手机号已注册";
                    }
                    // Only state 200 with data yields a real token; 200 with null data falls to
                    // the toast and leaves the token empty.
                    if (code == 200 && apiResposne.body().data != null) {
                        token = apiResposne.body().data.getToken();
                    } else {
                        ToastUtils2.showToast(apiResposne.body().msg);
                    }
                    if (tokenListener != null) {
                        tokenListener.onGetToken(token);
                    }
                }
            }
        });
    }

    //发送验证码
    public void sendVerifyCode(final String phone, String act) {
        // A number failing the non-empty, exactly-11-characters check stops here with
        // onCheckPhoneNumError.
        if (!isValidPhoneNum(phone)) {
            if (phoneVerifyListener != null) {
                phoneVerifyListener.onCheckPhoneNumError();
            }
            return;
        }
        PhoneVerifyCodeBody body = new PhoneVerifyCodeBody();
        body.setPhone(phone);
        body.setAct(act);
        ApiClient.getInstance().getApiService().requestPhoneVerifyCode(body).enqueue(new Callback<BaseResponse<PhoneVerifyCodeBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<PhoneVerifyCodeBean>> apiCall, Throwable throwable) {
                if (phoneVerifyListener != null) {
                    // Failure is reported as code 0, action 0 and an empty number, distinguishable
                    // from any real server state.
                    phoneVerifyListener.onGetverify(0, 0, "");
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<PhoneVerifyCodeBean>> apiCall, Response<BaseResponse<PhoneVerifyCodeBean>> apiResponse) {
                // A null body returns without calling the listener at all.
                if (apiResponse.body() == null) {
                    return;
                }
                int code = apiResponse.body().state;
                String phoneNumber = "";
                int action = 0;
                // On non-200 states the listener still fires with that state, action 0 and an
                // empty number; only state 200 reads the bean.
                if (code == 200) {
                    PhoneVerifyCodeBean bean = apiResponse.body().data;
                    if (bean != null) {
                        phoneNumber = bean.getPhone_number();
                        action = bean.getAction();
                    }
                    if (bean != null && ValidationUtils.isStringNotEmpty(bean.getMsg())) {
                        ToastUtils2.showToast(bean.getMsg());
                    }
                }
                if (phoneVerifyListener != null) {
                    phoneVerifyListener.onGetverify(code, action, phoneNumber);
                }
            }
        });

    }

    /**
     * Sends the same request as sendVerifyCode plus a type field and reports through
     * onGetverifyVoice; the action argument passed on is always 0, since the bean's action is not
     * read here.
     */
    public void sendVerifyCodeByVoice(String phone, String act, String type) {
        if (!isValidPhoneNum(phone)) {
            if (phoneVerifyListener != null) {
                phoneVerifyListener.onCheckPhoneNumError();
            }
            return;
        }
        PhoneVerifyCodeBody body = new PhoneVerifyCodeBody();
        body.setPhone(phone);
        body.setAct(act);
        body.setType(type);
        ApiClient.getInstance().getApiService().requestPhoneVerifyCode(body).enqueue(new Callback<BaseResponse<PhoneVerifyCodeBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<PhoneVerifyCodeBean>> apiCall, Throwable throwable) {
                if (phoneVerifyListener != null) {
                    phoneVerifyListener.onGetverifyVoice(0, 0, "");
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<PhoneVerifyCodeBean>> apiCall, Response<BaseResponse<PhoneVerifyCodeBean>> apiResponse) {
                if (apiResponse.body() == null) {
                    return;
                }
                int code = apiResponse.body().state;
                String phoneNumber = "";
                if (code == 200) {
                    PhoneVerifyCodeBean bean = apiResponse.body().data;
                    if (bean != null) {
                        phoneNumber = bean.getPhone_number();
                    }
                    if (bean != null && ValidationUtils.isStringNotEmpty(bean.getMsg())) {
                        ToastUtils2.showToast(bean.getMsg());
                    }
                }
                if (phoneVerifyListener != null) {
                    phoneVerifyListener.onGetverifyVoice(code, 0, phoneNumber);
                }
            }
        });
    }

    /**
     * ServerApi.loginByPhoneCode runs on the thread pool and its User result goes unchanged to
     * accountListener.loginUser on the main thread.
     */
    public void loginByAccount(final String account, final String code) {
        new AsyncTask<String, Void, User>() {
            @Override
            public User doInBackground(String... params) {
                return ServerApi.loginByPhoneCode(account, code);
            }

            @Override
            public void onPostExecute(User result) {
                if (accountListener != null) {
                    accountListener.loginUser(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs ServerApi.loginByPhone with the account and password and delivers the User to
     * registerUser, so listeners tell this flow apart by callback rather than by server call.
     */
    public void registerAccount(final String account, final String password) {
        new AsyncTask<String, Void, User>() {
            @Override
            public User doInBackground(String... params) {
                return ServerApi.loginByPhone(account, password);
            }

            @Override
            public void onPostExecute(User result) {
                if (accountListener != null) {
                    accountListener.registerUser(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Every argument passes unchanged to ServerApi.bindAccount, and its Integer result goes to
     * bindPhoneFinish.
     */
    public void bindPhone(final String mobile, final String code, final String act, final String token, final String openId, final String unionId, final boolean is_qqlogin, final boolean needRegister) {
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                return ServerApi.bindAccount(mobile, code, act, token, openId, unionId, is_qqlogin, needRegister);
            }

            @Override
            public void onPostExecute(Integer result) {
                if (bindPhoneListener != null) {
                    bindPhoneListener.bindPhoneFinish(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Like loginByAccount but also sends platform, openId and token; both report through
     * loginUser, so a listener cannot tell them apart from the callback alone.
     */
    public void loginWithPhone(final String account, final String code, final String platform, final String openId, final String token) {
        new AsyncTask<String, Void, User>() {
            @Override
            public User doInBackground(String... params) {
                return ServerApi.loginByPhoneWithPlatform(account, code, platform, openId, token);
            }
            @Override
            public void onPostExecute(User result) {
                if (accountListener != null) {
                    accountListener.loginUser(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only length is checked: exactly 4 characters, so "abcd" passes and "12345" fails.
     */
    public boolean isValidVerifyCode(String verifyCode) {
        return ValidationUtils.isStringNotEmpty(verifyCode) && verifyCode.length() == 4;
    }

    /**
     * Only length is checked: "12345678901" passes, while a 14-character number with a "+86"
     * prefix fails.
     */
    public boolean isValidPhoneNum(String phoneNumStr) {
        return ValidationUtils.isStringNotEmpty(phoneNumStr) && phoneNumStr.length() == 11;
    }

    /**
     * Each setter replaces the previous listener; passing null silences that group of callbacks.
     */
    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setPhoneVerifyListener(PhoneVerifyListener phoneVerifyListener) {
        this.phoneVerifyListener = phoneVerifyListener;
    }


    /**
     * onGetToken receives a real token, an empty string on failure, or the fixed message for state
     * 401001.
     */
    public interface TokenListener {
        void onCheckVerifyCodeError();

        void onGetToken(String token);
    }

    public interface PhoneVerifyListener {
        void onCheckPhoneNumError();

        /**
         * code is the server state, or 0 on network failure; action and phoneNumber are filled
         * only for state 200.
         */
        void onGetverify(int code, int action, String phoneNumber);
        void onGetverifyVoice(int code, int action, String phoneNumber);
    }

    public interface AccountListener {
        void loginUser(User user);
        void registerUser(User user);
    }

    public interface BindPhoneListener{
        void bindPhoneFinish(int code);
    }
}

/*
 * Opens a quiz by ID: loginThenFetchQuiz checks the IM login, then fetchQuizInfo requests the quiz
 * info through Retrofit and opens QuizActivity for a running quiz, or an H5Activity on its rank
 * page once it has ended. Each step shows a loading dialog and dismisses it in every callback.
 * Failures surface as short toasts.
 */
package chat;

import android.content.Context;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.QuizInfo;
import cn.galvivo.modules.im.ui.activity.QuizActivity;
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizLauncher {
    public Context context;


    public QuizLauncher(Context context) {
        this.context = context;
    }

    /**
     * str and z go unchanged to whichever activity opens. A null body only closes the dialog with
     * no message; a non-empty error_msg is shown as a toast and stops there.
     */
    public final void fetchQuizInfo(String str, boolean z) {
        final CustomProgressDialog showProgressDialog = AppUtil.showProgressDialog(this.context, MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().getQuizInfo(str).enqueue(new Callback<QuizInfo>() {
            public void onFailure(Call<QuizInfo> call, Throwable th) {
                AppUtil.safeDismiss(showProgressDialog);
                ToastUtils2.showShortToast(QuizLauncher.this.context, MyApplication.getToString(R.string.client_exception));
            }

            public void onResponse(Call<QuizInfo> call, Response<QuizInfo> response) {
                AppUtil.safeDismiss(showProgressDialog);
                if (response.body() == null) {
                    return;
                }
                QuizInfo info = response.body();
                if (ValidationUtils.isStringNotEmpty(info.error_msg)) {
                    ToastUtils2.showShortToast(QuizLauncher.this.context, info.error_msg);
                } else if (!info.quiz_end) {
                    QuizActivity.showActivity(QuizLauncher.this.context, str, info, z);
                } else {
                    H5Activity.showActivity(QuizLauncher.this.context, info.quiz_rank_url, true, z);
                }
            }
        });
    }

    public void loginThenFetchQuiz(String str, boolean z) {
        // loginFail declares its own z and str, which shadow these arguments inside it;
        // loginSuccess uses the copies.
        final boolean z2 = z;
        final String str2 = str;
        final CustomProgressDialog showProgressDialog = AppUtil.showProgressDialog(this.context, MyApplication.getToString(R.string.loading));
        new ImLoginHelper(this.context, new LiveLoginCallback() {
            public void loginFail(boolean z, String str) {
                AppUtil.safeDismiss(showProgressDialog);
                // Toasts only when this flag is set, falling back to the client-exception text
                // when the message is empty; otherwise the failure is silent.
                if (z) {
                    if (!ValidationUtils.isStringNotEmpty(str)) {
                        str = MyApplication.getToString(R.string.client_exception);
                    }
                    ToastUtils2.showShortToast(QuizLauncher.this.context, str);
                }
            }

            public void loginSuccess() {
                AppUtil.safeDismiss(showProgressDialog);
                // The login dialog closes before fetchQuizInfo opens its own.
                QuizLauncher.this.fetchQuizInfo(str2, z2);
            }
        }).checkLogin();
    }
}

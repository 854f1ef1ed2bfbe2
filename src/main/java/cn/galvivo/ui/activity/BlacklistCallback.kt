/*
 * Handles the reply to a blacklist toggle sent from the user detail screen. Every reply closes the
 * progress dialog first. A successful one then stores the new blacklist flag on the activity's
 * loaded data and shows a confirmation toast.
 */
package cn.galvivo.ui.activity

import cn.galvivo.application.MyApplication
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlacklistCallback(
    private val dialog: CustomProgressDialog,
    private val activity: UserDetailActivity,
    private val blacklisted: Boolean
) :
    Callback<BaseResponse<EmptyResponse?>> {

    override fun onFailure(call: Call<BaseResponse<EmptyResponse?>>, t: Throwable) {
        // On failure the progress dialog closes and a toast is shown; in_black_list is
        // unchanged.
        AppUtil.safeDismiss(dialog)
        ToastUtils2.showShortToast(activity, "操作失败")
    }

    override fun onResponse(
        call: Call<BaseResponse<EmptyResponse?>>,
        response: Response<BaseResponse<EmptyResponse?>>?
    ) {
        AppUtil.safeDismiss(dialog)
        // A reply whose body state is not 200 shows the failure toast and changes nothing. This
        // includes a null response or a null body.
        if (response?.body()?.state != 200) ToastUtils2.showShortToast(activity, "操作失败")
        response?.let {
            it.body()?.let { resp ->
                if (resp.state == 200) {
                    // If the activity has no data loaded, the flag update and the success toast
                    // are both skipped.
                    activity.getMData()?.let {
                        // The stored value comes from the requested action, 1 to blacklist and 0
                        // to remove, not from the reply.
                        it.in_black_list = if (blacklisted) 1 else 0
                        ToastUtils2.showShortToast(activity, "已" + MyApplication.getToString(if (blacklisted) 2131886155 else 2131886670))
                    }
                }
            }
        }
    }
}

/*
 * Handles the Retrofit result of a request to leave a group for GeneralGroupDetailActivity. A
 * success needs a body with non-null data and state 200. In that case it posts an ExitGroupEvent
 * and a RefreshUserDetailEvent on the default EventBus, shows a toast and closes the activity with
 * RESULT_OK. Any other outcome, including a network failure, only shows a toast, using the
 * server's error_msg when it is non-empty.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import cn.galvivo.bean.eventbus.RefreshUserDetailEvent
import cn.galvivo.modules.im.model.bean.ExitGroupEvent
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExitGroupCallback(private val activity: GeneralGroupDetailActivity) : Callback<BaseResponse<EmptyResponse>> {

    override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
        ToastUtils2.showShortToast(activity, "退出群组失败")
    }

    override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
        // Data must be non-null even on success, so a 200 response with null data falls through to
        // the generic failure toast.
        if (response.body() != null && response.body()!!.data != null) {
            if (response.body()!!.state == 200) {
                val exitGroupEvent = ExitGroupEvent("")
                // A null group id is posted as an empty string instead of the event being skipped.
                exitGroupEvent.groupId = activity.groupId ?: ""
                EventBus.getDefault().post(exitGroupEvent)
                EventBus.getDefault().post(RefreshUserDetailEvent(""))
                ToastUtils2.showShortToast(activity, "退出群组成功")
                // The result is set before finish so the calling screen receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                val bean = response.body()!!.data!!
                // Without an error_msg from the server, the same generic message as a network
                // failure is shown.
                if (ValidationUtils.isStringNotEmpty(bean.error_msg)) {
                    ToastUtils2.showShortToast(activity, bean.error_msg)
                } else {
                    ToastUtils2.showShortToast(activity, "退出群组失败")
                }
            }
        } else {
            ToastUtils2.showShortToast(activity, "退出群组失败")
        }
    }
}

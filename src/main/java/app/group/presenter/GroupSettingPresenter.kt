/*
 * Reads and writes a group's settings through Retrofit Calls queued on the API service, and passes
 * results to a view that may be null. The two join-audit setters report whatever message the body
 * carries, together with its state, and leave the success decision to the view. The auto-kick
 * setter and both loaders branch on state 200 themselves. Failures of the call are only logged, or
 * ignored in loadBasicConfig, so the view hears nothing when a request cannot complete.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.AutoClearMemberBean
import cn.galvivo.modules.group.model.bean.GroupApplyStatusBean
import cn.galvivo.modules.group.model.bean.GroupBasicSettingBean
import cn.galvivo.modules.group.model.bean.GroupMemberExitSettingBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import contract.BasicSettingPresenter
import contract.BasicSettingView
import app.base.mvp.ViewDelegate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupSettingPresenter(view: BasicSettingView) : ViewDelegate<BasicSettingView>(view), BasicSettingPresenter {


    /**
     * If data has msg "ok", the view shows "ok". If msg is null and error_msg is "denied", it
     * shows "denied". If both are null, or data is null, the view gets no call.
     */
    override fun setApplyStatus(groupId: String, data: GroupApplyStatusBean) {
        val call = ApiClient.getInstance().apiService.setJoinCensorConfig(groupId, data)
        call.enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                LogUtil.error("GroupSettingPresenter", t.message)
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                if (response.body() != null) {
                    if (response.body()?.data != null) {
                        if (response.body()?.data?.msg != null) {
                            view?.showGroupApplyStatusSetView(response.body()!!.data.msg, response.body()?.state!!)
                        } else {
                            if (response.body()?.data?.error_msg != null) {
                                view?.showGroupApplyStatusSetView(response.body()!!.data.error_msg, response.body()?.state!!)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Uses the same message selection as setApplyStatus, but for the invite-audit config. Both
     * report to showGroupApplyStatusSetView, so the view gets no sign of which setting a reply
     * belongs to.
     */
    override fun setApplySetting(groupId: String, data: GroupApplyStatusBean) {
        val call = ApiClient.getInstance().apiService.setInviteJoinAuditConfig(groupId, data)
        call.enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                LogUtil.error("GroupSettingPresenter", t.message)
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                if (response.body() != null) {
                    if (response.body()?.data != null) {
                        if (response.body()?.data?.msg != null) {
                            view?.showGroupApplyStatusSetView(response.body()!!.data.msg, response.body()?.state!!)
                        } else {
                            if (response.body()?.data?.error_msg != null) {
                                view?.showGroupApplyStatusSetView(response.body()!!.data.error_msg, response.body()?.state!!)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * des is not sent to the server; it is only echoed back to the success view together with
     * data.day.
     */
    override fun setAutoClearSetting(data: AutoClearMemberBean, groupId: String, des: String) {
        val call = ApiClient.getInstance().apiService.setAutoKickConfig(groupId, data)
        call.enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                LogUtil.error("GroupSettingPresenter", t.message)
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                if (response.body() != null) {
                    if (response.body()?.state == 200) {
                        if (response.body()?.data != null) {
                            // A 200 body without data.msg also shows nothing, so that success is
                            // not reported.
                            if (response.body()?.data?.msg != null) {
                                view?.showMemberClearSettingSuccessView(response.body()!!.data.msg, des, data.day)
                            }
                        }
                    } else {
                        // On a non-200 state the text comes from data.error_msg, not the top-level
                        // msg. A non-200 body with null data or a null error_msg shows nothing.
                        if (response.body()?.data != null) {
                            if (response.body()?.data?.error_msg != null) {
                                view?.showMemberClearSettingFailView(response.body()!!.data.error_msg)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Unlike the setters, failure text here is the body's top-level msg. A 200 body with null data
     * makes no view call.
     */
    override fun loadBasicConfig(groupId: String) {
        val call = ApiClient.getInstance().apiService.getGroupConfig(groupId)
        call.enqueue(object : Callback<BaseResponse<GroupBasicSettingBean>> {
            // A network failure is neither logged nor shown.
            override fun onFailure(call: Call<BaseResponse<GroupBasicSettingBean>>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse<GroupBasicSettingBean>>, response: Response<BaseResponse<GroupBasicSettingBean>>) {
                if (response.body() != null) {
                    if (response.body()?.state == 200) {
                        if (response.body()?.data != null) {
                            view?.showBasicView(response.body()!!.data)
                        }
                    } else {
                        if (response.body()?.msg != null) {
                            view?.showBasicFailView(response.body()!!.msg)
                        }
                    }
                }
            }
        })
    }

    /**
     * Reads the auto-kick config. Success needs state 200, non-null data and a config that is
     * neither null nor empty; otherwise nothing reaches the view.
     */
    override fun loadMemberExitConfig(groupId: String) {
        val call = ApiClient.getInstance().apiService.getAutoKickConfig(groupId)
        call.enqueue(object : Callback<BaseResponse<GroupMemberExitSettingBean>> {
            override fun onFailure(call: Call<BaseResponse<GroupMemberExitSettingBean>>, t: Throwable) {
                LogUtil.error("GroupSettingPresenter", t.message)
            }

            override fun onResponse(call: Call<BaseResponse<GroupMemberExitSettingBean>>, response: Response<BaseResponse<GroupMemberExitSettingBean>>) {
                if (response.body() != null) {
                    if (response.body()?.state == 200) {
                        if (response.body()?.data != null) {
                            if(!response.body()?.data!!.config.isNullOrEmpty()){
                                // The isNullOrEmpty check above is what keeps config!! from being
                                // null here; button_content is passed as it is.
                                view?.showSuccessView(response.body()?.data!!.config!!,response.body()?.data!!.button_content)
                            }
                        }
                    } else {
                        if (response.body()?.msg != null) {
                            // A non-200 message is shown as a toast directly instead of through
                            // the view, so this reply bypasses the view even when the view is
                            // null.
                            ToastUtil.showShortToast(response.body()?.msg)
                        }
                    }
                }
            }
        })
    }
}

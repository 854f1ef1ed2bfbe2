/*
 * Requests one group's detail from the model and routes the result to the view. A body with state
 * 200 and non-null data goes to showSuccessView, and any other body or a stream error goes to
 * showErrorView. Because view is a settable nullable property, every callback uses a safe call, so
 * results that arrive after the view is cleared are dropped.
 */
package app.group.presenter

import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import contract.GroupDetailModel
import contract.GroupDetailView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import model.GroupDetailModelImpl

class GroupDetailPresenter2(var view: GroupDetailView? = null, private var mModel: GroupDetailModel = GroupDetailModelImpl()) {

    val logTag = "GroupDetailPresenter---"

    fun getData(groupId:String):Disposable {
        return mModel.getData(groupId).subscribe(object : Consumer<BaseResponse<GroupDetailBean>> {
            override fun accept(t: BaseResponse<GroupDetailBean>) {
                LogUtil.debug(logTag, "getData onNext data = $t")
                if (t.state == 200 && t.data != null) {
                    LogUtil.debug(logTag, "t.state == 200 && t.data != null)mView$view")
                    view?.showSuccessView(t.data)
                } else {
                    // A null msg becomes an empty string, so the view always gets non-null text.
                    val errorMsg = t.msg ?: ""
                    view?.showErrorView(errorMsg)
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                LogUtil.logException(e)
                LogUtil.debug(logTag, "getData onError data = $e")
                view?.showErrorView("数据获取失败")
            }

        })

    }
}

/*
 * Runs the feed actions (delete, follow, load, like, unlike) through the repository and subscribes
 * to the returned streams. Successful responses go to the optional view or to a listener the
 * caller supplies, and stream errors go to one logging function per action in the companion. Each
 * method returns its Disposable, so the caller owns cancelling the request. The presenter keeps no
 * state besides `view` and `model`, and `model` is a `MaterialRepositoryImpl` unless the
 * constructor gets another. With no view, results that go to the view are dropped, but listener
 * callbacks still run.
 */
package app.group.presenter

import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.LogUtil
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import material.album.ActionListener
import material.album.TaskCallback
import material.DynamicView
import material.MaterialRepository
import material.data.MaterialRepositoryImpl

class FeedPresenter(
    val view: DynamicView? = null,
    private var model: MaterialRepository =
        MaterialRepositoryImpl()
) {
    fun deleteFeed(
        bean: DeleteFeedBean,
        listener: TaskCallback
    ): Disposable {
        // The listener goes to the model and then back to the view on any emitted response,
        // whatever its state, so a non-200 delete still reaches `onTaskRequest`.
        return model.deleteFeed(bean, listener).subscribe(object :
            Consumer<BaseResponse<EmptyResponse>> {
            override fun accept(t: BaseResponse<EmptyResponse>?) {
                view?.onTaskRequest(listener)
            }
        }, FeedPresenter.Companion::logDeleteError)
    }

    /**
     * 关注用户
     *
     * @param userId 用户ID
     */
    fun followUser(
        type: Int,
        userId: String,
        place: String,
        objId: String
    ): Disposable {
        // the request always reports the fixed place "group_material"
        return model.followUser(type, userId, "group_material", objId)
            .subscribe(object : Consumer<BaseResponse<MaterialAttentionBean>> {
                override fun accept(t: BaseResponse<MaterialAttentionBean>?) {
                    // Only state 200 counts as success. Any other state shows the server's `msg`
                    // if it has one. A null response, or one with no `msg`, gives no view call.
                    if (t != null && t.state == 200) {
                        view?.onFollowSuccess(t.data)
                    } else if (t?.msg != null) {
                        view?.onMessage(t.msg)
                    }
                }
            }, FeedPresenter.Companion::logFollowError)
    }

    fun getDynamicData(groupId: String?, start: Int, length: Int, isRefresh: Boolean): Disposable {
        return model.getGroupDynamicSpace(groupId, start, length,isRefresh)
            .subscribe(object : Consumer<BaseResponse<GroupDynamicSpaceBean>> {
                override fun accept(t: BaseResponse<GroupDynamicSpaceBean>?) {
                    // A null response, a non-200 state and null data all end in `onLoadEmpty`.
                    // `isRefresh` is passed through unchanged so the view can tell a fresh first
                    // page from an appended one.
                    if (t != null && t.state == 200 && t.data != null) {
                        view?.onDataLoaded(t.data, isRefresh)
                    } else {
                        view?.onLoadEmpty()
                    }
                }
            }, FeedPresenter.Companion::logDynamicError)
    }



    fun likeFeed(feedId: Int, listener: ActionListener): Disposable {
        return model.reportFeed(feedId, listener).subscribe(object : Consumer<BaseResponse<EmptyResponse>> {
            override fun accept(t: BaseResponse<EmptyResponse>?) {
                // Only state 200 calls the listener. Other states are ignored, and errors are only
                // logged.
                if (t != null && t.state == 200) {//点赞成功
                    listener.onFinish()
                }
            }
        }, FeedPresenter.Companion::logLikeError)
    }

    fun unlikeFeed(feedId: Int, listener: ActionListener): Disposable {
        return model.removeFeed(feedId, listener).subscribe(object : Consumer<BaseResponse<EmptyResponse>> {
            override fun accept(t: BaseResponse<EmptyResponse>?) {
                // On state 200 this calls `onStart` on the listener. Other states and errors give
                // no listener call.
                if (t != null && t.state == 200) {
                    listener.onStart()
                }
            }
        }, FeedPresenter.Companion::logUnlikeError)
    }

    /**
     * Each handler is passed by method reference as the error consumer of one request, and each
     * only logs the throwable.
     */
    companion object {
        private fun logDeleteError(e: Throwable?) {
            LogUtil.e(e)
        }

        private fun logFollowError(e: Throwable?) {
            LogUtil.e(e)
        }

        private fun logDynamicError(e: Throwable?) {
            LogUtil.e(e)
        }

        private fun logLikeError(e: Throwable?) {
            LogUtil.e(e)
        }

        private fun logUnlikeError(e: Throwable?) {
            LogUtil.e(e)
        }
    }
}

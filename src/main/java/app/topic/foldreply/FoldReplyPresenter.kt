/*
 * Loads and edits the folded replies for one content item and shows them in a FoldReplyActivity.
 * onCreate reads the content id, registers with EventBus and fetches the first page. A ReplyEvent
 * reloads that page. Delete, like and post requests go through CommentApi and hand their
 * Disposable to addDisposable. On state 200, delete and post patch the adapter in place, and all
 * three post a RefreshEvent. Fetched pages pass through FoldRepliesMapper, which turns a bad
 * response into an error, so onNext only ever sees usable replies.
 */
package app.topic.foldreply

import android.os.Bundle
import android.text.TextUtils
import api.ApiClient
import app.base.mvp.RxPresenter
import app.comment.CommentApi
import cn.galvivo.modules.main.model.bean.CommentResponse
import cn.galvivo.modules.topic.activity.FoldReplyActivity
import cn.galvivo.modules.topic.bean.FoldReplyRes
import cn.galvivo.modules.topic.bean.FolderReplies
import cn.galvivo.modules.topic.bean.ReplyComment
import cn.galvivo.modules.topic.bean.ReplyUser
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import events.RefreshEvent
import events.ReplyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import org.greenrobot.eventbus.ThreadMode

class FoldReplyPresenter : RxPresenter<FoldReplyActivity>() {

    val TAG = FoldReplyPresenter::class.java.simpleName

    /**
     * Set only in onCreate. It stays null when there is no view or no extra, and onReplyEvent
     * dereferences it with !!.
     */
    var contentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty or missing extra finishes the activity, but the value read from the intent is
        // still stored as it was.
        contentId = view?.let { activity ->
            activity.intent?.getStringExtra("content_id").also { id ->
                if (TextUtils.isEmpty(id)) activity.finish()
            }
        }

        // 注册EventBus
        EventBus.getDefault().register(this)

        // The first load starts at offset 0 and is not a pull-to-refresh, so no refresh indicator
        // is stopped.
        contentId?.let { loadReplies(it, false, 0L) }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When parent is null the reply is a top-level row and position must be non-null. Otherwise
     * the reply is removed from parent's sub-list and parentPosition must be non-null. Either way,
     * the !! throws on a null index.
     */
    fun deleteReply(parentPosition: Int?, parent: ReplyComment?, reply: ReplyComment?, position: Int?) {
        // The dialog is dismissed in onNext or onError, not in onComplete.
        val progressDialog = AppUtil.showProgressDialog(view, "正在提交...")

        CommentApi.deleteComment("${reply?.union_id}")
                .subscribe(object : Observer<BaseResponse<EmptyResponse>> {

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BaseResponse<EmptyResponse>) {
                        AppUtil.safeDismiss(progressDialog)

                        if (ValidationUtils.isStringNotEmpty(t.msg)) {
                            ToastUtils2.showShortToast(view, "" + t.msg)
                        }

                        // A toast for error_msg is shown in addition to the msg toast, so both can
                        // appear.
                        t.data?.let { result ->
                            if (result.error_msg != null) {
                                ToastUtils2.showShortToast(view, "" + t.data?.error_msg)
                            }
                        }

                        // The list is changed only when state is 200, even if the error toasts
                        // above were shown.
                        if (t.state == 200) {
                            if (parent == null) { // 一级评论
                                view?.mAdapter?.remove(position!!)
                            } else { // 二级评论
                                // The sub-list is copied, has the reply removed by equality, and
                                // is assigned back before the parent row is rebound.
                                val subReplyList = parent.replies!!.toMutableList()
                                subReplyList.remove(reply)
                                parent.replies = subReplyList
                                view?.mAdapter?.setData(parentPosition!!, parent)
                            }

                            EventBus.getDefault().post(RefreshEvent())
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppUtil.safeDismiss(progressDialog)
                    }
                })
    }

    /**
     * 收到回复事件后，重新加载评论列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReplyEvent(event: ReplyEvent) {
        // Reloads from offset 0, replacing nothing but the first page. This throws if contentId
        // was never set.
        loadReplies(contentId!!, false, 0L)
    }

    fun loadReplies(commentId: String, isPullToRefresh: Boolean, offset: Long) {
        // Requests a page of 20 replies of type "content", starting at offset.
        ApiClient.getInstance().orCreateApiService.getFoldReplies("content", commentId, offset, 20)
                .compose(RxSchedulers.ioToMainTransformer())
                .map(FoldRepliesMapper())
                .subscribe(object : Observer<FolderReplies> {
                    override fun onNext(t: FolderReplies) {
                        LogUtil.debug("FoldReplyPresenter,getReplyList,onNext = $t")
                        // A null or empty page finishes the activity, whatever the offset.
                        t.replies.also { replies ->
                            if (replies.isNullOrEmpty()) view?.finish() else view?.showList(isPullToRefresh, replies)
                        }

                        // The refresh indicator is stopped only for pull-to-refresh calls, both
                        // here and in onError.
                        if (isPullToRefresh)
                            view?.verticalPullToRefreshView?.stopRefreshing()

                        // A non-empty desc_url opens the H5 page after the list has been handed to
                        // the view.
                        if (!TextUtils.isEmpty(t.desc_url)) {
                            view?.toH5Page(t.desc_url!!)
                        }
                    }

                    override fun onComplete() {
                        LogUtil.debug("FoldReplyPresenter,getReplyList,onComplete")
                    }

                    // Errors are only logged, including the "net error" that FoldRepliesMapper
                    // throws.
                    override fun onError(e: Throwable) {
                        LogUtil.debug("FoldReplyPresenter,getReplyList,onError，error = ${e.message}")
                        if (isPullToRefresh)
                            view?.verticalPullToRefreshView?.stopRefreshing()
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.debug("FoldReplyPresenter,getReplyList,onSubscribe")
                        addDisposable(d)
                    }
                })
    }

    /**
     * Both ids are turned into text before comparing, so an Int id of 42 matches a current-user id
     * of 42 of any type. A comment or user that is null is never counted as the user's own.
     */
    fun isOwnComment(comment: ReplyComment?): Boolean =
            comment != null && comment.user != null &&
                    comment.user!!.id.let { id ->
                        "" + id == "" + ServerHandler.getCurrentUserId()
                    }

    fun toggleLike(item: ReplyComment) {
        // Only 1 counts as liked, so any other value, such as 0 or 2, requests a like.
        val newLiked = if (item.liked == 1) 0 else 1
        CommentApi.likeComment(item.union_id!!, newLiked == 1)
                .subscribe(object : Observer<BaseResponse<EmptyResponse>> {

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // The item itself is not changed here. On state 200 a RefreshEvent is posted,
                    // and errors are ignored.
                    override fun onNext(response: BaseResponse<EmptyResponse>) {
                        LogUtil.debug("FoldReplyPresenter,like,onResponse，response = $response")

                        if (response.state == 200) {
                            // 发送刷新事件
                            EventBus.getDefault().post(RefreshEvent())
                        }
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    // 回复评论
    fun postReply(position: Int, reply: ReplyComment?
                  , commentId: String, text: String, userId: String
                  , at: String?) {

        // The dialog is dismissed in onNext or onError, as in deleteReply.
        val progressDialog = AppUtil.showProgressDialog(view, "正在提交...")

        CommentApi.postComment(commentId, text, userId, at)
                .subscribe(object : Observer<BaseResponse<CommentResponse>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BaseResponse<CommentResponse>) {
                        AppUtil.safeDismiss(progressDialog)

                        if (ValidationUtils.isStringNotEmpty(t.msg)) {
                            ToastUtils2.showShortToast(view, "" + t.msg)
                        }

                        t.data?.let { result ->
                            val data = result as EmptyResponse
                            if (data.error_msg != null) {
                                ToastUtils2.showShortToast(view, "" + (t.data as EmptyResponse?)?.error_msg)
                            }
                        }

                        // Builds a ReplyComment from the current user plus the id, union_id and
                        // created_at returned by the server, so it can be shown without a reload.
                        // This requires a logged-in user, and it converts id and vip with toInt.
                        if (t.state == 200 && t.data != null) {
                            val model = ReplyComment().apply {
                                user = ReplyUser().apply {
                                    icon = ServerHandler.getCurrentUser()!!.iconUrl
                                    gender = ServerHandler.getCurrentUser()!!.gender
                                    id = ServerHandler.getCurrentUser()!!.id.toInt()
                                    name = ServerHandler.getCurrentUser()!!.name
                                    vip = ServerHandler.getCurrentUser()!!.vip.toInt()
                                }
                                id = t.data!!.id
                                union_id = t.data!!.union_id
                                created_at = t.data!!.created_at
                                this.content = text
                            }

                            // A null reply means a top-level comment, and the new model is set at
                            // position. Otherwise the model is put first in reply's sub-list and
                            // that parent row is rebound.
                            if (reply == null) { // 一级评论
                                view?.mAdapter?.setData(position, model)
                            } else { // 二级评论
                                val replyList = reply.replies!!.toMutableList()
                                replyList.add(0, model)
                                reply.replies = replyList
                                view?.mAdapter?.setData(position, reply)
                            }

                            ToastUtils2.showShortToast(view, "回复成功")

                            EventBus.getDefault().post(RefreshEvent())
                        }
                        // The input is hidden after every response, whether or not it succeeded,
                        // and also in onError.
                        view?.hideInput()
                    }

                    override fun onError(e: Throwable) {
                        AppUtil.safeDismiss(progressDialog)
                        LogUtil.error(e)
                        ToastUtils2.showShortToast(view, "提交失败")
                        view?.hideInput()
                    }
                })
    }

    /**
     * Passes on folder_replies only when state is 200 and data and folder_replies are both
     * non-null. Any other case throws, and map delivers that to the observer's onError. For
     * example, state 200 with null data throws "net error".
     */
    class FoldRepliesMapper : Function<BaseResponse<FoldReplyRes>, FolderReplies> {
        override fun apply(t: BaseResponse<FoldReplyRes>): FolderReplies {
            LogUtil.debug("FoldReplyPresenter,getReplyList,map ，t = $t")
            t.run {
                if (state == 200
                        && data?.let { it.folder_replies != null } == true) {
                    return data?.folder_replies!!
                }
                throw RuntimeException("net error")
            }
        }
    }
}

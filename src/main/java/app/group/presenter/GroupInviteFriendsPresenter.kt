/*
 * Loads candidate friends for inviting to a group, searches them and sends invitations, each
 * through the group service with IO-to-main scheduling. loadFriends picks one of three paged
 * loaders by type. All requests report through the same view: a body with state 200 and non-null
 * data goes to showSuccessView, anything else goes to showFailureView with the server's msg, and a
 * stream error goes to showFailureView with a fixed text. No subscription is kept, so nothing here
 * cancels a request in flight.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import contract.GroupInviteFriendPresenter
import contract.GroupInviteFriendView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GroupInviteFriendsPresenter(private val view: GroupInviteFriendView) : GroupInviteFriendPresenter {

    private val logTag = "GroupClassInviteFriendsPresenter---"

    companion object {
        /**
         * Rows requested per page; every paged loader sends it as a string next to the page
         * number, so page 3 sends "3" and "20".
         */
        const val PAGE_SIZE = 20
    }

    /**
     * Only types 0, 1 and 2 are handled; any other value makes no request and leaves the view
     * untouched.
     */
    override fun loadFriends(groupId: String, type: Int, page: Int) {
        when (type) {
            0 -> {//全部好友
                loadFriendsPage(groupId, page)
            }
            1 -> {//搜索好友
                loadSearchedFriendsPage(groupId,page)
            }
            2 -> {//群成员好友
                loadFriendsByUser(groupId,page)
            }
        }
    }

    override fun inviteFriend(groupId:String,friendId:String ) {
        // The current user id goes through toInt() and then back to a string, so the server
        // receives its Int form rather than the raw value.
        ApiClient.getInstance().groupService.inviteFriendToGroup(ServerHandler.getCurrentUserId().toInt().toString(),groupId,friendId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<List<GroupInviteFriendBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        // Any error from the stream collapses into one fixed message; the
                        // Throwable is neither logged nor passed on.
                        view.showFailureView("请求失败")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: BaseResponse<List<GroupInviteFriendBean>>) {
                        LogUtil.debug(logTag, "initData, t.msg = ${t.msg}, t.data = ${t.data}")
                        if (t.state == 200 && t.data != null) {
                            view.showSuccessView(t.data)
                        } else {
                            // A non-200 state and null data both land here, and the server's msg
                            // is passed through unchanged.
                            view.showFailureView(t.msg)
                        }
                    }
                })
    }


    /** The user's friends whose names hold the keyword (the third tab's search box). */
    override fun searchFriends(groupId: String, keyword: String) {
        ApiClient.getInstance().groupService.searchFriends(groupId, keyword)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<List<GroupInviteFriendBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        view.showFailureView("请求失败")
                    }

                    override fun onComplete() {
                    }

                    // This uses the same success rule as the paged loaders, but without the debug
                    // log.
                    override fun onNext(t: BaseResponse<List<GroupInviteFriendBean>>) {
                        if (t.state == 200 && t.data != null) {
                            view.showSuccessView(t.data)
                        } else {
                            view.showFailureView(t.msg)
                        }
                    }
                })
    }

    /**
     * Requests one page of friends for the group. The page is sent as given, so whether numbering
     * starts at 0 or 1 is settled between the caller and the server.
     */
    fun loadFriendsPage(groupId: String, page: Int) {
        ApiClient.getInstance().groupService.getFriendsPage(groupId, page.toString(), PAGE_SIZE.toString())
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<List<GroupInviteFriendBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        view.showFailureView("请求失败")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: BaseResponse<List<GroupInviteFriendBean>>) {
                        LogUtil.debug(logTag, "initData, t.msg = ${t.msg}, t.data = ${t.data}")
                        if (t.state == 200 && t.data != null) {
                            view.showSuccessView(t.data)
                        } else {
                            view.showFailureView(t.msg)
                        }
                    }
                })
    }

    /**
     * Takes no keyword: only the group, page and page size are sent, unlike searchFriends, which
     * sends the keyword and no paging.
     */
    fun loadSearchedFriendsPage(groupId: String, page: Int) {
        ApiClient.getInstance().groupService.searchFriendsPage(groupId, page.toString(), PAGE_SIZE.toString())
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<List<GroupInviteFriendBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        view.showFailureView("请求失败")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: BaseResponse<List<GroupInviteFriendBean>>) {
                        LogUtil.debug(logTag, "initData, t.msg = ${t.msg}, t.data = ${t.data}")
                        if (t.state == 200 && t.data != null) {
                            view.showSuccessView(t.data)
                        } else {
                            view.showFailureView(t.msg)
                        }
                    }
                })
    }

    fun loadFriendsByUser(groupId: String, page: Int) {
        // Also sends the current user id in its toInt() form, as inviteFriend does.
        ApiClient.getInstance().groupService.getFriendsPageByUser(ServerHandler.getCurrentUserId().toInt().toString(),groupId, page.toString(), PAGE_SIZE.toString())
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<List<GroupInviteFriendBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        view.showFailureView("请求失败")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: BaseResponse<List<GroupInviteFriendBean>>) {
                        // Each page's list goes to the same showSuccessView as invites and
                        // searches, so the call alone does not tell the view which request
                        // produced it.
                        LogUtil.debug(logTag, "initData, t.msg = ${t.msg}, t.data = ${t.data}")
                        if (t.state == 200 && t.data != null) {
                            view.showSuccessView(t.data)
                        } else {
                            view.showFailureView(t.msg)
                        }
                    }
                })
    }

}

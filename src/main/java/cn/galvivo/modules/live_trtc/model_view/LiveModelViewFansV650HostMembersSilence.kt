/*
 * Shows a bottom-anchored dialog that lists silent fan members in pages of 20, fetched through
 * getFansAnchorMembers with the "silence" type. showDialog inflates the layout and stores it in
 * contentView. It then runs initDialogViews to look up child views and setDialogViews to wire
 * listeners and the adapter, in that order, and finally requests the first page. The adapter asks
 * for further pages through its onLoadMore callback, passing the current list size as the offset.
 * The shared loading flag keeps those requests from overlapping. Member clicks, chat clicks and
 * confirm are reported back through the callbacks held in dialogParam.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberList
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberListBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.util.ToastUtils2

import api.ApiClient

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 沉默成员弹窗，内部不带权限逻辑
 */
class LiveModelViewFansV650HostMembersSilence(
        val dialogParam: LiveV650FansHostActionParams
): BaseViewModel(){

    /**
     * Log prefix for every log call in the outer class; the nested adapter keeps its own.
     */
    val tag = javaClass.simpleName

    /**
     * Assigned in showDialog; it is set back to null only by dismissDialog, and only when the
     * dialog is showing at that moment.
     */
    private var dialog: Dialog? = null
    /**
     * Must be assigned before initDialogViews runs, because that method returns early without
     * binding anything when this is null.
     */
    private var contentView: View? = null

    private var cancelButton: View? = null
    private var explainText: TextView? = null

    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var memberCountView: TextView? = null
    private var confirmButton: View? = null
    private var adapter: MemberListAdapter? = null
    /**
     * Set true at the start of each request and cleared in both onNext and onError; it only blocks
     * load-more requests (start > 0), never the first page.
     */
    private var loading = false

    /**
     * Only looks views up; setDialogViews relies on these fields being filled first.
     */
    private fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")

        val contentView = contentView ?: return

        cancelButton = contentView.findViewById(R.id.btn_close)
        explainText = contentView.findViewById(R.id.tv_explain)
        emptyView = contentView.findViewById(R.id.empty_view)
        recyclerView = contentView.findViewById(R.id.rv_list)
        memberCountView = contentView.findViewById(R.id.tv_title)
        confirmButton = contentView.findViewById(R.id.ll_confirm)

    }

    private fun setDialogViews() {
        LogUtil.log(tag, "setDialogViews")

        confirmButton?.setOnClickListener {
            onConfirmClick(it)
        }

        // Builds the explain label as text followed by an icon scaled to 16dp; the icon is
        // appended only when scaling yields a non-recycled bitmap, otherwise the label is text
        // only.
        SpanUtils().apply {
            append("")
            append("说明")
            append(" ")
            val body = ImageUtils.getBitmap(R.drawable.live_ic_icon_2note)
            val img = ImageUtils.scale(body, DensityUtils.dp2px(16.0f), DensityUtils.dp2px(16.0f), true)
            if(img != null && !img.isRecycled) {
                appendImage(img, 2)
            }
        }.apply {
            // Runs on the same SpanUtils builder, so create() returns the spans appended above.
            explainText?.text = create()
            explainText?.setOnClickListener {
                onExplainClick(it)
            }
        }
        cancelButton?.setOnClickListener {
            onCloseClick(it)
        }

        // Starts in the empty state; the first-page response switches to the list only when it
        // contains members.
        emptyView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE

        recyclerView?.layoutManager = LinearLayoutManager(
                dialogParam.activity,
                LinearLayoutManager.VERTICAL,
                false
        )

        // Routes load-more to getMemberList with the offset; an item click reports the user id as
        // a string, "0" when user_info or id is null; toChat forwards the member and then
        // dismisses.
        adapter = MemberListAdapter(MemberListAdapterParam().apply {
            activity = dialogParam.activity

            onLoadMore = {
                getMemberList(it)
            }
            onItemClick = { it, position ->
                dialogParam.onStringCallback?.invoke("${it.user_info?.id ?: 0}")
            }
            toChat = { userId, name, imageUrl ->
                dialogParam.onTripleStringCallback?.invoke(userId, name, imageUrl)
                dismissDialog()
            }
        })
        recyclerView?.adapter = adapter
    }

    fun showDialog() {
        LogUtil.log(tag, "showDialog")

        // Nothing is shown for a dead activity; the activity!! below throws if activity is null.
        if(!ActivityUtils.isActivityAlive(dialogParam.activity)) {
            return
        }

        // A repeated call while the dialog is showing neither rebuilds it nor refetches.
        if(isDialogShowing(dialog)) {
            return
        }

        dialog = kotlin.run {
            val tempDialog = Dialog(dialogParam.activity!!)

            // Inflated with a null root; contentView is stored before initDialogViews and
            // setDialogViews because both read it.
            LayoutInflater.from(dialogParam.activity)
                    .inflate(R.layout.live_v650_dialog_fans_big_v_bag_members, null).also {
                        val tempView = it
                        tempDialog.setContentView(tempView)
                        contentView = tempView
                    }.also {
                        initDialogViews()
                        setDialogViews()
                    }

            // Outside touches and the back key both close the dialog without going through
            // dismissDialog.
            tempDialog.setCanceledOnTouchOutside(true)
            tempDialog.setCancelable(true)

            tempDialog.window?.also { window ->
                val lp = window.attributes
                // Full screen width, anchored at the bottom with dimming set to zero.
                lp.width = ScreenUtils.getScreenWidth()
                window.attributes = lp
                window.attributes.dimAmount = 0.0f
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawableResource(R.color.CCCCCC)
            }

            tempDialog.show()

            return@run tempDialog
        }
        // Offset 0 loads the first page and always passes the loading guard.
        getMemberList(0)

    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(tag, "onCreate")
    }

    override fun initView() {
        super.initView()
        LogUtil.log(tag, "onCreate")
    }

    /**
     * Closes the dialog so it does not stay on screen after this view model is destroyed.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    private fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")

        if(isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Every callback is nullable and invoked with ?., so an unset one does nothing.
     */
    data class MemberListAdapterParam(
            var activity: Activity? = null,
            var onItemClick: ((LiveV650FansHostMemberListBean, Int) -> Unit)? = null,
            var onLoadMore: ((Int) -> Unit)? = null,
            var toChat: ((String, String, String) -> Unit)? = null
    )

    class MemberListAdapter(private val adapterParam: MemberListAdapterParam): BaseQuickAdapter<
            LiveV650FansHostMemberListBean,
            BaseViewHolder>(
            R.layout.live_v650_dialog_fans_big_v_bag_members_item
    ){

        private val tag = MemberListAdapter::class.java.simpleName

        override fun convert(holder: BaseViewHolder, item: LiveV650FansHostMemberListBean) {
            LogUtil.log(tag, "convert,item=$item")

            // indexOf matches by equals, so an item equal to an earlier one gets the earlier
            // index, which affects both the click position and the paging check below.
            val index = data.indexOf(item)

            val avater = holder.getView<RoundRectImageView>(R.id.avater)
            val nickName = holder.getView<TextView>(R.id.nick_name)
            val lv = holder.getView<ImageView>(R.id.lv)
            val lvName = holder.getView<TextView>(R.id.lv_name)
            val stateName = holder.getView<TextView>(R.id.status)
            val chatButton = holder.getView<TextView>(R.id.tv_speak)
            val rootView = holder.getView<View>(R.id.root)

            ImageLoader.loadImageNoPlaceholder(
                    adapterParam.activity,
                    item.user_info?.icon_url,
                    0,
                    avater
            )

            (item.user_info?.name ?: "").let {
                    // Names longer than 6 characters show their first 5 plus "..."; an 8-character
                    // name becomes 5 characters and "...", while a 6-character name is shown
                    // whole.
                    if(it.length > 6) {
                        it.substring(0, 5) + "..."
                    } else {
                        it
                    }
            }.also {
                    nickName.text = it
            }

            // Badge views are shown only when badge_info exists; the else branch hides them so
            // recycled rows do not keep an earlier badge.
            if(item.badge_info != null) {
                lv?.visibility = View.VISIBLE
                lvName?.visibility = View.VISIBLE

                val item = item.badge_info

                ImageLoader.loadImageWithDefaults(
                        adapterParam.activity,
                        item?.bg_icon,
                        0,
                        lv
                )
                (item?.name ?: "").let {
                    // Badge names longer than 3 characters are cut to their first 2; the label
                    // reads "level name", with level 0 when it is missing.
                    if(it.length > 3) {
                        it.substring(0, 2)
                    } else {
                        it
                    }
                }.also {
                    lvName?.text = "${item?.level ?: 0} $it"
                }
            } else {
                lv?.visibility = View.GONE
                lvName?.visibility = View.GONE
            }

            // A null state renders as an empty string.
            stateName?.text = "${item.state ?: ""}"

            // Sends id, name and icon, with "" for missing values, through toChat; the dialog's
            // handler dismisses the dialog before the stat event is recorded.
            chatButton?.setOnClickListener {

                adapterParam.toChat?.invoke(
                        "${item.user_info?.id ?: ""}",
                        item.user_info?.name ?: "",
                        item.user_info?.icon_url ?: ""
                )

                val map = mutableMapOf<String, String>()
                map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
                map["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
                map["type"] = "2"
                StatUtil.onEvent(65007014, map)

            }

            rootView?.setOnClickListener {

                // The dialog's handler ignores the position and uses only the member's user id.
                adapterParam.onItemClick?.invoke(item, index)

            }

            // Paging trigger: binding the item ten from the end asks for the next page, passing
            // the current list size as the start offset. With 20 loaded, binding index 10 requests
            // start=20. A rebind while that page is still loading asks for nothing.
            if(index == data.size - 10){
                adapterParam?.onLoadMore?.invoke(data.size)
            }

        }

    }

    private fun getMemberList(
            start: Int
    ) {
        // Only load-more requests are dropped while one is in flight; a start of 0 always proceeds
        // and marks loading.
        if (start > 0 && loading) return
        loading = true
        LogUtil.log(tag, "getMemberList,start=$start")
        // Requests silent members, 20 per page, beginning at offset start.
        ApiClient.getInstance().orCreateApiService.getFansAnchorMembers(
                "silence",
                20,
                start
        ).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveV650FansHostMemberList>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription with the base view model.
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<LiveV650FansHostMemberList>) {
                        // Cleared before the state check so a failed response does not block later
                        // paging.
                        loading = false
                        LogUtil.log(tag, "getMemberList,onNext,start=$start,t=${t}")

                        if(t?.state == 200 && t?.data != null) {

                            t.data!!.also {
                                val serverList = it?.member_list

                                // The first page replaces the adapter data; a null or empty list
                                // shows the empty view instead. Later pages append only non-empty
                                // lists and otherwise leave the list unchanged.
                                if(start == 0) {
                                    if(serverList?.isEmpty() != false) {
                                        emptyView?.visibility = View.VISIBLE
                                        recyclerView?.visibility = View.GONE
                                    } else {
                                        emptyView?.visibility = View.GONE
                                        recyclerView?.visibility = View.VISIBLE
                                        adapter?.setNewData(serverList.toMutableList())
                                    }
                                } else {
                                    if(serverList?.isEmpty() == false) {
                                        adapter?.addData(serverList)
                                    }
                                }

                                // Refreshed on every successful page; a null total renders as
                                // "null".
                                memberCountView?.text = "沉默成员 ${t.data?.total}人"
                            }

                        } else {
                            // A non-200 state or a null data field shows the server message, or
                            // "server error" when that is null.
                            ToastUtils2.showShort(t?.msg ?: "server error")
                        }

                    }

                    override fun onError(e: Throwable) {
                        // Cleared here too so a network failure does not block further load-more
                        // requests.
                        loading = false
                        e.printStackTrace()
                        LogUtil.log(tag, "getMemberList,onError,error=${e.message}")

                        ToastUtils2.showShort("server error")
                    }
                })
    }

    @SensorsDataInstrumented
    private fun onExplainClick(view: View) {
        // Opens the host's introduce target through UnifyJumpHandler, then records the stat event
        // with location 4.
        UnifyJumpHandler.INS.jump(
                dialogParam.activity,
                dialogParam.host?.introduce,
                false
        )
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
        map["location"] = "4"
        StatUtil.onEvent(65007003, map)
        
    }
    
    @SensorsDataInstrumented
    private fun onCloseClick(view: View) {
        // Closing only dismisses; unlike confirm, onDismiss is not invoked.
        dismissDialog()
        
    }
    
    @SensorsDataInstrumented
    private fun onConfirmClick(view: View) {
        // Dismisses first, then notifies the caller through onDismiss.
        dismissDialog()
        
        dialogParam.onDismiss?.invoke()
        
    }

}

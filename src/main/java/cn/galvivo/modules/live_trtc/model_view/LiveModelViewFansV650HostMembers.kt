/*
 * Shows a bottom dialog that lists the members of a fan group and pages through them from the
 * server. showDialog builds the dialog, binds its views, wires the adapter and then requests the
 * first page at offset 0. The adapter's convert asks for later pages through onLoadMore, which
 * calls getMemberList with the current item count as the offset. The loading flag and the
 * adapter's lastLoadOffset stop a page from being requested twice and let a failed page be
 * requested again. Row and button clicks go to the callbacks carried by param.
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
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberList
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberListBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.util.ToastUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Holds the dialog and its views only while it is open; param supplies the host activity and the
 * close, select and submit callbacks.
 */
class LiveModelViewFansV650HostMembers(val param: FansHostConfig2) :
    BaseViewModel() {
    val TAG = LiveModelViewFansV650HostMembers::class.java.simpleName

    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var backButton: View? = null
    private var introduceText: TextView? = null
    private var emptyView: View? = null
    private var memberRecycler: RecyclerView? = null
    private var countText: TextView? = null
    private var closeButton: View? = null

    private var memberAdapter:MemberListAdapter? = null
    /**
     * True from the start of a request until onNext or onError runs; it blocks only later pages,
     * so a first-page request always goes out.
     */
    private var loading = false

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(TAG, "onCreate")
    }

    override fun initView() {
        super.initView()
        LogUtil.d(TAG, "onCreate")
    }

    /**
     * Dismisses the dialog before the base teardown so the dialog does not outlive the view model.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    /**
     * Returns without doing anything if dialogView is not set, so it must run after showDialog has
     * inflated the layout.
     */
    private fun initDialogViews(){
        LogUtil.d(TAG,"initDialogViews")
        val dv=dialogView?:return
        backButton =dv.findViewById(R.id.personInfo_close)
        introduceText =dv.findViewById(R.id.live_v650_member_introduce)
        emptyView =dv.findViewById(R.id.live_v650_member_empty)
        memberRecycler =dv.findViewById(R.id.live_v650_member_list)
        countText = dv.findViewById(R.id.live_v650_member_count)
        closeButton = dv.findViewById(R.id.close_btn)
    }

    /**
     * Must run after initDialogViews, because every listener and the adapter are attached through
     * the fields that method fills.
     */
    private fun setDialogViews(){
        LogUtil.d(TAG,"setDialogViews")
        closeButton?.setOnClickListener {
            dismissDialog()
            param.onClose?.invoke()
        }
        // The introduction label is the text followed by a 16 dp icon; the icon is left out if the
        // bitmap is null or recycled.
        val sp=SpanUtils()
        sp.append("")
        sp.append("说明")
        sp.append(" ")
        val bitmap = ImageUtils.scale(ImageUtils.getBitmap(R.drawable.ic_v650_fans_push_members_introduce), DensityUtils.dp2px(16f), DensityUtils.dp2px(16f), true)
        if(bitmap!=null&& !bitmap.isRecycled)sp.appendImage(bitmap, 2)
        introduceText?.text=sp.create()
        introduceText?.setOnClickListener {
            // Opens the host's introduce target, then records a stat event with location 2.
            UnifyJumpHandler.INS.jump(param.activity,param.host?.introduce,false)
            StatUtil.onEvent(65007003, mutableMapOf<String,String>().apply {
                this["current_user_id"]="${ServerHandler.getCurrentUserId()}"
                this["room_id"]="${ LiveUserInfoCache.liveParam?.room_id}"
                this["location"]="2"
            })
        }
        backButton?.setOnClickListener {
            dismissDialog()
        }

        // The list stays hidden behind the empty view until a first page arrives with items.
        emptyView?.visibility=View.VISIBLE
        memberRecycler?.visibility=View.GONE
        val lm=LinearLayoutManager(param.activity,RecyclerView.VERTICAL,false)
        memberRecycler?.layoutManager=lm
        val p=MemberListAdapterParam()
        p.activity=param.activity
        // Load-more calls back into getMemberList, so the adapter drives paging with its item
        // count as the offset.
        p.onLoadMore=::getMemberList
        // A user with no id is reported as "0".
        p.onItemClick= { item,position ->
            param.onSelect?.invoke((item.user_info?.id?:0).toString())
        }
        p.toChat=param.onSubmit
        memberAdapter=MemberListAdapter(p)
        memberRecycler?.adapter=memberAdapter
    }

    /**
     * Returns early when the activity is gone or the dialog is already showing, so repeated calls
     * do not stack dialogs. Each call that gets past these checks inflates a fresh layout and
     * replaces every view reference.
     */
    fun showDialog(){
        LogUtil.d(TAG,"showDialog")
        if(!ActivityUtils.isActivityAlive(param.activity))return
        if(isDialogShowing(dialog))return
        dialog = Dialog(param.activity!!)
        val dv=LayoutInflater.from(param.activity).inflate(R.layout.view_fm_lmvfvhm_member_list,null,)
        dialog?.setContentView(dv)
        dialogView = dv
        initDialogViews()
        setDialogViews()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val window = dialog?.window
        val wlp = window?.attributes
        // The window spans the full screen width, sits at the bottom, does not dim the screen and
        // has a transparent background.
        wlp?.width = ScreenUtils.getScreenWidth()
        window?.setAttributes(wlp)
        window?.attributes?.dimAmount=0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
        // Always fetches from offset 0, which replaces any list left from an earlier opening.
        getMemberList(0)
    }

    /**
     * Dismisses and releases the dialog only if it is showing.
     */
    private fun dismissDialog(){
        LogUtil.d(TAG,"dismissDialog")
        if(isDialogShowing(dialog)){
            dialog?.dismiss()
            dialog=null
        }
    }

    /**
     * start is the number of items already loaded, and each request asks for 20 items. For
     * example, after a full first page the adapter holds 20 items and calls this with start 20.
     */
    private fun getMemberList(start:Int){
        if (start > 0 && loading) return
        loading = true
        LogUtil.d(TAG,"getMemberList,start=$start")
        ApiClient.getInstance().orCreateApiService.getFansAnchorMembers("member", 20, start)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveV650FansHostMemberList>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onError(error: Throwable) {
                    loading = false
                    // Resetting lastLoadOffset lets the adapter request the same offset again the
                    // next time the trigger row is bound.
                    memberAdapter?.lastLoadOffset = -1
                    error.printStackTrace()
                    LogUtil.d(TAG, "getMemberList,onError,error=${error.message}")
                    ToastUtils2.showShort("server error")
                }

                override fun onNext(t: BaseResponse<LiveV650FansHostMemberList>) {
                    loading = false
                    LogUtil.d(TAG, "getMemberList,onNext,start=$start,t=$t")
                    // Counts as success only when state is 200 and data is present; anything else
                    // falls through to the reset and the toast below.
                    if (t.state == 200&&t.data!=null) {
                        val list=t.data?.member_list?: mutableListOf()
                        // Offset 0 replaces the data or shows the empty view. Later pages are
                        // appended, and an empty later page leaves the list unchanged.
                        if (start == 0) {
                            if (list.isEmpty()) {
                                emptyView?.visibility = View.VISIBLE
                                memberRecycler?.visibility = View.GONE
                            } else {
                                emptyView?.visibility = View.GONE
                                memberRecycler?.visibility = View.VISIBLE
                                memberAdapter?.setNewData(list.toMutableList())
                            }
                        } else {
                            if (list.isNotEmpty()) {
                                memberAdapter?.addData(list)
                            }
                        }
                        // Writes the total count only when the count view exists.
                        countText?:return
                        countText?.text="亲友团 ${t.data?.total}人"
                        return
                    }
                    memberAdapter?.lastLoadOffset = -1
                    ToastUtils2.showShort(t.msg ?: "server error")
                }
            })
    }

    /**
     * Carries the activity and the callbacks from the view model into the adapter; toChat receives
     * the user id, name and icon URL in that order.
     */
    data class MemberListAdapterParam(
        var activity: Activity? = null,
        var onItemClick:((LiveV650FansHostMemberListBean,Int) -> Unit)? = null,
        var onLoadMore:((Int) -> Unit)? = null,
        var toChat:((String,String,String) -> Unit)? = null
    )

    class MemberListAdapter(val param:MemberListAdapterParam): BaseQuickAdapter<LiveV650FansHostMemberListBean, BaseViewHolder>(R.layout.view_fm_lvfhm_member_item,null) {
        private val TAG = MemberListAdapter::class.java.simpleName
        /**
         * Holds the data size at which the last load-more fired; -1 means any size may trigger a
         * new request.
         */
        var lastLoadOffset = -1

        override fun convert(holder: BaseViewHolder, item: LiveV650FansHostMemberListBean) {
            LogUtil.d(TAG,"convert,item=$item")

            // Finds the position by searching the data for the item instead of taking it from the
            // holder.
            val index=data.indexOf(item)

            val portrait=holder.getView<RoundRectImageView>(R.id.live_v650_member_item_portrait)
            val name=holder.getView<TextView>(R.id.live_v650_member_item_name)
            val levelIcon=holder.getView<ImageView>(R.id.live_v650_member_item_level_icon)
            val levelText=holder.getView<TextView>(R.id.live_v650_member_item_level_text)
            val intimacy=holder.getView<TextView>(R.id.live_v650_member_item_intimacy)
            val state=holder.getView<TextView>(R.id.live_v650_member_item_state)
            val user=holder.getView<TextView>(R.id.live_v650_member_item_user)
            val root=holder.getView<View>(R.id.root)

            ImageLoader.loadImageNoPlaceholder(param.activity, item.user_info?.icon_url,0,portrait)
            var n=item.user_info?.name?:""
            if(n.length>6)n="${n.substring(0,5)}..."

            name.text= n

            if(item.badge_info!=null) {
                levelIcon?.visibility=View.VISIBLE
                levelText?.visibility=View.VISIBLE
                ImageLoader.loadImageWithDefaults(param.activity, item.badge_info?.bg_icon,0,levelIcon)

                var bn=item.badge_info?.name?:""
                if(bn.length>3)bn=bn.substring(0,2)
                // Shows the badge level followed by the badge name, with level 0 when the level is
                // missing.
                levelText?.text="${item.badge_info?.level?:0} $bn"
            }else{
                levelIcon?.visibility=View.GONE
                levelText?.visibility=View.GONE
            }

            intimacy?.text="${item.intimacy?:0}"

            state?.text="${item.state?:""}"

            user?.setOnClickListener {
                // Passes the id, name and icon URL, using empty strings for missing values.
                param.toChat?.invoke("${item.user_info?.id?:""}",item.user_info?.name?:"",item.user_info?.icon_url?:"")
                StatUtil.onEvent(65007014, mutableMapOf<String, String>().apply {
                    this["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
                    this["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
                    this["type"] = "1"
                })
            }
            root?.setOnClickListener {
                param.onItemClick?.invoke(item,index)
            }

            // Request the next page once the item ten positions from the end is bound
            if(index==data.size-10&&data.size!=lastLoadOffset){
                // For example, with 20 items, binding index 10 records 20 and requests offset 20.
                // Binding index 10 again does nothing until the size changes or a failure resets
                // the offset to -1.
                lastLoadOffset=data.size
                param.onLoadMore?.invoke(data.size)
            }
        }


    }
}

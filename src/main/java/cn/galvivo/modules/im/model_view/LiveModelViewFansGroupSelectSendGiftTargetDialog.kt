/*
 * Shows a full-screen bottom dialog that lists group members so the user can pick a gift
 * recipient. showDialog builds the dialog, initViews wires the close button, list and refresh
 * view, and the first page is then loaded. loadData asks for pages of 20 members from an offset,
 * drops the current user from each response, and replaces or appends the adapter data on the UI
 * thread. The adapter asks for the next page when it binds the row ten from the end, and the
 * loading flag and nextStart stop overlapping requests and track the offset. Tapping a row passes
 * the member's id, name and logo URL to param.callback.
 */
package cn.galvivo.modules.im.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.modules.main.ui.views.NameMedalView
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.view.HeadIconView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.ThreadUtils2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveModelViewFansGroupSelectSendGiftTargetDialog constructor(val param: SendGiftTargetParam) :
        BaseViewModel() {
    val logTag: String = LiveModelViewFansGroupSelectSendGiftTargetDialog::class.java.simpleName
    private var dialog: Dialog? = null
    private var closeView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RvAdapter? = null
    private var loadingView: View? = null
    private var refreshView: View? = null
    /**
     * Offset for the next page request. It is advanced by the count the server returned before the
     * current user is filtered out, so removing one's own entry does not shift paging.
     */
    private var nextStart: Int = 0
    /**
     * True while a request is in flight. The adapter's load-more callback checks it so that
     * binding rows near the end does not fire duplicate requests.
     */
    private var loading: Boolean = false

    fun showDialog() {
        LogUtil.log(logTag, "showDialog")
        // A second call while the dialog is showing neither builds another dialog nor reloads.
        if (isDialogShowing(dialog)) return
        if (isActivityDestroyed(param.activity)) return
        // The dialog is bound to param.activity, which must be non-null here.
        dialog = Dialog(param.activity!!, R.style.DialogNormal)
        val inflate = LayoutInflater.from(param.activity).inflate(R.layout.dialog_fans_group_select_send_gift_target, null)
        dialog?.let {
            it.setContentView(inflate)
            initViews(inflate)
        }
        val window = dialog?.window
        val lay = window?.attributes
        // Sizes the window to the whole screen and anchors it at the bottom.
        lay?.width = ScreenUtils.getScreenWidth()
        lay?.height = ScreenUtils.getScreenHeight()
        window?.attributes = lay
        window?.attributes?.dimAmount = 0f
        window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Back goes through dismissDialog so the field is cleared. Returning false still lets the
        // dialog handle the key itself.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }
        dialog?.show()
        // Loads the first page at offset 0, which replaces any adapter data.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(logTag, "onDestroy")
        // Dismissing here keeps the dialog from outliving the view model that owns it.
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.log(logTag, "dismissDialog")
        // Only a showing dialog is dismissed and cleared. A dialog that exists but is hidden keeps
        // its reference.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun initViews(view: View) {
        closeView = view.findViewById(R.id.id_close_icon_iv)
        closeView?.setOnClickListener {
            dismissDialog()
        }

        recyclerView = view.findViewById(R.id.id_recycle_view_rv)
        val linearLayoutManager = LinearLayoutManager(param.activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        // The load-more callback ignores the size the adapter passes and uses nextStart, and it
        // does nothing while a request is pending.
        adapter = RvAdapter(param.activity, { _ ->
            if (!loading) loadData(nextStart)
        }, param.callback)
        recyclerView?.adapter = adapter

        loadingView = view.findViewById(R.id.id_loading_view)
        refreshView = view.findViewById(R.id.id_refresh_view)
        // Refresh reloads from offset 0 and replaces the list.
        refreshView?.setOnClickListener {
            loadData()
        }
    }

    private fun loadData(start: Int = 0) {
        LogUtil.log(logTag, "loadData,start=$start")
        loading = true
        // Asks for 20 members from the given offset, with a null group id sent as an empty string.
        ApiClient.getInstance().getApiService().getGroupMembers(param.groupId ?: "", "all", start, 20)
                .enqueue(object : Callback<GroupMemeberList> {
                    override fun onFailure(call: Call<GroupMemeberList>, error: Throwable) {
                        LogUtil.log(logTag, "loadData,start=$start,onFailure=$error")
                        // Clearing the flag lets later scrolling or a refresh retry. nextStart is
                        // left unchanged, so the same page is asked for again.
                        loading = false
                        ToastUtils2.show("server error")
                        loadingView?.visibility = View.VISIBLE
                    }

                    override fun onResponse(call: Call<GroupMemeberList>, response: Response<GroupMemeberList>) {
                        LogUtil.log(logTag, "loadData,start=$start,onResponse=$response")
                        // The viewer's id as a string, or empty if it is unavailable. It is used
                        // to leave the viewer out of their own target list.
                        val userId = ServerHandler.getCurrentUserId()?.toString() ?: ""
                        val members = ArrayList<GroupMemeberList.Member>()
                        val memeberList = response.body()?.members
                        // A null body or a null or empty member list yields no members.
                        if (memeberList == null || memeberList.size == 0) {
                        } else {
                            members.addAll(memeberList)
                        }
                        val membersTemp = ArrayList<GroupMemeberList.Member>()
                        for (m in members) {
                            if (m.id != userId) {
                                membersTemp.add(m)
                            }
                        }
                        // Adapter and view changes are posted to the UI thread.
                        ThreadUtils2.runOnUiThread {
                            // A request from offset 0 (first load or refresh) replaces the list,
                            // and later pages append to it.
                            if (start == 0) {
                                adapter?.replaceData(membersTemp)
                            } else {
                                adapter?.addData(membersTemp)
                            }
                            // Example: start 20 with 20 members returned gives nextStart 40. An
                            // empty page leaves nextStart unchanged.
                            nextStart = start + members.size
                            loading = false
                            loadingView?.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Binds each member row. Null id, name and logo URL reach itemSelectListener as empty strings.
     */
    class RvAdapter(
            var activity: Activity? = null,
            var loadMoreListener: ((Int) -> Unit)? = null,
            var itemSelectListener: ((String, String, String) -> Unit)? = null
    ) : BaseQuickAdapter<GroupMemeberList.Member, BaseViewHolder>(R.layout.item_fans_group_select_send_gift_target, null) {

        override fun convert(helper: BaseViewHolder, item: GroupMemeberList.Member) {
            // The position comes from searching data for the item, so it relies on item equality,
            // and among equal items the first match wins.
            val position = data.indexOf(item)
            val parent = helper.getView<View>(R.id.id_parent_rl)
            val addView = helper.getView<View>(R.id.id_add_iv)
            val firstAddView = helper.getView<View>(R.id.id_add_iv_first)
            val headIconView = helper.getView<HeadIconView>(R.id.id_head_icon_view)
            val idNameText = helper.getView<NameMedalView>(R.id.id_name_text)
            val idNameTag = helper.getView<TextView>(R.id.id_name_tag)
            val idLevelView = helper.getView<ImageView>(R.id.id_level_tag_iv)

            parent.setOnClickListener {
                val id = item.id ?: ""
                val name = item.name ?: ""
                val logoUrl = item.logo_url ?: ""
                itemSelectListener?.invoke(id, name, logoUrl)
            }

            // 是否需要加载更多数据
            if (position == data.size - 10) {
                // This fires only when the bound row is exactly ten from the end. For example,
                // with 20 items, binding position 10 passes 20. Lists shorter than ten never
                // trigger it.
                loadMoreListener?.invoke(data.size)
            }
            // The first row shows the alternate add icon, and every other row shows the regular
            // one.
            if (position == 0) {
                addView.visibility = View.GONE
                firstAddView.visibility = View.VISIBLE
            } else {
                addView.visibility = View.VISIBLE
                firstAddView.visibility = View.GONE
            }

            // A null or non-numeric id leaves the avatar bound with user id 0.
            var id = 0
            try {
                id = Integer.parseInt(item.id)
            } catch (e: Exception) {
            }
            headIconView?.setClickable(false)
            headIconView?.bindUser(id, item.logo_url, item.vip)
            idNameText?.bindLiveName(item.name, item.gender, item.summary)
            // 昵称标签
            if (!TextUtils.isEmpty(item.user_tag?.text)) {
                idNameTag?.visibility = View.VISIBLE
                val layoutParams = idNameTag?.layoutParams
                val params = layoutParams as? RelativeLayout.LayoutParams
                // Places the tag 4dp past the measured name width and 2dp down.
                params?.leftMargin = idNameText.nameWidth + DensityUtils.dp2px(4f)
                params?.topMargin = DensityUtils.dp2px(2f)
                idNameTag?.layoutParams = params
                idNameTag?.text = item.user_tag?.text
                // The tag background is tinted only when it is a GradientDrawable.
                idNameTag?.background?.let {
                    if (it is GradientDrawable) {
                        it.setColor(Color.parseColor(item.user_tag.background_color))
                    }
                }
                idNameTag?.setTextColor(Color.parseColor(item.user_tag.text_color))
            } else {
                // Rows without tag text hide the tag explicitly, since recycled row views may
                // still show a previous member's tag.
                idNameTag?.visibility = View.GONE
            }
        }
    }
}

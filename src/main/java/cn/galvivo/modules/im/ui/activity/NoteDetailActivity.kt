/*
 * Shows one course note as a scrollable list of rows fetched page by page from the API, and lets
 * the user delete the note. onCreate binds the views, initView wires the back button,
 * pull-to-refresh, delete button and scroll listener, and initData reads the note id and requests
 * the first page. loadNotes is the single loading path: offset 0 rebuilds dataList and hands it to
 * NoteCreatAdapter, while a positive offset appends a page of message rows. The flags isRefreshing
 * and isLoadingMore are shared between the listeners and the network callbacks, so a scroll cannot
 * start a page request while another load is pending. deleteNote removes the note on the server
 * and closes the screen.
 */
package cn.galvivo.modules.im.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.im.model.bean.NoteBean
import cn.galvivo.modules.im.model.bean.NoteMsgBean
import cn.galvivo.modules.im.ui.adapter.NoteCreatAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import api.ApiClient
import callback.ExpiredCallback
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class NoteDetailActivity : BaseActivity() {

    lateinit var icon_back: ImageView
    lateinit var sr_refresh: SwipeRefreshLayout
    lateinit var rl_content: RecyclerView
    lateinit var tv_delete_note: TextView

    lateinit var cl_blank_view_detail:ConstraintLayout

    /**
     * Id of the note to show, read from the "note_id" extra. It stays 0 when the extra is missing
     * and is sent as is in every detail and delete request.
     */
    var noteId: Int = 0
    private var groupId: String? = null
    private var goodsId: Int = 0
    /**
     * True when the caller passed "from_list". Only then does a successful delete report RESULT_OK
     * before finishing.
     */
    private var fromList: Boolean = false
    private var goodsName: String? = null
    private var noteTitle: String? = null
    /**
     * Set by pull-to-refresh and cleared when any response or error arrives. While it is true, the
     * scroll listener requests no further page.
     */
    private var isRefreshing: Boolean = false
    /**
     * Set just before a next-page request and cleared when a positive-offset request returns or
     * fails, so scrolling keeps at most one page request pending.
     */
    private var isLoadingMore = false
    /**
     * Direction of the latest scroll step. A page is requested only if the list was last moved
     * toward its end.
     */
    private var isScrolledDown = false
    /**
     * Rows handed to the adapter, in the order declare, title, messages, complement. It is cleared
     * and refilled on each non-empty first page and appended to by later pages.
     */
    var dataList: MutableList<NoteMsgBean> = mutableListOf()
    lateinit var cl_layout: ConstraintLayout
    lateinit var tv_des: TextView
    /**
     * Taken from the first page. The delete button's visibility is set from the same response
     * value.
     */
    private var canDeleteNote = false
    var mLayoutManager: MyLinearLayoutManager? = null

    private val contentAdapter: NoteCreatAdapter by lazy { NoteCreatAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_detail)

        // The views must be bound before initView and initData run, because both dereference these
        // lateinit fields and would throw if they were unset.
        icon_back = findViewById(R.id.icon_back)
        sr_refresh = findViewById(R.id.sr_refresh)
        rl_content = findViewById(R.id.rl_content)
        tv_delete_note = findViewById(R.id.tv_delete_note)

        cl_blank_view_detail = findViewById(R.id.cl_blank_view_detail)

        cl_layout = findViewById(R.id.cl_layout)
        tv_des = findViewById(R.id.tv_des)

        initView()
        initData()
    }

    fun initData() {
        // The note id is read before loadNotes because the request sends it.
        noteId = intent.getIntExtra("note_id", 0)
        fromList = intent.getBooleanExtra("from_list", false)
        loadNotes(0, 20)
        // The response is delivered through the main thread after onCreate returns, so this
        // callback is already set when the adapter first gets rows.
        contentAdapter.setExpiredCallback(object : ExpiredCallback {
            override fun onExpired() {
                showExpiredDialog()
            }

        })
    }

    fun initView() {
        icon_back.setOnClickListener {
            finish()
        }
        // A refresh reloads from offset 0, which replaces dataList instead of appending to it.
        sr_refresh.setOnRefreshListener {
            isRefreshing = true
            loadNotes(0, 20)
        }
        // Kept in a field so the scroll listener can ask it for the last fully visible row.
        mLayoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rl_content.layoutManager = mLayoutManager
        rl_content.adapter = contentAdapter
        tv_delete_note.setOnClickListener {
            showDeleteDialog()
        }
        rl_content.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is positive for a step toward the end of a vertical list, so this flag
                // reflects only the latest step.
                isScrolledDown = dy > 0
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val data = contentAdapter.data
                // There is nothing to page through when the adapter holds no rows, and no new
                // request is made while a refresh or page load is pending.
                if (data == null || data.isEmpty()) return
                if (isRefreshing || isLoadingMore) return
                // The check runs once scrolling stops. A page is requested only if the last row is
                // completely visible and the last step went downward. For example, with 22 rows
                // the last visible position must be 21. If the layout manager is missing, position
                // 0 is used, which matches only a one-row list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItemPosition =
                        mLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                    if (lastVisibleItemPosition == contentAdapter.data!!.size - 1) {
                        if (isScrolledDown) {
                            // Set before the request so that further idle events, arriving before
                            // the response, cannot issue another page request.
                            isLoadingMore = true
                            // The next page starts at the number of message rows (view type 4)
                            // in the adapter. The declare, title and complement rows are not
                            // counted. For example, with one declare row, one title row and 20
                            // messages, the next request uses offset 20.
                            loadNotes(contentAdapter.data?.count { row -> row.viewType == 4 } ?: 0, 20)
                        }
                    }
                }
            }
        })
    }

    /**
     * Tells the user that note content has expired. Only the title and a single confirm button
     * stay visible, and tapping the button just closes the dialog.
     */
    private fun showExpiredDialog() {
        //课程笔记内容过期dialog
        val dialog = CustomDialog(this, R.layout.custom_dialog, R.style.customDialogStyles2,
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0)
        val dialogContent = dialog.findViewById<TextView>(R.id.content)
        val dialogTitle = dialog.findViewById<TextView>(R.id.title)
        val dialogCancel = dialog.findViewById<TextView>(R.id.cancel_button)
        val dialogConfirm = dialog.findViewById<TextView>(R.id.confirm_button)
        val dialogHCenterLine = dialog.findViewById<View>(R.id.divider)

        dialogHCenterLine.visibility = View.GONE;//去掉取消、确定之间的竖线
        dialog.setCancelable(true)
        dialogContent.visibility = View.GONE
        dialogTitle.text = "资源已过期"
        dialogCancel.visibility = View.GONE
        dialogConfirm.text = "确定"
        dialogConfirm.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Nothing is shown once the activity is finishing or destroyed.
     */
    private fun showDeleteDialog() {
        if (!isDestroyed && !isFinishing) {
            val commonDialog = CommonDialog(this)
            // The button roles are swapped. The cancel side is labelled delete, uses the accent
            // color and triggers the deletion, while the confirm side is labelled cancel and only
            // dismisses the dialog.
            commonDialog.setCancelTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            commonDialog.setMessage("删除后不可恢复，请审慎操作")
            commonDialog.setCancelText("删除")
            commonDialog.setConfirmText("取消")
            commonDialog.setCancelable(true)
            commonDialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                    commonDialog.dismiss()
                    deleteNote()
                }

                override fun onConfirm() {
                    commonDialog.dismiss()
                }
            })
            commonDialog.show()
        }
    }

    /**
     * Runs the delete request on an io thread and handles the result on the main thread. onError
     * does nothing, so a network failure leaves the screen open with no message.
     */
    @SuppressLint("AutoDispose")
    private fun deleteNote() {
        ApiClient.getInstance().orCreateApiService.deleteCourseNote(noteId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: BaseResponse<EmptyResponse>) {
                    // A state of 200 means success. The caller gets RESULT_OK only when the screen
                    // was opened from the list; otherwise the screen just closes.
                    if (t.state == 200) {
                        if (fromList) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            finish()
                        }
                    } else {
                        // On any other state, the server's error message is shown as a toast if
                        // one is present.
                        t.data.error_msg?.let {
                            ToastUtils2.showShortToast(it)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Requests up to limit rows starting at offset for the current note and applies them on the
     * main thread. Callers use offset 0 for the first load and for refresh, and the count of
     * message rows for the next page.
     */
    @SuppressLint("AutoDispose")
    private fun loadNotes(offset: Int, limit: Int) {
        ApiClient.getInstance().orCreateApiService.getClassNoteDetail(noteId, offset, limit)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<NoteBean>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: BaseResponse<NoteBean>) {
                    // Any response ends the pull-to-refresh spinner and clears isRefreshing.
                    // isLoadingMore is cleared only for a next-page request, since a first-page
                    // load never sets it.
                    sr_refresh.isRefreshing = false
                    isRefreshing = false
                    if (offset > 0) isLoadingMore = false
                    t.data?.let {
                        // The request offset decides how the response is used: a page past the
                        // start is appended to dataList; offset 0 rebuilds the whole list.
                        // isLoadingMore must be cleared here before anything else, because the
                        // scroll listener will not request another page while it stays true.
                        if (offset > 0) {
                            isLoadingMore = false
                            // Each appended message is marked as a message row, view type 4, so
                            // the adapter draws it and the next offset counts it.
                            if (it.im_msg_list != null && it.im_msg_list.isNotEmpty()) {
                                it.im_msg_list.forEach { im_msg ->
                                    im_msg.viewType =
                                        4
                                }
                                dataList.addAll(it.im_msg_list)
                                // The inserted range starts at the adapter's item count minus the
                                // page size. With 42 items after 20 messages are added, rows 22 to
                                // 41 are announced.
                                contentAdapter.notifyItemRangeInserted(
                                    contentAdapter.itemCount - it.im_msg_list.size,
                                    it.im_msg_list.size
                                )
                            } else {
                                // An empty next page means the end was reached. The complement
                                // text then becomes a closing row, view type 7, which is added
                                // only if dataList.contains does not already find an equal row.
                                if (ValidationUtils.isStringNotEmpty(it.complement)) {
                                    val noteMsgBean = NoteMsgBean()
                                    noteMsgBean.viewType =
                                        7
                                    noteMsgBean.title = it.complement
                                    if (!dataList.contains(noteMsgBean)) {
                                        dataList.add(noteMsgBean)
                                        contentAdapter.notifyItemRangeInserted(
                                            contentAdapter.itemCount - 1,
                                            1
                                        )
                                    }
                                }
                            }
                        } else {
                            // An empty first page hides the delete button and the list and shows
                            // the blank view instead. dataList is left as it was.
                            if (it.im_msg_list == null || it.im_msg_list.isEmpty()) {

                                tv_delete_note.visibility = View.GONE

                                cl_blank_view_detail.visibility = View.VISIBLE
                                sr_refresh.visibility = View.GONE
                            }else{
                                // A non-empty first page shows the list and rebuilds dataList from
                                // scratch.
                                cl_blank_view_detail.visibility = View.GONE
                                sr_refresh.visibility = View.VISIBLE
                                dataList.clear()
                                canDeleteNote = it.can_delete_note
                                //noteDeclare, title, imMsgList和note_complement(没有更多了)
                                //如果有note_declare,添加到dataList第一个位置
                                if (ValidationUtils.isCollectionNotEmpty(it.declares)) {
                                    // A declare row, view type 5, goes first when the response has
                                    // declarations.
                                    val noteMsgBean = NoteMsgBean()
                                    noteMsgBean.viewType =
                                        5
                                    noteMsgBean.declares.addAll(it.declares!!)
                                    dataList.add(noteMsgBean)
                                }
                                //如果有title,添加到dataList第一个位置或第二个位置
                                if (it.title != null) {
                                    // A title row, view type 6, comes after the declare row, or
                                    // first if there is none.
                                    val noteMsgBean = NoteMsgBean()
                                    noteMsgBean.viewType =
                                        6
                                    noteMsgBean.title = it.title
                                    dataList.add(noteMsgBean)
                                }
                                //如果有imMsgList,添加到dataList
                                if (ValidationUtils.isCollectionNotEmpty(it.im_msg_list)) {
                                    // Every message row gets view type 4 and keeps the server's
                                    // order.
                                    it.im_msg_list.forEach { im_msg ->
                                        im_msg.viewType =
                                            4
                                        dataList.add(im_msg)
                                    }
                                }
                                //如果有note_complement,添加到dataList最后
                                if (!it.more && ValidationUtils.isStringNotEmpty(it.complement)) {
                                    // The complement row, view type 7, is appended only when the
                                    // server reports no more pages. Otherwise it is added later,
                                    // when a next page comes back empty.
                                    val noteMsgBean = NoteMsgBean()
                                    noteMsgBean.viewType =
                                        7
                                    noteMsgBean.title = it.complement
                                    if (dataList.contains(noteMsgBean)) {
                                        return
                                    }
                                    dataList.add(noteMsgBean)
                                }
                                contentAdapter.updateData(dataList)

                                if (it.can_delete_note) {
                                    tv_delete_note.visibility = View.VISIBLE
                                } else {
                                    tv_delete_note.visibility = View.GONE
                                }
                                // Note details are stored with null text turned into empty
                                // strings. They are then sent with the note id in an analytics
                                // event and passed to the adapter.
                                goodsId = it.goods_id
                                groupId = it.group_id ?: ""
                                goodsName = it.goods_name ?: ""
                                noteTitle = it.title ?: ""
                                val hashMap = HashMap<String, String>()
                                hashMap["group_id"] = groupId ?: ""
                                hashMap["course_note_id"] = noteId.toString()
                                hashMap["course_note_title"] = noteTitle ?: ""
                                hashMap["goods_id"] = goodsId.toString()
                                hashMap["goods_name"] = goodsName ?: ""
                                StatUtil.onEvent(66003003, hashMap)

                                contentAdapter.setNoteInfo(groupId, noteId,
                                    noteTitle, goodsId, goodsName)
                                //gone掉 cl_layout 不需要展示
                                if (ValidationUtils.isStringNotEmpty(it.complement)) {
                                    // cl_layout stays hidden in both branches. tv_des only
                                    // receives the complement text when there is some.
                                    cl_layout.visibility = View.GONE
                                    tv_des.text = it.complement
                                } else {
                                    cl_layout.visibility = View.GONE
                                }
                            }
                        }
                    } ?: run {
                        // A response without data is treated like an empty first page, whatever
                        // the offset: the blank view replaces the list and the delete button is
                        // hidden.
                        tv_delete_note.visibility = View.GONE

                        cl_blank_view_detail.visibility = View.VISIBLE
                        sr_refresh.visibility = View.GONE
                    }
                }

                // A failed request only resets the loading state, so refresh and paging can be
                // tried again. The list and views stay as they were.
                override fun onError(e: Throwable) {
                    sr_refresh.isRefreshing = false
                    isRefreshing = false
                    if (offset > 0) isLoadingMore = false
                }
            })
    }
}

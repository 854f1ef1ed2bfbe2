/*
 * Shows a class note for review before saving it. It reads a NoteBean and group id from the
 * launching intent and builds three header rows plus the note's chat messages for a
 * NoteCreatAdapter. The adapter's edit listeners write the title and supplement into fields.
 * Tapping save opens a non-cancelable progress dialog and sends the note to the API on an IO
 * thread, handling the reply on the main thread. A reply with state 200 hands off to
 * NoteSaveFinishTask after one second, and any other reply dismisses the dialog.
 */
package cn.galvivo.modules.im.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.im.model.bean.NoteBean
import cn.galvivo.modules.im.model.bean.NoteMsgBean
import cn.galvivo.modules.im.ui.adapter.NoteCreatAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.NoteProgressDialog
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import api.ApiClient
import callback.TextInputListener
import callback.TextResultListener

import java.util.ArrayList
import java.util.Calendar

import kotlin.lazy

class NotaSaveActivity : BaseActivity() {
    lateinit var rl_note: RecyclerView
    lateinit var tv_save_note: TextView
    lateinit var tv_back_return: TextView
    /**
     * Set only by fillNoteMessages; it becomes the saved title when the user never edits the title
     * row.
     */
    private var defaultTitle: String? = null
    /**
     * Title and complement stay null until the adapter's listeners fire, so saveNote supplies
     * fallbacks for them.
     */
    private var title: String? = null
    private var complement: String? = null
    private var noteBean: NoteBean? = null
    private var groupId: String? = null
    var progressDialog: NoteProgressDialog? = null
    private lateinit var layoutManager: MyLinearLayoutManager
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * delayed finish task runs on the main thread.
     */
    private var handler: Handler = Handler()
    private val mAdapter by lazy {
        NoteCreatAdapter(this, true)
    }

    // Header rows (title, supplement, content) come first, followed by the chat messages.
    fun fillNoteMessages(bean: NoteBean?) {
        // A null bean leaves the adapter without any rows.
        if (bean == null) {
            return
        }
        val users: MutableList<NoteMsgBean> = ArrayList()

        val noteTitleMsg = NoteMsgBean()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR).toString()
        // Calendar.MONTH counts from zero, so month index 2 becomes 3; with day 5 the title ends
        // in -3-5, without zero padding.
        val month = (calendar.get(Calendar.MONTH) + 1).toString()
        val date = calendar.get(Calendar.DATE).toString()
        noteTitleMsg.title = "笔记标题"
        defaultTitle = "课堂笔记-$year-$month-$date"
        noteTitleMsg.desText = defaultTitle
        // The viewType values 1, 2 and 3 tag the three header rows, and 4 tags each message row.
        noteTitleMsg.viewType = 1
        users.add(noteTitleMsg)

        val noteSaveMsg = NoteMsgBean()
        noteSaveMsg.title = "笔记补充"
        noteSaveMsg.desText = "点击输入补充内容（学员可见）"
        noteSaveMsg.viewType = 2
        users.add(noteSaveMsg)

        val noteBottom = NoteMsgBean()
        noteBottom.title = "笔记内容"
        noteBottom.viewType = 3
        users.add(noteBottom)

        val imMsgList = bean.im_msg_list
        if (ValidationUtils.isCollectionNotEmpty(imMsgList)) {
            // Messages are retagged in place, which changes the objects held in the bean's own
            // list.
            imMsgList.forEach {
                it.viewType = 4
            }
        }
        users.addAll(imMsgList)
        getAdapter().updateData(users)
    }

    fun getAdapter(): NoteCreatAdapter {
        return mAdapter
    }


    @SuppressLint("AutoDispose")
    fun saveNote() {
        if (groupId != null) {
            if (noteBean != null) {
                // Title precedence is the user's edit, then the date-based default, then a fixed
                // fallback.
                noteBean?.title = title ?: defaultTitle ?: "课堂笔记"
                noteBean?.complement = complement ?: ""
                // The outer check rules out a null groupId, so the "0" fallback is never parsed;
                // the group id string becomes the Int the API call takes.
                ApiClient.getInstance().orCreateApiService.saveClassNote((groupId ?: "0").toInt(), noteBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onSuccess(t: BaseResponse<EmptyResponse>) {
                            if (t.state == 200) {
                                // The dialog is not dismissed here; NoteSaveFinishTask closes it
                                // after the 1000 ms delay.
                                progressDialog?.showProgress(true)
                                handler.postDelayed(NoteSaveFinishTask(this@NotaSaveActivity), 1000)
                            } else {
                                // A failed state closes the progress dialog; its message, if any,
                                // is shown.
                                progressDialog?.dismiss()
                                t.msg?.let {
                                    ToastUtils2.showShortToast(t.msg)
                                }
                            }
                        }

                        // Any error closes the dialog, but a toast appears only when the network
                        // is unavailable; other errors pass silently.
                        override fun onError(e: Throwable) {
                            progressDialog?.dismiss()
                            if (!NetworkUtil.isNetworkAvailable()) {
                                ToastUtils2.showShortToast("网络状态异常，请检查网络状态")
                            }
                        }
                    })
            }
        }

    }

    fun initData() {
        noteBean =
            intent?.getSerializableExtra("noteBean") as NoteBean
        groupId = intent?.getStringExtra("groupId")
        fillNoteMessages(noteBean)
        // The first listener stores the supplement text and the second stores the title, both read
        // later by saveNote.
        getAdapter().setEditListeners(object : TextResultListener {
            override fun onTextResult(des: String?) {
                complement = des
            }
        },object : TextInputListener {
            override fun onTextInput(title: String) {
                // The qualified this is needed because the parameter named title shadows the
                // field.
                this@NotaSaveActivity.title = title
            }
        })
    }

    fun initView() {
        layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rl_note.layoutManager = layoutManager
        rl_note.adapter = getAdapter()
        // showDialog runs first so that progressDialog exists when the request callbacks dismiss
        // it; each tap creates a new dialog.
        tv_save_note.setOnClickListener {
            showDialog()
            saveNote()
        }
        tv_back_return.setOnClickListener {
            finish()
        }
    }

    /**
     * The views must be found before initView uses them, and initView attaches the adapter before
     * initData fills it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558681)
        rl_note = findViewById(R.id.rl_note)
        tv_save_note = findViewById(R.id.tv_save_note)
        tv_back_return = findViewById(R.id.tv_back_return)
        initView()
        initData()
    }

    fun showDialog(){
        progressDialog = NoteProgressDialog(this, 2131952808,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER, 0)
        // A non-cancelable dialog keeps the user from closing it while the save request is
        // pending.
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }
}

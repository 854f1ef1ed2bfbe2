/*
 * Shows a bottom dialog where the host edits a short name of at most 3 characters, editable only
 * while dialogParam.host.name_status is 1 and otherwise shown read-only with a hint. showDialog
 * inflates the layout, initDialogViews binds the views, and setDialogViews applies the editable or
 * read-only mode and wires the listeners. A commit validates the text, calls updateHostName and,
 * on state 200, passes the name to onAction, sets name_status to 0 and reruns setDialogViews so
 * the dialog switches to read-only. Close and cancel both dismiss but invoke different dialogParam
 * callbacks. Most clicks and edit focus report an event carrying the current user id and room id.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.presenter.LiveParamHolder
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ScreenUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * dialogParam supplies the activity, the host record with name and name_status, and the onAction,
 * onIgnored and onFollowed callbacks used below.
 */
class NameEditDialog(var dialogParam: FansHostConfig) : BaseViewModel() {

    val tag: String = NameEditDialog::class.java.simpleName

    var dialog: Dialog? = null
    var dialogView: View? = null
    var cancelView: View? = null
    var commitView: View? = null
    var hintView: View? = null
    var nameEditText: EditText? = null
    var nameTextView: TextView? = null
    var clearButton: View? = null
    var clearIcon: ImageView? = null
    var closeButton: View? = null

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    /**
     * The dialog is dismissed before the base teardown runs.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    /**
     * Does nothing when dialogView is null; showDialog sets it just before calling this.
     */
    private fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        dialogView?.let {
            cancelView = it.findViewById(R.id.cancel_view)
            commitView = it.findViewById(R.id.commit_view)
            hintView = it.findViewById(R.id.hint_view)
            nameEditText = it.findViewById(R.id.name_edit_text)
            nameTextView = it.findViewById(R.id.name_text_view)
            clearButton = it.findViewById(R.id.clear_button)
            clearIcon = it.findViewById(R.id.clear_icon_view)
            closeButton = it.findViewById(R.id.close_view)
        }
    }

    private fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")

        closeButton?.setOnClickListener { onCloseClick(it) }

        // name_status 1 gives the editable mode. Any other value, or a null host, shows the name
        // as plain text with the hint.
        if (dialogParam.host?.name_status == 1) {    //只有开关打开，才能修改名字
            commitView?.visibility = View.VISIBLE
            hintView?.visibility = View.GONE
            nameEditText?.visibility = View.VISIBLE
            clearIcon?.visibility = View.VISIBLE
            clearButton?.visibility = View.VISIBLE
            nameTextView?.visibility = View.GONE
        } else {
            commitView?.visibility = View.GONE
            hintView?.visibility = View.VISIBLE
            nameEditText?.visibility = View.GONE
            clearIcon?.visibility = View.GONE
            clearButton?.visibility = View.GONE
            nameTextView?.visibility = View.VISIBLE
        }
        // Both the text view and the edit field get the same starting name, or an empty string
        // when host or name is null.
        nameTextView?.text = dialogParam.host?.name ?: ""
        nameEditText?.setText(dialogParam.host?.name ?: "")
        // On each change the watcher reads name_status again, rather than using the value from
        // when it was added, and shows commit or the hint to match.
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (dialogParam.host?.name_status == 1) {
                    commitView?.visibility = View.VISIBLE
                    hintView?.visibility = View.GONE

                } else {
                    commitView?.visibility = View.GONE
                    hintView?.visibility = View.VISIBLE
                }
            }
        })
        nameEditText?.setOnFocusChangeListener { v, hasFocus -> onEditFocusChange(v, hasFocus) }
        clearButton?.setOnClickListener { onClearClick(it) }
        clearIcon?.setOnClickListener { onClearIconClick(it) }
        commitView?.setOnClickListener { onCommitClick(it) }
        cancelView?.setOnClickListener { onCancelClick(it) }
    }

    fun showDialog() {
        LogUtil.d(tag, "showDialog")
        // Nothing is shown unless the activity is reported alive, so the activity!! below only
        // runs after this check.
        if (!ActivityUtils.isActivityAlive(dialogParam.activity)) {
            return
        }
        // A repeat call while the dialog is showing is ignored.
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(dialogParam.activity!!)
        val inflater = LayoutInflater.from(dialogParam.activity)
        val dialogView = inflater.inflate(R.layout.dialog_name_edit, null)
        dialog?.setContentView(dialogView)
        this.dialogView = dialogView
        initDialogViews()
        setDialogViews()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // Only the width is forced to the screen width; the height comes from the layout. The
        // dialog sits at the bottom with a transparent background.
        lp?.width = ScreenUtils.getScreenWidth() // 宽度
        dialogWindow?.attributes = lp
        val attrs = dialogWindow?.attributes
        attrs?.dimAmount = 0f
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawableResource(R.color.black_0)
        dialog?.show()
    }

    /**
     * Clears the reference only when the dialog is reported showing.
     */
    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Validation runs before any request. "" is rejected with a prompt, "ABCD" (length 4) is
     * rejected as too long, and "张三丰" (length 3) is sent.
     */
    private fun commitEditName(editName: String) {
        LogUtil.d(tag, "commitEditName,editName=$editName,editName length=${editName.length}")
        if (TextUtils.isEmpty(editName)) {
            ToastUtils2.showShortToast("请输入亲友团名称")
            return
        }
        if (editName.length > 3) {
            ToastUtils2.showShortToast("至多3个汉字或3个字母")
            return
        }
        // The host id comes from LiveParamHolder, falling back to "" when there is no live param.
        val hostId = LiveParamHolder.getLiveParam()?.host_id ?: ""
        ApiClient.getInstance().getApiService().updateHostName(editName, hostId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                    override fun onComplete() {
                    }

                    // The Disposable is handed to BaseViewModel's addSubscribe.
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<EmptyResponse>) {
                        LogUtil.d(tag, "commitEditName,onNext,t=$t")
                        // The server message is toasted whatever the state; "server error" is
                        // shown when msg is null.
                        ToastUtils2.showShortToast(t.msg ?: "server error")
                        // Only state 200 counts as success. Any other state leaves name_status and
                        // the views as they were.
                        if (t.state == 200) {
                            //reset to init State
                            dialogParam.onAction?.invoke(editName)
                            // name_status drops to 0 before setDialogViews reruns, so the rerun
                            // hides the edit field and commit view and shows the text view and
                            // hint.
                            dialogParam.host?.let { host -> host.name_status = 0 }
                            setDialogViews()
                        }
                    }

                    // A failed request only toasts; the dialog stays open and unchanged.
                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")
                    }
                })
    }

    /**
     * Only gaining focus reports an event; losing focus does nothing.
     */
    private fun onEditFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val map = mutableMapOf<String, String>()
            map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
            map["room_id"] = LiveParamHolder.getLiveParam()?.room_id.toString()
            StatUtil.onEvent(65007012, map)
        }
    }

    /**
     * Clears the field and reports the same event id as the clear icon.
     */
    private fun onClearClick(view: View) {
        nameEditText?.setText("")
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
        map["room_id"] = LiveParamHolder.getLiveParam()?.room_id.toString()
        StatUtil.onEvent(65007013, map)
    }

    private fun onClearIconClick(view: View) {
        nameEditText?.setText("")
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
        map["room_id"] = LiveParamHolder.getLiveParam()?.room_id.toString()
        StatUtil.onEvent(65007013, map)
    }

    /**
     * The commit event is reported after commitEditName returns, whether or not validation passed.
     */
    private fun onCommitClick(view: View) {
        val editName = nameEditText?.text?.toString() ?: ""
        commitEditName(editName)
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
        map["room_id"] = LiveParamHolder.getLiveParam()?.room_id.toString()
        StatUtil.onEvent(65007011, map)
    }

    /**
     * Close dismisses and calls onIgnored without reporting an event.
     */
    private fun onCloseClick(view: View) {
        dismissDialog()
        dialogParam.onIgnored?.invoke()
    }

    /**
     * Cancel dismisses, calls onFollowed rather than onIgnored, and reports its own event.
     */
    private fun onCancelClick(view: View) {
        dismissDialog()
        dialogParam.onFollowed?.invoke()
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
        map["room_id"] = LiveParamHolder.getLiveParam()?.room_id.toString()
        StatUtil.onEvent(65007010, map)
    }
}

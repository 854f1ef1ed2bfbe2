/*
 * Lets the user name and create a photo album in the group passed in the intent extras. Each edit
 * of the name field sends a server check through checkAlbumName, whose reply for the current text
 * sets the shared canCreate and albumName state. onConfirmClick reads that state and, only when
 * the current text equals the last accepted name, queues the create request handled by
 * CreateAlbumCallback. On success the callback either opens the album detail screen or posts an
 * EventBus event, then finishes the activity. Leaving by the back icon or the back key goes
 * through a discard dialog, and analytics events tagged with groupId are recorded along the way.
 */
package cn.galvivo.modules.material.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.eventbus.MaterialAlbumCreateEvent
import cn.galvivo.modules.material.bean.CreatAlbumBody
import cn.galvivo.modules.material.bean.CreatAlbumResponseBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import api.ApiClient

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoAlbumCreatActivity : BaseActivity() {
    /**
     * Read from the "groupId" extra in initData; while it is null no name check is sent, so
     * albumName stays empty and confirm never matches a non-empty name.
     */
    var groupId: String? = null
    /**
     * Read from the "from" extra, defaulting to 0; only the value 2 changes what happens after a
     * successful create.
     */
    private var fromSource = 0

    lateinit var iv_back: ImageView
    lateinit var name_input: EditText
    lateinit var tv_confirm: TextView
    lateinit var tv_name_tips: TextView

    /**
     * Starts true and is then set by each check reply for the current text: true when the name is
     * accepted, false on rejection or network failure.
     */
    var canCreate = true
    /**
     * Holds the last name the server accepted for the text as typed. Confirm sends this value.
     */
    var albumName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_album_create)
        iv_back = findViewById(R.id.iv_back)
        name_input = findViewById(R.id.name_input)
        tv_confirm = findViewById(R.id.tv_confirm)
        tv_name_tips = findViewById(R.id.tv_name_tips)

        iv_back.setOnClickListener {
            showDiscardDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        initData()
    }

    fun initData() {
        groupId = intent.getStringExtra("groupId")
        fromSource = intent.getIntExtra("from" , 0)

        name_input.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty text sends no check and leaves canCreate and albumName unchanged; confirm
                // still requires the text to equal albumName.
                if (s == null || s.isEmpty()) {
                    tv_confirm.background = resources.getDrawable(R.drawable.shape_confirm_enable)
                } else {
                    // Every edit sends its own request; replies may arrive in any order, and only
                    // the reply for the text as it stands decides canCreate.
                    checkAlbumName(s.toString())
                    tv_confirm.background = resources.getDrawable(R.drawable.shape_confirm)
                }
            }
        })

        tv_confirm.setOnClickListener {
            onConfirmClick(it)
        }

        // Records an analytics event each time the field gains focus; a null groupId is sent as
        // the string "null" because of toString().
        name_input.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                var event = mutableMapOf<String,String>()
                event.put("groupId", groupId.toString())
                StatUtil.onEvent(53707003, event)
            }
        }

        var event = mutableMapOf<String,String>()
        event.put("groupId", groupId.toString())
        StatUtil.onEvent(53707001, event)

    }

    // Asks the server whether the name can be used; a rejected name shows the server's message.
    fun checkAlbumName(name: String){
        if(groupId!=null) {
            ApiClient.getInstance().apiService.checkAlbumName(groupId!!,name).enqueue(object: Callback<BaseResponse<EmptyResponse>> {
                override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                    // Drops replies for text that has since changed: if the user types "ab" then
                    // "abc", a late reply for "ab" is ignored here.
                    if (name != name_input.text.toString()) return
                    tv_name_tips.visibility = View.GONE
                    canCreate = false
                }

                override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                    if (name != name_input.text.toString()) return
                    // A missing body counts as accepted, the same as state 200, so albumName takes
                    // this name.
                    if(response.body() == null ||response.body()!!.state ==200){
                        tv_name_tips.visibility = View.GONE
                        albumName = name
                        canCreate = true
                    }else{
                        tv_name_tips.visibility = View.VISIBLE
                        tv_name_tips.setText(response.body()?.msg)
                        canCreate = false
                    }
                }
            })
        }
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(it:View) {
        // The text must be non-empty and match albumName from the last accepted check, which is
        // the name sent.
        if(canCreate && albumName == name_input.text.toString() &&ValidationUtils.isStringNotEmpty(name_input.text.toString())){
            showLoading()
            val body = CreatAlbumBody()
            body.group_id = groupId
            body.name = albumName
            // The callback keeps this activity so it can close the loading dialog and finish the
            // screen; the analytics event below is recorded as soon as the request is queued,
            // before any reply.
            ApiClient.getInstance().apiService.createPhotoAlbumLive(body).enqueue(CreateAlbumCallback(this))

            var event = mutableMapOf<String,String>()
            event.put("groupId", groupId.toString())
            event.put("nName", albumName)
            StatUtil.onEvent(53707004, event)
        }else{
            // Shown when the check for the current text is still pending, was rejected or failed,
            // or when the text is empty.
            ToastUtils2.showShortToast("请重新输入相册名")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private class CreateAlbumCallback(private val activity: PhotoAlbumCreatActivity):Callback<BaseResponse<CreatAlbumResponseBean>>{
        /**
         * A network failure closes the progress dialog and shows the error message.
         */
        override fun onFailure(call: Call<BaseResponse<CreatAlbumResponseBean>>, t: Throwable) {
            activity.hideLoading()
            ToastUtils2.showShortToast(t.message)
        }

        override fun onResponse(call: Call<BaseResponse<CreatAlbumResponseBean>>, response: Response<BaseResponse<CreatAlbumResponseBean>>) {
            activity.hideLoading()

            // The progress dialog is closed before this early return.
            if(activity.groupId == null ||response.body() == null){
                if (response.body() == null) ToastUtils2.showShortToast(response.message())
                return
            }

            // A body with any state other than 200 shows the server's msg as a toast and leaves
            // the screen open so the user can retry.
            if(response.body()?.state == 200){
                // from == 2 opens the new album directly; otherwise the album list is notified
                if(activity.fromSource == 2){
                    PhotoAlbumDetailActivity.launch(response.body()!!.data.id, activity, activity.groupId)
                }else{
                    EventBus.getDefault().post(MaterialAlbumCreateEvent(response.body()!!.data.id))
                }
                activity.finish()
            }else{
                ToastUtils2.showShortToast(response.body()?.msg)
            }
        }
    }

    /**
     * Reached from both the back icon and the back key; setCanceledOnTouchOutside(false) stops the
     * dialog from closing when the user touches outside it, so they must pick one of the two
     * actions.
     */
    fun showDiscardDialog() {
        val dialog = CommonDialog(this)
        dialog.setConfirmTextColor(resources.getColor(R.color.round_button_hypertext))
        dialog.setCancelTextColor(resources.getColor(R.color.round_button_hypertext))
        dialog.setTitle(resources.getString(R.string.hint))
        dialog.setMessage("确认要放弃创建相册吗？")
        dialog.setCancelText("放弃创建")
        dialog.setConfirmText("继续创建")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(CancelDialogListener(dialog, this))

        AppUtil.safeShow(dialog)
    }

    private class CancelDialogListener(private val dialog: CommonDialog, private val activity: PhotoAlbumCreatActivity) : CommonDialog.ActionListener {
        /**
         * The cancel action abandons creation: it closes the dialog, finishes the activity and
         * records an analytics event, while onConfirm only closes the dialog and keeps the user on
         * this screen.
         */
        override fun onCancel() {
            dialog.dismiss()
            activity.finish()

            var event = mutableMapOf<String,String>()
            event.put("groupId", activity.groupId.toString())
            StatUtil.onEvent(53707002, event)
        }

        override fun onConfirm() {
            dialog.dismiss()
        }
    }

    companion object {
        fun start(groupId: String?, context: Context, fromType: Int) {
            // The cast requires context to be an Activity; passing any other Context throws
            // ClassCastException here.
            val intent = Intent(context as Activity, PhotoAlbumCreatActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("from", fromType)
            context.startActivity(intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so leaving always goes through the discard dialog; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDiscardDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}

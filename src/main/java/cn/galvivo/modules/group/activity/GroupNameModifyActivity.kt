/*
 * Edits a group name received through intent extras and checks the new name with the server. The
 * first time the screen opens, a preference flag makes it show a notice dialog that cannot be
 * cancelled. The dialog's button only dismisses it after a countdown has finished, and stat events
 * are logged when the dialog is shown and when it is confirmed. Every edit passes through
 * TextSanitizer. Saving an unchanged name just closes the screen. Otherwise a 403 state shows the
 * server's message, and any other response body returns the name to the caller with RESULT_OK.
 */
package cn.galvivo.modules.group.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil
import api.ApiClient

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.MyPreference
import cn.galvivo.util.TextSanitizer
import cn.galvivo.util.TimeCounter
import cn.galvivo.util.ToastUtils2

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupNameModifyActivity : BaseActivity() {

    /**
     * Becomes true only in the countdown's onComplete and is what lets the dialog's button dismiss
     * it.
     */
    private var hasRead: Boolean = false
    lateinit var iv_back: ImageView
    lateinit var et_name: EditText
    lateinit var tv_save: TextView
    lateinit var tv_altert: TextView

    private var originalName: String? = null
    private var groupId : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_name_modify)

        iv_back = findViewById(R.id.iv_back)
        et_name = findViewById(R.id.et_name)
        tv_save = findViewById(R.id.tv_save)
        tv_altert = findViewById(R.id.tv_altert)

        // initView runs first so that the TextWatcher is already attached when initData calls
        // setText, and the prefilled name is sanitized too.
        initView()
        initData()
    }

    fun initData() {
        val intent = intent
        originalName = intent.getStringExtra("group_name_modify")
        if (originalName != null) {
            et_name.setText(originalName)
        }

        groupId = intent.getStringExtra("group_id")

        // The flag is set right after the dialog is shown, so the notice appears only once even if
        // the user leaves before confirming.
        if(!MyPreference.getDialogShowed()){
            showReadDialog()
            val statMap = mutableMapOf<String, String>()
            statMap["groupId"] = groupId.toString()
            StatUtil.onEvent(53814009, statMap)
        }    }

    fun showReadDialog() {

        // Declared before the TimeCounter is built so that onComplete can reach the counter
        // through the closure and stop it.
        var counter: TimeCounter? = null

        val dialog = CustomDialog(this, R.layout.constom_dialog_normal, R.style.DialogTheme, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0)
        dialog.setCancelable(false)
        val tv_know = dialog.findViewById<TextView>(R.id.tv_know)

        tv_know.setOnClickListener{
            // Taps before the countdown finishes are ignored, and because the dialog is not
            // cancellable they cannot close it another way.
            if(hasRead){
                dialog.dismiss()
                val statMap = mutableMapOf<String, String>()
                statMap["groupId"] = groupId.toString()
                StatUtil.onEvent(538140010, statMap)
            }
        }
        dialog.show()
        MyPreference.setDialogShowed(true)
        counter = TimeCounter(0,4,0,1000,object : TimeCounter.TickListener{
            override fun onTick(millisUntilFinished: Long) {
                val string = resources.getString(R.string.group_alter_read)
                val format = String.format(string, (3-millisUntilFinished).toString())
                tv_know.text = format
            }

            override fun onComplete() {
                counter?.stop()
                hasRead=true
                tv_know.text="我已阅读"
            }


        })
        counter.start()
    }

    fun initView() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_save.setOnClickListener {
            // Only an empty field is rejected; text made of characters the sanitizer keeps is sent
            // as typed.
            if(et_name.text.isEmpty()){
                ToastUtils2.showShortToast("请输入群名称")
                return@setOnClickListener
            }
            // When no original name was passed, any non-empty text counts as a change and is
            // submitted.
            if(originalName!=et_name.text.toString()){
                submitGroupName(et_name.text.toString())
            }else{
                finish()
            }
        }
        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //不需要操作
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //不需要操作
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val originStr = et_name.text.toString()
                val str = TextSanitizer.sanitize(originStr)
                // Calling setText here fires this watcher again; the cycle ends once sanitize
                // returns its input unchanged. The cursor moves to the end after each change,
                // including edits made in the middle.
                if (originStr != str) {
                    et_name.setText(str)
                    et_name.setSelection(str.length)
                }else{
                    et_name.setSelection(originStr.length)
                }
            }
        })
    }

    fun submitGroupName(groupName:String){
        // Only the name is sent; groupId is not part of this request.
        ApiClient.getInstance().apiService.checkGroupName(groupName).enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                // On a network failure the screen stays open with the edited text, so the user can
                // save again.
                ToastUtils2.showShortToast("保存失败，请检查网络后重试")
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                // With no body, as Retrofit gives for an unsuccessful HTTP status, nothing happens
                // and the screen stays as it is.
                if(response!!.body()!=null){
                    if(response.body()!!.state==403){
                        tv_altert.text = response.body()!!.msg
                        tv_altert.visibility = View.VISIBLE
                    }else{
                        tv_altert.visibility = View.GONE
                        val intent = Intent()
                        // The caller reads the new name from the "group_name" extra of the result
                        // intent.
                        intent.putExtra("group_name",et_name.text.toString())
                        setResult(RESULT_OK,intent)
                        finish()
                    }
                }
            }
        })


    }

}

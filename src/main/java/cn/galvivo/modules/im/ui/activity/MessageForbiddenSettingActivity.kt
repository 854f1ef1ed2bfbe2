/*
 * Lets a group member turn mute-all on or off for an IM group through the Tencent IM SDK. initData
 * reads the group id, the current mute state and a role code from the intent, then sets the button
 * text. A click sends a V2TIMGroupInfo carrying only the group id and the inverted mute flag. Only
 * on success does the local flag flip, the text refresh and a SendSilenceEvent with the role label
 * get posted on EventBus. A failed call shows a toast and leaves the state unchanged.
 */
package cn.galvivo.modules.im.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.EventBus
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.im.model.bean.SendSilenceEvent
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager

class MessageForbiddenSettingActivity : BaseActivity() {
    lateinit var tv_set: TextView
    lateinit var layout_top: ConstraintLayout
    var groupId: String? = ""
    /**
     * Mirrors the group's mute-all state. It is changed only in the success callback, so a failed
     * request keeps the old value.
     */
    var isForbidden = false
    private var roleLabel = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forbidden_message_setting)
        tv_set = findViewById(R.id.tv_set)
        layout_top = findViewById(R.id.layout_top)
        tv_set.setOnClickListener {
            if(isFastDoubleClick) return@setOnClickListener
            // With an empty group id the click does nothing and no request is made.
            if (ValidationUtils.isStringNotEmpty(groupId)) {
                val modifyInfo = V2TIMGroupInfo()
                modifyInfo.groupID = groupId
                // Example: with isForbidden false the request asks for isAllMuted true, and after
                // success the button shows the cancel-forbidden text.
                modifyInfo.isAllMuted = !isForbidden
                V2TIMManager.getGroupManager().setGroupInfo(modifyInfo, object : V2TIMCallback {
                    override fun onSuccess() {
                        ToastUtils2.showShortToast("操作成功")
                        isForbidden = !isForbidden
                        updateMuteText()
                        EventBus.getDefault()
                            .post(SendSilenceEvent(isForbidden, roleLabel))
                    }

                    override fun onError(code: Int, desc: String) {
                        ToastUtils2.showShortToast("操作失败,请重试")
                    }
                })
            }
        }
        layout_top.findViewById<TextView>(R.id.tv_title).text = getString(R.string.string_message_forbidden)
        layout_top.findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        // Called after tv_set is assigned, because updateMuteText reads this lateinit field and
        // would throw if it were still unset.
        initData()
    }

    fun initData() {
        val bundle = intent
        groupId = bundle?.getStringExtra("groupId") ?: ""
        isForbidden = bundle.getBooleanExtra("isSilence", false)
        // Role code 17 gives the super label and 18 gives the admin label. Any other code,
        // including the default 0 when the extra is absent, gives the member label.
        roleLabel = when(bundle.getIntExtra("class_role", 0)) {
            17 -> getString(R.string.string_user_type_super)
            18 -> getString(R.string.string_user_type_admin)
            else -> getString(R.string.string_user_type_member)
        }
        updateMuteText()
    }

    fun updateMuteText() {
        if (isForbidden) {
            tv_set.text = getString(R.string.string_cancel_message_forbidden)
        } else {
            tv_set.setText(R.string.string_set_message_forbidden)
        }
    }
}

/*
 * Lets a group manager turn two group-wide silence flags on and off: silencing all members, and
 * blocking sharing. Each flag has its own checkbox row. initData asks the presenter for the
 * current flags, and showForbiddenData then sets both boxes from the reply. Turning a flag on goes
 * through a confirm dialog, while turning it off is sent at once. A box is marked checked only
 * when the presenter calls showForbiddenSuccess, so the view never shows "on" before the server
 * agrees. A third row opens the member list in silence mode, for silencing individual members.
 */
package cn.galvivo.modules.group.activity

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import cn.galvivo.R
import cn.galvivo.modules.group.model.bean.ManagerForbiddenBean
import cn.galvivo.modules.group.model.bean.ManagerSpeakerInfo
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.CheckBoxGroupView
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtil
import contract.ForbiddenView
import contract.ManagerSpeakPresenter
import app.group.presenter.SpeakerPresenter

class ManagerSpeakActivity: BaseVpActivity<ManagerSpeakPresenter>(),ForbiddenView {

    lateinit var topBar: TopBar
    lateinit var cb_forbidden_all: CheckBoxGroupView
    lateinit var cbv_share: CheckBoxGroupView
    lateinit var cl_forbidden_some: ConstraintLayout

    /**
     * Read from the intent in initData, where a missing extra becomes "". Every presenter call
     * passes it, and so does the member-list intent.
     */
    var groupId: String? = null
    var isForbidden:Boolean =false

    override val layoutRes: Int
        get() = R.layout.activity_manager_speak_mine

    override fun initAfterStatusBar() {
        topBar = findViewById(R.id.topBar)
        cb_forbidden_all = findViewById(R.id.cb_forbidden_all)
        cbv_share = findViewById(R.id.cbv_share)
        cl_forbidden_some = findViewById(R.id.cl_forbidden_some)

        topBar.setTitle(getString(R.string.manager_speak))
        val drawable = resources.getDrawable(R.drawable.bg_check_group, null)
        val drawable2 = resources.getDrawable(R.drawable.bg_check_bar, null)
        cb_forbidden_all.setCheckBackgroundColor(drawable)
        cbv_share.setCheckBackgroundColor(drawable2)
        // Checking the box does not send anything yet. The tick is undone at once and the confirm
        // dialog decides. Unchecking sends value 0 with the last argument false and needs no
        // confirmation.
        cb_forbidden_all.setOnCheckedChangeListener { view: CheckBoxGroupView, isChecked: Boolean ->
            if (isChecked) {
                cb_forbidden_all.setCheckState(false)
                showSilenceConfirm(false)
            } else {
                val mInfo = ManagerSpeakerInfo("shutup_all", 0)
                mPresenter?.updateSpeaker(groupId ?: "",mInfo,false,false)
            }
        }
        // Same flow as the all-silence box, but for the share flag, so the third argument is true.
        // The presenter hands that flag back to showForbiddenSuccess to pick the row to check.
        cbv_share.setOnCheckedChangeListener { view: CheckBoxGroupView, isChecked: Boolean ->
            if (isChecked) {
                cbv_share.setCheckState(false)
                showSilenceConfirm(true)
            } else {
                val mInfo = ManagerSpeakerInfo("share_forbidding", 0)
                mPresenter?.updateSpeaker(groupId ?: "",mInfo,true,false)
            }
        }
        // The member list gets is_silence=true and the group id under the key "groupid", all lower
        // case.
        cl_forbidden_some.setOnClickListener {
            val mIntent = Intent(this, GroupMemberListActivity::class.java)
            mIntent.putExtra("is_silence",true)
            mIntent.putExtra("groupid",groupId ?: "")
            startActivity(mIntent)
        }
    }

    override fun getPresenter(): ManagerSpeakPresenter? {
        return SpeakerPresenter(this)
    }

    override fun initData() {
        groupId = intent.getStringExtra("groupId") ?: ""
        // The !! cannot fail, because the line above replaces null with "".
        mPresenter?.loadForbiddenInfo(groupId!!)
    }

    /**
     * 弹出禁言确认弹框
     */
    fun showSilenceConfirm(isShare: Boolean) {
        val mDialog = CommonDialog(this)
        mDialog.setTitleVisible(false)
        val mSilenceStr = if (isShare) {
            getString(R.string.prompt_silenceall)
               } else {
            getString(R.string.prompt_silenceall_open)
        }
        mDialog.setMessage(mSilenceStr)
        mDialog.setCancelText(getString(R.string.manager_cancel))
        mDialog.setConfirmText(getString(R.string.manager_sure))
        mDialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                mDialog.dismiss()
            }

            override fun onConfirm() {
                 val mInfo =if (isShare){
                      ManagerSpeakerInfo("share_forbidding", 1)
                 }else{
                     ManagerSpeakerInfo("shutup_all", 1)
                 }
                mPresenter?.updateSpeaker(groupId ?: "",mInfo,isShare,true)

            }
        })
        mDialog.show()
    }

    /**
     * A null reply counts as both flags being off. A flag is on only when its value is exactly 1,
     * so 0 or any other number leaves the box unchecked.
     */
    override fun showForbiddenData(data: ManagerForbiddenBean?) {
        if (data != null && data.shutup_all == 1) {
            cb_forbidden_all.setCheckState(true)
            cb_forbidden_all.refreshState()
        } else {
            cb_forbidden_all.setCheckState(false)
            cb_forbidden_all.refreshState()
        }
        if (data != null && data.share_forbidding == 1) {
            cbv_share.setCheckState(true)
            cbv_share.refreshState()
        } else {
            cbv_share.setCheckState(false)
            cbv_share.refreshState()
        }
    }

    override fun showForbiddenResult(msg: String?) {
        msg?.let { ToastUtil.showShortToast(it) }
    }

    /**
     * Called only after a confirmed "turn on" succeeds, which is why it only ever checks a box.
     * Turning a flag off shows no change here.
     */
    override fun showForbiddenSuccess(isShare: Boolean) {
        if (isShare) {
            cbv_share.setCheckState(true)
            cbv_share.refreshState()
        } else {
            cb_forbidden_all.setCheckState(true)
            cb_forbidden_all.refreshState()
        }
        ToastUtil.showShortToast("操作成功")
    }
}

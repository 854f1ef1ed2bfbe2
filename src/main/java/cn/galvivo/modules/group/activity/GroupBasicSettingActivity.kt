/*
 * Shows a group's basic settings and sends the owner's changes back through a presenter. initData
 * reads the "groupId" extra and asks the presenter for the config. The presenter answers through
 * showBasicView, which fills the texts, icons, switches and avatar rows and starts a countdown for
 * the auto-clear time. Switch changes, auto-clear choices and returns from the admin screen go
 * back through the presenter, and their success paths reload the config, so showBasicView runs
 * many times. groupId is shared by every handler, and the lateinit views must be bound in
 * initAfterStatusBar before showBasicView first runs.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import analytics2.StatUtil

import app.util2.ImageLoader

import model.PopItem

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.QuanDataV5
import cn.galvivo.evvivo.ui.dialog.BottomPopSelectDialog
import cn.galvivo.modules.group.model.bean.AutoClearMemberBean
import cn.galvivo.modules.group.model.bean.GroupApplyStatusBean
import cn.galvivo.modules.group.model.bean.GroupBasicSettingBean
import cn.galvivo.modules.group.model.bean.GroupMemberExitSettingBean
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.CheckBoxGroupView
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.TimeCounter
import cn.galvivo.util.TimeUtils
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.DensityUtils

import api.ApiClient

import app.group.presenter.GroupSettingPresenter

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import contract.BasicSettingPresenter
import contract.BasicSettingView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 群聊基础设置页
 */
class GroupBasicSettingActivity : BaseVpActivity<BasicSettingPresenter>(), BasicSettingView {


    /**
     * Each of these view fields is bound by findViewById in initAfterStatusBar, and reading one
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var cl_manager_setting: ConstraintLayout
    lateinit var cbv_uncheck: CheckBoxGroupView
    lateinit var cbv_uncheck2: CheckBoxGroupView
    lateinit var cl_member_kick: ConstraintLayout
    lateinit var cl_will_member_clear: ConstraintLayout
    lateinit var cl_no_member_clear: ConstraintLayout
    lateinit var cl_group_info: ConstraintLayout
    lateinit var tv_admin_setting: TextView
    lateinit var tv_group_join_uncheck: TextView
    lateinit var tv_auto_kick: TextView
    lateinit var tv_record: TextView
    lateinit var tv_group_invite_check: TextView
    lateinit var group_recode: ConstraintLayout
    lateinit var tv_auto_kick_tips: TextView
    lateinit var tv_time: TextView
    lateinit var tv_record_detail: TextView
    lateinit var tv_add_admin: TextView
    lateinit var iv_record: ImageView
    lateinit var iv_kick: ImageView
    lateinit var iv_uncheck: ImageView
    lateinit var iv_invite_check: ImageView
    lateinit var iv_admin_set: ImageView
    lateinit var rl_admin: RelativeLayout
    lateinit var rl_kick: RelativeLayout

    /**
     * Comes from the intent in initData; while it is null, every presenter call and screen launch
     * guarded by groupId != null is skipped.
     */
    private var groupId: String? = null
    /**
     * Replaced on each showBasicView after the previous one is stopped, and stopped again in
     * onDestroy.
     */
    private var timeCounter: TimeCounter? = null
    /**
     * Set when an auto-clear choice is sent, and dismissed by either the success or the failure
     * callback of that request.
     */
    private var progressDialog: CustomProgressDialog? = null //加载dialog

    private var countDownTimer: CountDownTimer?= null


    override val layoutRes: Int
        get() = 2131558555

    /**
     * The returned presenter reports back through the show* overrides of BasicSettingView in this
     * class.
     */
    override fun getPresenter(): BasicSettingPresenter {
        return GroupSettingPresenter(this)
    }

    /**
     * The extra is the one put by the companion start; without it nothing loads and the screen
     * keeps its layout defaults.
     */
    override fun initData() {
        groupId = intent.getStringExtra("groupId")
        if (groupId != null) {
            mPresenter?.loadBasicConfig(groupId!!)
        }
    }

    /**
     * Binds every view first, then wires listeners that only forward to the private handlers, so
     * the handlers can rely on bound views.
     */
    override fun initAfterStatusBar() {
        cl_manager_setting = findViewById(R.id.cl_manager_setting)
        cl_member_kick = findViewById(R.id.cl_member_kick)
        cl_will_member_clear = findViewById(R.id.cl_will_member_clear)
        cl_no_member_clear = findViewById(R.id.cl_no_member_clear)
        cl_group_info = findViewById(R.id.cl_group_info)
        group_recode = findViewById(R.id.group_recode)


        cbv_uncheck = findViewById(R.id.cbv_uncheck)
        cbv_uncheck2 = findViewById(R.id.cbv_uncheck2)
        tv_admin_setting = findViewById(R.id.tv_admin_setting)
        tv_group_join_uncheck = findViewById(R.id.tv_group_join_uncheck)
        tv_group_invite_check = findViewById(R.id.tv_group_invite_check)
        tv_auto_kick = findViewById(R.id.tv_auto_kick)
        tv_record = findViewById(R.id.tv_record)
        tv_auto_kick_tips = findViewById(R.id.tv_auto_kick_tips)
        tv_time = findViewById(R.id.tv_time)
        tv_record_detail = findViewById(R.id.tv_record_detail)
        tv_add_admin = findViewById(R.id.tv_add_admin)

        iv_record = findViewById(R.id.iv_record)
        iv_kick = findViewById(R.id.iv_kick)
        iv_uncheck = findViewById(R.id.iv_uncheck)
        iv_invite_check = findViewById(R.id.iv_invite_check)
        iv_admin_set = findViewById(R.id.iv_admin_set)

        rl_admin = findViewById(R.id.rl_admin)
        rl_kick = findViewById(R.id.rl_kick)


        cl_manager_setting.setOnClickListener { v ->
            openAdminRecall(v)
        }
        // Both switches report their new state, which the handlers turn into a 1/0 status for the
        // server.
        cbv_uncheck.setOnCheckedChangeListener { view, isChecked ->
            onJoinCensorChanged(view, isChecked)
        }
        cbv_uncheck2.setOnCheckedChangeListener { view, isChecked ->
            onInviteJoinChanged(view, isChecked)
        }
        cl_member_kick.setOnClickListener { v ->
            onAutoKickClick(v)
        }

        cl_will_member_clear.setOnClickListener { v ->
            openKickMemberForResult(v)
        }
        cl_no_member_clear.setOnClickListener { v ->
            openKickMember(v)
        }
        cl_group_info.setOnClickListener { v ->
            onGroupInfoClick(v)
        }
    }


    /**
     * Stops the countdown built in showBasicView, whose listener holds this activity and would
     * otherwise keep writing tv_time and calling the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.stop()
    }

    /**
     * Draws 22dp avatars stacked from the right edge leftwards, e.g. three users give user 0 flush
     * right, user 1 to its left and user 2 further left, each overlapping the previous one by 6dp.
     */
    fun showMemberAvatars(users: List<QuanDataV5.User?>, rl_avatars: ViewGroup) {
        // Clears the previous avatars because each config reload calls this again on the same
        // container.
        rl_avatars.removeAllViews()
        var params: RelativeLayout.LayoutParams
        var imageView: ImageView
        for (i in users.indices) {
            //动态添加头像
            imageView = ImageView(this)
            if (i != 0) {
                params =
                    RelativeLayout.LayoutParams(DensityUtils.dp2px(22f), DensityUtils.dp2px(22f))
                // Child i-1 is the view added in the previous pass, since the container was
                // emptied first, so each avatar anchors to the one before it.
                params.addRule(RelativeLayout.LEFT_OF, rl_avatars.getChildAt(i - 1).id)
                // The negative margin pulls each avatar 6dp over its right neighbour to give the
                // overlapping look.
                params.rightMargin = DensityUtils.dp2px(-6f)
            } else {
                params =
                    RelativeLayout.LayoutParams(DensityUtils.dp2px(22f), DensityUtils.dp2px(22f))
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.rightMargin = DensityUtils.dp2px(0f)
            }
            // An id is needed because the next avatar's LEFT_OF rule refers to this view by id.
            imageView.id = (0..100000).random()
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.layoutParams = params
            // A null user still gets an empty ImageView, so view indices keep matching list
            // indices for the LEFT_OF chain.
            if (users[i] != null) {
                ImageLoader.loadImageLegacyNoTransform(
                    mContext,
                    users[i]!!.icon_url,
                    0,
                    imageView
                )
            }
            rl_avatars.addView(imageView)
        }
    }

    override fun showBasicFailView(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    /**
     * Each row shows the server's content text, or a local string resource when content is null; a
     * missing icon_url is passed to the loader as "".
     */
    override fun showBasicView(data: GroupBasicSettingBean) {
        tv_admin_setting.text = if (data.edit_admin?.content != null) data.edit_admin?.content else getString(2131888320)
        tv_group_join_uncheck.text = if (data.joined_censor?.content != null) data.joined_censor?.content else getString(2131887016)

        tv_group_invite_check.text = if (data.invite_join_audit?.content != null) data.invite_join_audit?.content else getString(2131886981)
        tv_auto_kick.text = if (data.auto_kick?.content != null) data.auto_kick?.content else getString(2131886327)
        val auto_kick = if (data.auto_kick?.icon_url != null) {
            data.auto_kick!!.icon_url
        } else {
            ""
        }
        ImageLoader.loadImage(this, auto_kick, 0, iv_kick)
        val joined_censor = if (data.joined_censor?.icon_url != null) {
            data.joined_censor!!.icon_url
        } else {
            ""
        }
        ImageLoader.loadImage(this,joined_censor, 0, iv_uncheck)
        val invite_join_audit =
            if (data.invite_join_audit?.icon_url != null) {
                data.invite_join_audit!!.icon_url
            } else {
                ""
            }
        ImageLoader.loadImage(
            this,
            invite_join_audit,
            0,
            iv_invite_check
        )
        val edit_admin = if (data.edit_admin?.icon_url != null) {
            data.edit_admin!!.icon_url
        } else {
            ""
        }
        ImageLoader.loadImage(this,edit_admin , 0, iv_admin_set)

        //群日志
        if (data.group_logs != null) {
            // The log row appears only when group_logs is present, and its click listener captures
            // this data so the route used is the one from this load.
            group_recode.visibility = View.VISIBLE
            ImageLoader.loadImage(
                this,
                if (data.group_logs?.icon_url != null) data.group_logs!!
                    .icon_url else "",
                0,
                iv_record
            )
            tv_record.text =
                if (data.group_logs?.content != null) data.group_logs!!
                    .content else ""
            tv_record_detail.text =
                if (data.group_logs?.desc != null) data.group_logs!!
                    .desc else ""

            group_recode.setOnClickListener { v ->
                onGroupRecordClick(data, v)
            }
        } else {
            group_recode.visibility = View.GONE
        }


        // With no admins the add prompt is shown and old avatars are cleared; otherwise the prompt
        // hides and the admins are drawn as avatars.
        if (data.edit_admin?.users == null || data.edit_admin?.users?.isEmpty() == true) {
            tv_add_admin.visibility = View.VISIBLE
            rl_admin.removeAllViews()
        } else {
            tv_add_admin.visibility = View.GONE
            showMemberAvatars(data.edit_admin!!.users!!, rl_admin)
        }


        // Only status 1 checks a switch; any other value unchecks it, and a missing section leaves
        // the switch as it was.
        if (data.joined_censor != null) {
            cbv_uncheck.setChecked(data.joined_censor!!.status == 1)
        }
        if (data.invite_join_audit != null) {
            cbv_uncheck2.setChecked(
                data.invite_join_audit!!.status == 1
            )
        }
        if (data.auto_kick != null) {
            // A null desc becomes "" so the tips text from an earlier load is overwritten.
            val text = data.auto_kick!!.desc ?: ""
            tv_auto_kick_tips.text = text

            // Status 0 hides both clear rows. Any other status shows either the no-member row for
            // an empty or null user list, or the pending-clear row with avatars and an exposure
            // event.
            if (data.auto_kick!!.status == 0) {
                cl_no_member_clear.visibility = View.GONE
                cl_will_member_clear.visibility = View.GONE
            } else {
                if (data.auto_kick!!.users == null || data.auto_kick!!.users!!
                        .isEmpty()
                ) {
                    cl_will_member_clear.visibility = View.GONE
                    cl_no_member_clear.visibility = View.VISIBLE
                    rl_kick.removeAllViews()
                } else {
                    cl_will_member_clear.visibility = View.VISIBLE
                    cl_no_member_clear.visibility = View.GONE
                    showMemberAvatars(data.auto_kick!!.users!!, rl_kick)
                    StatUtil.onEvent(60014013) // 群设置曝光: 群自动清理
                }
            }


        }


        // Old timers are stopped before a new one is made; without this, each reload would leave
        // another counter writing tv_time.
        countDownTimer?.cancel()
        timeCounter?.stop()
        try {
            if (data.auto_kick != null) {
                // The counter is given auto_kick.seconds, or 0 when that is null, with a 1000
                // step; only an auto_kick section gets a countdown.
                timeCounter = TimeCounter(
                    0,
                    if (data.auto_kick?.seconds != null) data.auto_kick!!
                        .seconds else 0,
                    0,
                    1000,
                    object : TimeCounter.TickListener {
                        override fun onTick(millis: Long) {
                            // The shown time is auto_kick.seconds minus the value passed to
                            // onTick, formatted by TimeUtils.formatHms.
                            val text = TimeUtils.formatHms(data.auto_kick!!.seconds - millis)
                            tv_time.text = text
                        }

                        override fun onComplete() {
                            if (groupId != null) {
                                // When the countdown ends the config is reloaded, so the next
                                // countdown is built from fresh server data.
                                mPresenter?.loadBasicConfig(groupId!!)
                            }

                        }
                    })
                timeCounter!!.start()
            }
        } catch (e: Exception) {
        }


    }


    override fun showGroupApplyStatusSetView(msg: String, code: Int) {
        ToastUtil.showShortToast(msg)
        // The message is always shown, but the settings are reloaded only on code 200, so the
        // switches then show the server's saved state.
        if (code == 200 && groupId != null) {
            mPresenter?.loadBasicConfig(groupId!!)
        }
    }


    fun showGroupApplyStatusView(code: Int) {
    }


    /**
     * Closes the dialog opened in onAutoClearItemSelected so a failed request does not leave it on
     * screen.
     */
    override fun showMemberClearSettingFailView(msg: String) {
        ToastUtil.showShortToast(msg)
        AppUtil.safeDismiss(progressDialog)
    }

    /**
     * On success the dialog closes and the config reloads, which rebuilds the auto-clear rows and
     * restarts the countdown.
     */
    override fun showMemberClearSettingSuccessView(msg: String, des: String, code: Int) {
        ToastUtil.showShortToast(msg)
        AppUtil.safeDismiss(progressDialog)
        if (groupId != null) {
            mPresenter?.loadBasicConfig(groupId!!)
        }
    }

    /**
     * Arrives after onAutoKickClick asked for the exit config, and opens the picker built from it.
     */
    override fun showSuccessView(data: List<GroupMemberExitSettingBean.ConfigBean>, des: String?) {
        showExitConfigDialog(data, des)
    }

    /**
     * Adds one item per config, keyed by its day, with the flag true only where is_used is 1, then
     * one extra item for des, if any, with id 0 and third argument 1 where configs use 0.
     */
    fun showExitConfigDialog(data: List<GroupMemberExitSettingBean.ConfigBean>, des: String?) {
        var list = mutableListOf<PopItem>()
        val bottomPopSelectDialog = BottomPopSelectDialog(this)

        for (i in data.indices) {
            if (data[i].is_used == 1) {
                list.add(PopItem(data[i].day, "${data[i].desc}", 0, true))
            } else {
                list.add(PopItem(data[i].day, "${data[i].desc}", 0, false))
            }
        }
        des?.let {
            list.add(PopItem(0, it, 1, false))
        }


        bottomPopSelectDialog.setItems(list)
        // A picked item goes straight to the server request; the dialog keeps no state of its own
        // here.
        bottomPopSelectDialog.setListener { item ->
            onAutoClearItemSelected(item)
        }
        bottomPopSelectDialog.show()
    }


    /********  onClick *********/
    private fun onAutoClearItemSelected(item: PopItem) {
        // The picked item's id, which is the config's day for config items, becomes the value sent
        // in the bean.
        val bean = AutoClearMemberBean(item.id)
        if (groupId != null) {
            // The dialog is kept in the field so the success and failure callbacks can dismiss it.
            progressDialog = AppUtil.showProgressDialog(
                mContext,
                MyApplication.getToString(2131888399)
            ) //show加载弹出框
            // item.name is passed along with the bean.
            mPresenter?.setAutoClearSetting(bean, groupId!!, item.name ?: "")
        }
    }

    /**
     * 管理员设置
     */
    @SensorsDataInstrumented
    private  fun openAdminRecall(v: View) {
        // Request code 400 is the one onActivityResult reloads the config for when the result is
        // OK.
        val intent = Intent(
            mContext,
            GroupAdminRecallActivity::class.java
        )
        intent.putExtra("groupId", groupId)
        startActivityForResult(intent, 400)

        StatUtil.onEvent(60014008) // 群设置点击: 管理员设置
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

    /**
     * 进群审核
     */
    private fun onJoinCensorChanged(view: CheckBoxGroupView, isChecked: Boolean) {
        // Checked sends 1 and unchecked 0 through setApplyStatus; the event is logged even when
        // groupId is null.
        val bean = GroupApplyStatusBean(if (isChecked) 1 else 0)
        if (groupId != null)
        mPresenter?.setApplyStatus(groupId!!, bean)

        StatUtil.onEvent(60014009) // 群设置点击: 进群审核
    }

    /**
     * 邀请进群审核
     */
    private fun onInviteJoinChanged(view: CheckBoxGroupView, isChecked: Boolean) {
        // Same 1/0 bean as the join switch, but sent through setApplySetting, and logged only when
        // groupId is present.
        val bean = GroupApplyStatusBean(if (isChecked) 1 else 0)
        if (groupId != null) {
            StatUtil.onEvent(66005001) // 群设置点击: 邀请进群审核
            mPresenter?.setApplySetting(groupId!!, bean)

        }

    }

    /**
     * 成员自动清理
     */
    @SensorsDataInstrumented
    private fun onAutoKickClick( v: View) {
        // Only asks for the exit options; the picker opens later in showSuccessView when the
        // presenter answers.
        if (groupId != null)
        mPresenter?.loadMemberExitConfig(groupId!!)

        StatUtil.onEvent(60014010) // 群设置点击: 成员自动清理

        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * 选人
     */
    @SensorsDataInstrumented
    private fun openKickMemberForResult(v: View) {
        //需要去选择成员
        val intent = Intent(
            mContext,
            GroupKickMemberActivity::class.java
        )
        // The member screen reads the same "groupId" extra, and here it is started for a result
        // with code 300.
        intent.putExtra("groupId", groupId)
        startActivityForResult(intent, 300)

        StatUtil.onEvent(60014014) // 群设置点击: 手动清理
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 选人
     */
    @SensorsDataInstrumented
    private  fun openKickMember(v: View) {
        val intent = Intent(
            mContext,
            GroupKickMemberActivity::class.java
        )
        // Same member screen as above, started without a result.
        intent.putExtra("groupId", groupId)
        startActivity(intent)
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 群信息设置
     */
    @SensorsDataInstrumented
    private fun onGroupInfoClick(v: View) {
        //检查群资料的编辑权限
        checkEditGroupInfo()
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 点击查看群日志
     */
    @SensorsDataInstrumented
    private fun onGroupRecordClick(data: GroupBasicSettingBean, v: View) {
        // Jumps and logs the event only when the logs carry a route; the click is tracked in every
        // case.
        if (data.group_logs != null && data.group_logs!!.route != null) {
            UnifyJumpHandler.INS.jump(
                mContext,
                data.group_logs!!.route, false
            )
            StatUtil.onEvent(63005001)

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    companion object {
        /**
         * Puts the "groupId" extra that initData reads; that is the only input this screen takes.
         */
        fun start(context: Context, groupId: String) {
            val intent = Intent(context, GroupBasicSettingActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }

    /**
     * Asks the server whether the group info may be edited, then acts in onResponse. A body with
     * state 403 shows its msg and stops, and any other state, or a null body, opens the edit
     * screen when groupId is present.
     */
    fun checkEditGroupInfo() {
        ApiClient.getInstance().getApiService().checkGroupEditInfo(groupId)
            .enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
                override fun onFailure(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    t: Throwable
                ) {

                }

                override fun onResponse(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    response: Response<BaseResponse<EmptyResponse?>?>
                ) {

                    if (response.body() != null && response.body()!!
                            .state == 403
                    ) {
                        ToastUtil.showShortToast(
                            response.body()!!
                                .msg
                        )
                        return
                    }

                    if (groupId != null) {
                        GroupInfoEditActivity.start2(
                            this@GroupBasicSettingActivity,
                            groupId!!,
                            ""
                        )
                    }
                }
            })
    }

    /**
     * Only the admin screen's request 400 with RESULT_OK reloads the config; other results are
     * passed to super only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 400 && Activity.RESULT_OK == resultCode) {
            if (groupId != null) {
                mPresenter?.loadBasicConfig(groupId!!)
            }
        }
    }

}

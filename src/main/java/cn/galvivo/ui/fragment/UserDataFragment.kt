/*
 * Shows one user's profile as five lists (levels, info rows, tags, medals, groups), each in its
 * own RecyclerView, plus the account id and register date. The user id comes from the arguments
 * bundle that the companion factory builds. onViewCreated binds the views, builds a presenter
 * around this fragment, wires the adapters in initView and then requests data. showUserData,
 * showErrorView and showTip are the DataView methods the presenter can call back into. Group rows
 * report visibility toggles through submitVisible, which calls the API directly rather than going
 * through the presenter.
 */
package cn.galvivo.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.bean.GroupVisibleBean
import cn.galvivo.bean.UserDetailDataEntity
import cn.galvivo.modules.main.ui.activity.MedalInfoActivity
import cn.galvivo.modules.main.ui.dialog.RemarksNameDialog
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.mvp.presenter.UserDetailDataPresenter
import cn.galvivo.ui.activity.MoreGroupActivity
import cn.galvivo.ui.adapter.UserDataGroupAdapter
import cn.galvivo.ui.adapter.UserDataHobbyAdapter
import cn.galvivo.ui.adapter.UserDataInfoAdapter
import cn.galvivo.ui.adapter.UserDataLevelAdapter
import cn.galvivo.ui.adapter.UserDataMedalAdapter
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClipboardUtil
import cn.galvivo.util.ToastUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import app.richtext.RichTextHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import mvpcontract.DataView

import api.ApiClient

@SuppressLint("ValidFragment")
@SensorsDataFragmentTitle(title = "资料")
class UserDataFragment : BaseFragment(), DataView {

    /**
     * Builds the fragment with its required argument. The "userid" key must match the one
     * onViewCreated reads, because Bundle.getInt returns 0 for an absent key.
     */
    companion object Factory{
        fun create(userId: Int): UserDataFragment{
            val fragment = UserDataFragment()
            val bundle = Bundle()
            bundle.putInt("userid",userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mRootView : View
    /**
     * The view references below are assigned in onViewCreated and stay null if the layout lacks
     * the id, so every use goes through a safe call.
     */
    private var loadingLayout: RelativeLayout? = null
    private var errorLayout: LinearLayout? = null
    private var levelRecycler: RecyclerView? = null
    private var infoRecycler: RecyclerView? = null
    private var hobbyRecycler: RecyclerView? = null
    private var medalRecycler: RecyclerView? = null
    private var groupRecycler: RecyclerView? = null
    private var userIdText: TextView? = null
    private var registerDateText: TextView? = null
    private var copyIdText: TextView?= null
    private var infoLayout: LinearLayout? = null
    private var tagsLayout: LinearLayout? = null
    private var medalsLayout: LinearLayout? = null
    private var moreGroupLayout: LinearLayout? = null
    private var groupsLayout: LinearLayout? = null
    private var levelTitle: TextView? = null
    private var infoTitle: TextView? = null
    private var hobbyTitle: TextView? = null
    private var medalTitle: TextView? = null
    private var medalCountText: TextView? = null
    private var groupTitle: TextView? = null
    private var groupCountText: TextView? = null
    private var moreTitle: TextView? = null
    private var retryButton: TextView? = null
    private var placeholderText: CharSequence = ""

    /**
     * The presenter and all five adapters are lateinit and assigned in onViewCreated and initView.
     * showUserData touches every adapter, so it must not run before initView.
     */
    lateinit var mPresenter: UserDetailDataPresenter
    private var userId = 0
    lateinit var mUserDataLevelAdapter: BaseQuickAdapter<UserDetailDataEntity.Level, *>
    lateinit var mUserDataInfoAdapter: BaseQuickAdapter<UserDetailDataEntity.UserInfo, *>
    lateinit var mUserDataHobbyAdapter: BaseQuickAdapter<UserDetailDataEntity.Tag, *>
    lateinit var mUserDataMedalAdapter: BaseQuickAdapter<UserDetailDataEntity.Medal, *>
    lateinit var mUserDataGroupAdapter: BaseQuickAdapter<UserDetailDataEntity.Group, *>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_user_data, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        levelTitle = view.findViewById(R.id.levelTitle)
        infoTitle = view.findViewById(R.id.info)
        hobbyTitle = view.findViewById(R.id.hobbyTitle)
        medalTitle = view.findViewById(R.id.medalTitle)
        medalCountText = view.findViewById(R.id.medalCount)
        groupTitle = view.findViewById(R.id.groupTitle)
        groupCountText = view.findViewById(R.id.groupCount)
        moreTitle = view.findViewById(R.id.more)
        retryButton = view.findViewById(R.id.retry)
        loadingLayout = view.findViewById(R.id.loadingLayout)
        errorLayout = view.findViewById(R.id.errorLayout)
        levelRecycler = view.findViewById(R.id.levelRecycler)
        infoRecycler = view.findViewById(R.id.infoRecycler)
        hobbyRecycler = view.findViewById(R.id.hobbyRecycler)
        medalRecycler = view.findViewById(R.id.medalRecycler)
        groupRecycler = view.findViewById(R.id.groupRecycler)
        userIdText = view.findViewById(R.id.userId)
        registerDateText = view.findViewById(R.id.registerDate)
        copyIdText = view.findViewById(R.id.copyId)
        infoLayout = view.findViewById(R.id.infoLayout)
        tagsLayout = view.findViewById(R.id.tagsLayout)
        medalsLayout = view.findViewById(R.id.medalsLayout)
        moreGroupLayout = view.findViewById(R.id.moreGroupLayout)
        groupsLayout = view.findViewById(R.id.groupsLayout)

        // requireArguments throws IllegalStateException when no bundle was set, that is, when the
        // fragment was not built through create.
        userId = requireArguments().getInt("userid")

        mPresenter = UserDetailDataPresenter(this)
        // initView must come before loadData so the adapters exist by the time the presenter
        // delivers data to showUserData.
        initView()
        loadData()
    }

    private fun loadData() {
        // The presenter's disposable is added to the compositeDisposable inherited from
        // BaseFragment; each retry adds another one.
        compositeDisposable.add(mPresenter.loadUserData(userId))
    }

    private fun initView() {
        // Section titles are emboldened through the paint's fake-bold flag instead of a bold
        // typeface.
        levelTitle?.paint?.isFakeBoldText = true
        infoTitle?.paint?.isFakeBoldText = true
        hobbyTitle?.paint?.isFakeBoldText = true
        medalTitle?.paint?.isFakeBoldText = true
        medalCountText?.paint?.isFakeBoldText = true
        groupTitle?.paint?.isFakeBoldText = true
        groupCountText?.paint?.isFakeBoldText = true
        moreTitle?.paint?.isFakeBoldText = true
        // Retry swaps the error layout back to the loading layout before reloading. showUserData
        // or showErrorView then hides the loading layout again.
        retryButton?.setOnClickListener {
            loadingLayout?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
            loadData()
        }
        // A 4-column vertical grid: for example, 6 levels lay out as a row of 4 and a row of 2.
        levelRecycler?.layoutManager = GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false)
        mUserDataLevelAdapter = UserDataLevelAdapter(ArrayList())
        levelRecycler?.adapter = mUserDataLevelAdapter
        infoRecycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mUserDataInfoAdapter = UserDataInfoAdapter(ArrayList())
        // Only the info row whose name equals "备注名" reacts to clicks. It opens RemarksNameDialog
        // prefilled with that row's tail and this userId; every other row does nothing.
        mUserDataInfoAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as UserDetailDataEntity.UserInfo
            if("备注名" == item.name){
                RichTextHelper.disableViewTemporarily(view)
                val dialog = RemarksNameDialog(requireContext(), userId, item.tail)
                dialog.show()
            }
        }
        infoRecycler?.adapter = mUserDataInfoAdapter
        hobbyRecycler?.layoutManager = GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false)
        mUserDataHobbyAdapter = UserDataHobbyAdapter(ArrayList())
        hobbyRecycler?.adapter = mUserDataHobbyAdapter
        medalRecycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        mUserDataMedalAdapter = UserDataMedalAdapter(ArrayList())
        // A medal with a non-empty route opens through UnifyJumpHandler. With an empty route it
        // falls back to MedalInfoActivity, passing medal_id as a string. Both branches then log
        // the same stat event carrying the user and medal ids.
        mUserDataMedalAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as UserDetailDataEntity.Medal
            if(item.route.isNotEmpty()){
                UnifyJumpHandler.INS.jump(context, item.route, false)
            }else{
                MedalInfoActivity.showActivity(context, item.medal_id.toString(), userId, false)
            }
            StatUtil.onEvent(51502012, mapOf("userId" to "${userId}", "medalId" to "${item.medal_id}"))
        }
        medalRecycler?.adapter = mUserDataMedalAdapter
        groupRecycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mUserDataGroupAdapter = UserDataGroupAdapter(ArrayList())
        (mUserDataGroupAdapter as UserDataGroupAdapter).visibilityCallback = this::submitVisible
        // Group clicks always jump through the item's route and then log a stat event with the
        // user and group ids.
        mUserDataGroupAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as UserDetailDataEntity.Group
            UnifyJumpHandler.INS.jump(context, item.route, false)
            StatUtil.onEvent(51502013, mapOf("userId" to "${userId}", "groupId" to "${item.id}"))
        }
        groupRecycler?.adapter = mUserDataGroupAdapter
    }

    // Sends a group's new visibility; the callback runs only on a successful response.
    @SuppressLint("AutoDispose")
    private fun submitVisible(groupId: String, visible: Int, callback: (() -> Unit)?){
        // The request body wraps only the visible flag. Work runs on the io scheduler and the
        // result is observed on the main thread, so the callback can touch views.
        val bean = GroupVisibleBean(visible)
        ApiClient.getInstance().orCreateApiService
                .setGroupVisibility(groupId, bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackObserver(callback))
    }

    /**
     * Both the loading and error layouts are hidden first, and each adapter's list is then
     * replaced wholesale with the new data.
     */
    override fun showUserData(data: UserDetailDataEntity) {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        mUserDataLevelAdapter.replaceData(data.levels)
        mUserDataInfoAdapter.replaceData(data.user_info)
        mUserDataHobbyAdapter.replaceData(data.tags)
        mUserDataMedalAdapter.replaceData(data.medals)
        mUserDataGroupAdapter.replaceData(data.groups)
        userIdText?.text = data.account_info.user_id
        registerDateText?.text = data.account_info.register_date
        // Each section is shown or hidden on every call depending on whether its list is empty, so
        // a reload with different data restores or removes sections correctly.
        if(data.user_info.isEmpty()) infoLayout?.visibility = View.GONE
        else infoLayout?.visibility = View.VISIBLE
        if(data.tags.isEmpty()) tagsLayout?.visibility = View.GONE
        else tagsLayout?.visibility = View.VISIBLE
        if(data.medals.isEmpty()) medalsLayout?.visibility = View.GONE
        else {
            medalsLayout?.visibility = View.VISIBLE
            // The count text uses medals_count, a field separate from the medals list, and is
            // updated only when that list is non-empty.
            medalCountText?.text = "${data.medals_count}"
        }
        if(data.groups.isEmpty()) {
            moreGroupLayout?.visibility = View.GONE
            groupsLayout?.visibility = View.GONE
        } else {
            // moreGroupLayout is reset to GONE before the check, so a reload can hide it again.
            // With normal_groups_count 5 it becomes visible and a stat event is logged; with 3 it
            // stays hidden. The count comes from normal_groups_count, not from the size of the
            // groups list.
            moreGroupLayout?.visibility = View.GONE
            groupsLayout?.visibility = View.VISIBLE
            groupCountText?.text = "${data.normal_groups_count}"
            if(data.normal_groups_count > 3){
                moreGroupLayout?.visibility = View.VISIBLE
                StatUtil.onEvent(66005009)
            }
        }
        // This listener is reassigned on every showUserData, replacing the earlier one. It opens
        // MoreGroupActivity with the userId extra and logs a stat event.
        moreGroupLayout?.setOnClickListener {
            startActivity(Intent(activity, MoreGroupActivity::class.java).apply {
                putExtra("userId", userId)
            })
            StatUtil.onEvent(66005010)
        }

        // The listener captures this call's data, so after a reload it copies the newest user_id.
        copyIdText?.setOnClickListener {
            ClipboardUtil.copyToClipboard(data.account_info.user_id)
            ToastUtil.showShortToast(activity,"彩视ID已复制进剪贴板")
        }
    }

    /**
     * Replaces the loading layout with the error layout; the retry listener set in initView
     * reverses this.
     */
    override fun showErrorView() {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * Shows the presenter's message as a short toast on the hosting activity.
     */
    override fun showTip(msg: String) {
        ToastUtil.showShortToast(activity, msg)
    }

}

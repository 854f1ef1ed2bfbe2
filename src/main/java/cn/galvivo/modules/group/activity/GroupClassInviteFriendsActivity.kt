/*
 * Shows an invite-friends screen for one group with three tabbed fragment pages, a search box used
 * only on the third page, and a top-bar button that checks group capacity before offering a
 * further invite screen. onCreate reads the group id and show kind from the launch intent, builds
 * the pager and wires the listeners, so the other methods depend on it having run first. Each edit
 * to the search text starts a new presenter, and only the newest query's results are passed
 * through showSuccessView to the third fragment. The capacity check calls the API on the io
 * scheduler and handles the reply on the main thread with either a toast or a confirm dialog.
 */
package cn.galvivo.modules.group.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.group.adapter.GroupClassInviteFriendsFragPagerAdapter
import cn.galvivo.modules.group.fragment.GroupClassInviteFriendsFragment
import cn.galvivo.modules.group.model.bean.GroupCheckFullBean
import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.ui.view.v4.V4TopPagerView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import contract.GroupInviteFriendPresenter
import contract.GroupInviteFriendView

import app.group.presenter.GroupInviteFriendsPresenter

class GroupClassInviteFriendsActivity : BaseActivity(), GroupInviteFriendView 
{

    // Bound with findViewById in onCreate; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var top_bar: TopBar

    lateinit var topPagerView: V4TopPagerView<String>
    lateinit var viewPager: ViewPager
    lateinit var editText: EditText
    lateinit var rlSearchBox: RelativeLayout

    val logTagPrefix = "GroupClassInviteFriendsActivity--"
    // Filled in onCreate in tab order, so index 2 is the page that receives search results.
    val fragments: MutableList<GroupClassInviteFriendsFragment> = mutableListOf()

    lateinit var groupId: String
    // Copied from the show_kind extra; 2 is the only value handled specially, and it reveals the
    // top-bar button.
    var showKind = 0
    // Counts text edits so that late results from an older search can be recognised and dropped.
    private var searchSeq = 0

    companion object {
        /**
         * onCreate reads both extras back under these same keys, so the keys must stay in step.
         */
        fun start(context: Context, groupId: String, showKind: Int) {
            val intent = Intent(context, GroupClassInviteFriendsActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("show_kind", showKind)
            context.startActivity(intent)
        }
    }

    fun createPresenter(): GroupInviteFriendPresenter? {
        return GroupInviteFriendsPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558560)

        top_bar = findViewById(R.id.top_bar)
        topPagerView = findViewById(R.id.topPagerView)
        viewPager = findViewById(R.id.viewPager)
        editText = findViewById(R.id.editText)
        rlSearchBox = findViewById(R.id.rlSearchBox)

        // A missing group_id falls back to "-1", which is then passed to every fragment, search
        // and API call.
        groupId = intent.getStringExtra("group_id") ?: "-1"
        showKind = intent.getIntExtra("show_kind", 0)

        if(showKind == 2){
            // show_kind 为 2 时显示右侧按钮
            top_bar.rightButton.visibility = View.VISIBLE
        }else{
            top_bar.rightButton.visibility = View.GONE
        }
        top_bar.setRightBtnTextColor(Color.parseColor("#FFF56866"))
        
        top_bar.rightButton.setOnClickListener { 
            checkGroupFull()
        }

        topPagerView.setLineHeight(AppUtil.dp2px(3f))
        topPagerView.setNormalColor(ContextCompat.getColor(this@GroupClassInviteFriendsActivity, 2131099800))

        val tabs = mutableListOf<String>()
        tabs.add("最近联系")
        tabs.add("为你推荐")
        tabs.add("我的好友")

        // The second argument gives each page its index, matching the tab order above.
        fragments.add(GroupClassInviteFriendsFragment.newInstance(groupId, 0))
        fragments.add(GroupClassInviteFriendsFragment.newInstance(groupId, 1))
        fragments.add(GroupClassInviteFriendsFragment.newInstance(groupId, 2))

        val fragmentPagerAdapter = GroupClassInviteFriendsFragPagerAdapter(supportFragmentManager, fragments)

        topPagerView.initView()
        topPagerView.setLineHeight(AppUtil.dp2px(3f))

        // A limit equal to the tab count (3) keeps all pages retained while swiping, so
        // fragments[2] stays alive while another tab is shown.
        viewPager.offscreenPageLimit = tabs.size
        viewPager.adapter = fragmentPagerAdapter
        topPagerView.setViewPager(viewPager)

        topPagerView.setTopPagerListener { it.toString() }

        topPagerView.setTabs(tabs, 0)

        viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only the third page searches; leaving it hides the box and closes the keyboard,
                // but the entered text and shown results stay in place.
                if(position == 2){
                    rlSearchBox.visibility = View.VISIBLE
                }else{
                    rlSearchBox.visibility = View.GONE
                    AppUtil.closeKeyBoard(activity)
                }
            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Each edit claims a new sequence number. For example, typing "a" then "ab" gives
                // 1 and 2, and if the "a" response arrives last, seq 1 no longer equals searchSeq
                // 2, so it is ignored.
                val seq = ++searchSeq
                // The wrapper delegates every other view callback, including showFailureView, to
                // this activity unchanged, so failures from stale searches still show a toast.
                val presenter = GroupInviteFriendsPresenter(object : GroupInviteFriendView by this@GroupClassInviteFriendsActivity {
                    override fun showSuccessView(data: List<GroupInviteFriendBean>) {
                        if (seq == searchSeq) this@GroupClassInviteFriendsActivity.showSuccessView(data)
                    }
                })
                // Text that becomes empty after deleting is still sent as a query.
                presenter.searchFriends(groupId, editable.toString())
            }
        })
    }

    @SuppressLint("AutoDispose")
    fun checkGroupFull() {
        val api = ApiClient.getInstance().orCreateApiService
        api.checkGroupFull(groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<GroupCheckFullBean>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        ToastUtil.showShortToast("请求失败")
                    }

                    override fun onSuccess(httpResult: BaseResponse<GroupCheckFullBean>) {
                        when {
                            httpResult.state == 200 && httpResult.data != null -> {
                                val checkInfo = httpResult.data
                                if (checkInfo!!.full) {
                                    ToastUtil.showShortToast(httpResult.msg)
                                } else {
                                    showDialog()
                                }
                            }
                            else -> {
                                ToastUtil.showShortToast(httpResult.msg)
                            }
                        }
                    }
                })
    }

    // The dialog has no title or cancel button and closes on an outside tap. Confirming starts
    // GroupClassInviteActivity for the same group id, while dismissing does nothing.
    fun showDialog() {
        val dialog = CommonDialog(this, 2131951912)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitleVisible(false)
        dialog.setMessage(MyApplication.getToString(2131887164))
        dialog.setConfirmText(MyApplication.getToString(2131886566))
        dialog.setCancelVisible(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {}
            override fun onConfirm() {
                val intent = Intent(activity, GroupClassInviteActivity::class.java)
                intent.putExtra("group_id", groupId)
                activity.startActivity(intent)
            }
        })
        AppUtil.safeShow(dialog)
    }

    // Also reached through the search wrapper's delegation, so it toasts failures from any search,
    // current or stale.
    override fun showFailureView(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    // Sends results to the third fragment whichever page is currently shown.
    override fun showSuccessView(data: List<GroupInviteFriendBean>) {
        fragments[2].showSuccessView(data)
    }

}

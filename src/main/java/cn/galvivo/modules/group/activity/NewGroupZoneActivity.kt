/*
 * Hosts a group zone with two tabs, a hot-video fragment and a dynamic-space fragment. initData
 * reads the intent extras, builds both fragments into an ordered list and picks the starting tab.
 * commitFragments adds both fragments hidden and shows only the current one. Later tab taps go
 * through switchFragment, which uses list index 0 for hot video and 1 for dynamic space. Each tab
 * change and the back press sends a stats event with the group id and sceneId. A one-time guide
 * popup under the material tab is scheduled when the window gains focus and is cancelled in
 * onPause.
 */
package cn.galvivo.modules.group.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import analytics2.StatUtil
import app.richtext.DisplayUtils
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.material.fragment.GroupDynamicSpaceFragment
import cn.galvivo.modules.material.fragment.GroupHotVideoFragment
import cn.galvivo.util.MyPreference
import cn.galvivo.utilcode.util.DensityUtils
import navigation.PushJumpHandler

class NewGroupZoneActivity : BaseActivity() {

    lateinit var tv_hot_video: TextView

    lateinit var tv_material_space: TextView

    lateinit var iv_back: ImageView

    lateinit var linearLayout: LinearLayout

    /**
     * Assigned only when the groupId extra is present. Every later read of it throws if the extra
     * was missing, so callers should go through start, which always sets it.
     */
    private lateinit var groupId: String

    private var goToMaterial: Boolean = false  //是否跳转到素材页

    private lateinit var hotVideoFragment: GroupHotVideoFragment

    private var dynamicSpaceFragment: GroupDynamicSpaceFragment? = null

    private var popupWindow: PopupWindow? = null

    private var guideRunnable: Runnable? = null

    private var isClassGroup: Boolean = false

    /**
     * Mirrors the visible tab for stats: 1 means hot video and 2 means dynamic space. It is kept
     * in step with every tab change.
     */
    private var sceneId = 1

    private var currentFragment: Fragment? = null
    /**
     * Order matters: switchFragment, the tab listeners and initData all address the hot-video
     * fragment as index 0 and dynamic space as index 1.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_group_zone)
        tv_hot_video = findViewById(R.id.tv_hot_video)
        tv_material_space = findViewById(R.id.tv_material_space)
        iv_back = findViewById(R.id.iv_back)
        linearLayout = findViewById(R.id.linearLayout)

        initView()
        initData()
    }

    fun initData() {
        if (intent == null) {
            finish()
            return
        }
        if (intent.getStringExtra("groupId") != null) {
            groupId = intent.getStringExtra("groupId")!!
        }
        goToMaterial = intent.getBooleanExtra("goMaterial", false)
        val isWatcher = intent.getBooleanExtra("isWatcher", true)
        isClassGroup = intent.getBooleanExtra("is_class_group", false)
        hotVideoFragment = GroupHotVideoFragment.newInstance(groupId, isWatcher)
        dynamicSpaceFragment = GroupDynamicSpaceFragment.newInstance(groupId, isClassGroup)
        fragments.add(hotVideoFragment)
        fragments.add(dynamicSpaceFragment!!)

        // For class groups linearLayout is hidden. The tab chosen below is still shown.
        if (isClassGroup) {
            linearLayout.visibility = View.GONE
        } else {
            linearLayout.visibility = View.VISIBLE
        }

        // goMaterial opens on the dynamic-space tab, otherwise on hot video. Both cases send the
        // same event id, and sceneId tells them apart.
        if (goToMaterial) {
            currentFragment = fragments[1]
            tv_material_space.background = resources.getDrawable(R.drawable.background_corner)
            tv_hot_video.setBackgroundColor(resources.getColor(R.color.transparent))
            sceneId = 2
            val map = mutableMapOf<String, String>().apply {
                put("groupId", groupId);put("sceneId", 2.toString())
            }
            StatUtil.onEvent(53706004, map)

        } else {
            currentFragment = fragments[0]
            tv_hot_video.background = resources.getDrawable(R.drawable.background_corner)
            tv_material_space.setBackgroundColor(resources.getColor(R.color.transparent))
            sceneId = 1
            val map = mutableMapOf<String, String>().apply {
                put("groupId", groupId);put("sceneId", 1.toString())
            }
            StatUtil.onEvent(53706004, map)

        }
        commitFragments()
    }

    /**
     * Each fragment is tagged with its class simple name. Any fragment already held under that
     * tag, such as one restored after the activity is recreated, is removed first so the container
     * does not hold two copies. Every fragment is added hidden, and then only currentFragment is
     * shown. The tags work only because the two fragments have different classes.
     */
    fun commitFragments() {
        val ft = supportFragmentManager.beginTransaction()
        for (item in fragments) {
            val fragment = supportFragmentManager.findFragmentByTag(item.javaClass.simpleName)
            if (fragment != null) {
                ft.remove(fragment)
            }
            ft.add(R.id.fragment_container, item, item.javaClass.simpleName)
                    .hide(item)
        }
        ft.show(currentFragment!!).commitAllowingStateLoss()
    }

    /**
     * Requires commitFragments to have run first, so that currentFragment is set and both
     * fragments are attached. Tapping the tab that is already shown hides and then reshows the
     * same fragment, so nothing visibly changes.
     */
    fun switchFragment(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            hide(currentFragment!!)
            show(fragments[index])
        }.commitAllowingStateLoss()
        currentFragment = fragments[index]
    }

    fun initView() {

        // Leaving dynamic space closes that fragment's own popups. The material tab instead closes
        // the guide popup.
        tv_hot_video.setOnClickListener {
            switchFragment(0)
            tv_hot_video.background = resources.getDrawable(R.drawable.background_corner)
            tv_material_space.setBackgroundColor(resources.getColor(R.color.transparent))
            sceneId = 1
            val map = mutableMapOf<String, String>().apply {
                put("groupId", groupId);put("sceneId", sceneId.toString())
            }
            StatUtil.onEvent(53706006, map)
            dynamicSpaceFragment?.dismissPopups()
        }

        tv_material_space.setOnClickListener {
            switchFragment(1)
            tv_material_space.background = resources.getDrawable(R.drawable.background_corner)
            tv_hot_video.setBackgroundColor(resources.getColor(R.color.transparent))
            sceneId = 2
            val map = mutableMapOf<String, String>().apply {
                put("groupId", groupId);put("sceneId", sceneId.toString())
            }
            StatUtil.onEvent(53706006, map)
            popupWindow?.dismiss()
        }

        // The back event is sent after finish(), using the sceneId of the tab that was showing.
        iv_back.setOnClickListener {
            finish()
            val map = mutableMapOf<String, String>().apply {
                put("groupId", groupId);put("sceneId", sceneId.toString())
            }
            StatUtil.onEvent(53706005, map)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The guide is scheduled only once per install, because showGuidePopup sets the
        // preference. It is also skipped when the screen opened straight on the material tab. The
        // 1000 ms delay lets the anchor view be laid out, and the isFinishing check skips the
        // popup if the user has already left.
        if (hasFocus && !MyPreference.goToMaterialTabs() && !goToMaterial) {
            guideRunnable = Runnable {
                if (!isFinishing) showGuidePopup()
            }
            MyApplication.getUiHandler().postDelayed(guideRunnable!!, 1000)
        }
    }

    fun showGuidePopup() {
        // The preference is set before the popup is built, so later focus changes do not schedule
        // the guide again.
        MyPreference.setGoToMaterialTabs(true)
        popupWindow = PopupWindow(this)
        popupWindow?.contentView = View.inflate(activity, R.layout.popupwindow_group_zone, null)
        val tvTipsMatrialTab = popupWindow?.contentView?.findViewById<View>(R.id.tv_tips_matrial_tab) as TextView?
        tvTipsMatrialTab?.text = this.resources.getString(R.string.tips_matrial_tab)
        tvTipsMatrialTab?.setOnClickListener { popupWindow?.dismiss() }


        val screenWidth = DisplayUtils.getScreenWidth(activity)
        // The popup is half the screen width minus 32 dp. For example, a 1080 px screen at density
        // 3 gives 540 − 96 = 444 px.
        popupWindow?.width = screenWidth / 2 - DensityUtils.dp2px(32f)
        popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent background drawable. With outside touches turned off, the popup closes
        // only from its text, a tab tap or onPause.
        popupWindow?.setBackgroundDrawable(ColorDrawable(0))
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(tv_material_space, 0, 0)
    }

    /**
     * Drops a pending guide runnable and any open popup, so neither appears over or leaks past a
     * paused activity.
     */
    override fun onPause() {
        super.onPause()
        if (guideRunnable != null) {
            MyApplication.getUiHandler().removeCallbacks(guideRunnable!!)
        }
        popupWindow?.dismiss()
    }

    /**
     *  查询是否展示权限相关的UI
     */
    fun showOptionBtn(role: String) {
        // hotVideoFragment is lateinit, so this may only be called after initData has built the
        // fragments.
        hotVideoFragment.updateRoleVisibility(role)
    }


    companion object {

        /**
         * The extra keys must match the ones initData reads. isNewTask is passed on to
         * PushJumpHandler together with the intent.
         */
        fun start(context: Context, groupId: String, isNewTask: Boolean, goMaterial: Boolean, isWatcher: Boolean, isClassGroup: Boolean = false) {
            val intent = Intent(context, NewGroupZoneActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("goMaterial", goMaterial)
            intent.putExtra("isWatcher", isWatcher)
            intent.putExtra("is_class_group", isClassGroup)
            PushJumpHandler.startActivity(context, intent, isNewTask)
        }
    }
}

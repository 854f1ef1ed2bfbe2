/*
 * Shows a group's hot videos as a ViewPager with a works page and, for non-watchers only, a
 * recommend page, plus an add button that opens a video picker by class name. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy. Between those calls, a
 * HotVideoEvent moves the pager and tabs back to page 0. updateRoleVisibility is driven from
 * outside to show or hide the add button. Button clicks, the button being shown and page
 * selections each log an analytics event.
 */
package cn.galvivo.modules.material.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import analytics2.StatUtil
import cn.galvivo.bean.eventbus.HotVideoEvent
import cn.galvivo.modules.group.fragment.GroupWorkFragment
import cn.galvivo.modules.group.fragment.GroupWorkRecommendFragment
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.adapter.HotVideoPagerAdapter
import cn.galvivo.ui.view.momotablayout.MomoTabLayout
import cn.galvivo.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SensorsDataFragmentTitle(title = "热门视频")
class GroupHotVideoFragment : BaseFragment() {
    private var groupId: String? = null
    private var tabLayout: MomoTabLayout? = null
    private var addButton: ImageView? = null
    private var viewPager: ViewPager? = null
    /**
     * Defaults to true, so without the argument only the works page is built.
     */
    private var isWatcher = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_view_pager, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with the unregister in onDestroy. Events can arrive before the
        // view exists, and onMessageEvent then skips the null views through safe calls.
        EventBus.getDefault().register(this)
        val bundle = arguments
        if (bundle != null) {
            groupId = bundle.getString("groupId")
            isWatcher = bundle.getBoolean("isWatcher", true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tablayout)
        addButton = view.findViewById(R.id.button_add)
        viewPager = view.findViewById(R.id.view_pager)
        addButton?.setOnClickListener {
            // VideoMessageSelectActivity (the chat's work picker) is in src/pending with the older chat
            // screens, so it is started by its class name, as GroupListActivity starts GroupPreCreateActivity.
            val intent = Intent().setClassName(requireContext(), "cn.galvivo.im.activity.VideoMessageSelectActivity")
            // The picker receives the group id and a groupzone flag of true.
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupzone", true)
            startActivity(intent)

            // Logged after the picker is started, with sceneId "1" as on every event in this
            // fragment.
            val param = LinkedHashMap<String, String>()
            param.put("groupId", "$groupId")
            param.put("sceneId", "1")
            StatUtil.onEvent(53706021, param)
        }

        val fragments = ArrayList<Fragment>()
        // A null groupId leaves the list empty. isWatcher is also passed to the adapter, which
        // gets the same flag that decided the page count.
        groupId?.let {
            fragments.add(GroupWorkFragment.newInstance(it))
            if (!isWatcher) {
                fragments.add(GroupWorkRecommendFragment.newInstance(it))
            }
        }
        val pagerAdapter = HotVideoPagerAdapter(childFragmentManager, fragments, isWatcher)
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Uses the same payload as the space screen, except sceneId is "1". Type "1" is logged
            // for page 0 and "2" for any other page.
            override fun onPageSelected(position: Int) {
                val param = LinkedHashMap<String, String>()
                param.put("groupId", "$groupId")
                param.put("sceneId", "1")
                if (position == 0) {
                    param.put("type", "1")
                } else {
                    param.put("type", "2")
                }
                StatUtil.onEvent(53706007, param)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Attaches the tabs after the adapter and listener are in place, then selects the first
        // tab.
        tabLayout?.setViewPager(viewPager)
        tabLayout?.setCurrentTab(0)
    }

    /**
     * Role "0" hides the button, and any other string shows it and logs an event on every call.
     * Before onViewCreated, addButton is null, so the visibility is left unchanged but the event
     * is still logged.
     */
    fun updateRoleVisibility(role: String) {
        if (role == "0") {
            addButton?.visibility = View.GONE
        } else {
            addButton?.visibility = View.VISIBLE
            val param = LinkedHashMap<String, String>()
            param.put("groupId", "$groupId")
            param.put("sceneId", "1")
            StatUtil.onEvent(53706020, param)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which is why the views can be touched here. The
     * pager and the tab layout are both reset so they agree.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HotVideoEvent) {
        viewPager?.currentItem = 0
        tabLayout?.setCurrentTab(0)
    }

    companion object {
        /**
         * Stores groupId and isWatcher as arguments for onCreate to read.
         */
        fun newInstance(groupId: String, isWatcher: Boolean): GroupHotVideoFragment {
            val fragment = GroupHotVideoFragment()
            val bundle = Bundle()
            bundle.putString("groupId", groupId)
            bundle.putBoolean("isWatcher", isWatcher)
            fragment.arguments = bundle
            return fragment
        }
    }
}

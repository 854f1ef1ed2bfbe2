/*
 * Builds a two-page swipe pager that holds a blank touch page at index 0 and a business page at
 * index 1, and the pager opens on the business page. In onViewCreated, values and callbacks are
 * copied one by one from params into a TouchHolder and a LiveRoomCallbacks, which are handed to
 * the two child fragments. params must therefore be set before the view is created: if it is null,
 * every copied field is null, and later reassignments on params do not reach the children. Page
 * selections are reported through params.onIndex, and onSwitch and a started cloud game move the
 * pager back to page 0.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil

class LiveTrtcOptionFragment : BaseFragment() {
    val logTag = LiveTrtcOptionFragment::class.java.simpleName
    private var pager: ViewPager? = null
    private var blankFragment: LiveTrtcOptionBlankFragment? = null
    /**
     * Null until onViewCreated creates it, and it is replaced on each view creation; outside code
     * can read it but not assign it.
     */
    var businessFragment: LiveTrtcOptionBusinessFragment? = null
        private set
    var params: LivePanelCallbacks? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_room_option, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Calls the children's onDestroyView directly after the parent's own teardown; any
            // exception is logged and not rethrown.
            businessFragment?.onDestroyView()
            blankFragment?.onDestroyView()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = view.findViewById(R.id.pager)

        blankFragment = LiveTrtcOptionBlankFragment()
        // The blank page receives only the current user id from params.
        val touchHolder = TouchHolder().also { it.currentUserId = params?.currentUserId }
        blankFragment?.setTouchHolder(touchHolder)

        businessFragment = LiveTrtcOptionBusinessFragment()
        val roomCallbacks = LiveRoomCallbacks().also {
            it.currentUserId = params?.currentUserId
            it.roomId = params?.roomId
            it.hostId = params?.hostId
            it.isHost = params?.isHost
            it.showFirstRecharge = params?.showFirstRecharge
            it.firstRechargeIconUrl = params?.firstRechargeIconUrl
            it.activityPendantType = params?.activityPendantType
            it.nobleIcon = params?.nobleIcon
            it.contributionCount = params?.contributionCount
            it.bannerUrl = params?.bannerUrl
            it.linkStatus = params?.linkStatus
            it.linkActive = params?.linkActive
            it.rankLevel = params?.rankLevel
            // A switch request from the business page shows the blank page, index 0.
            it.onSwitch = { pager?.currentItem = 0 }
            it.pendantList = params?.pendantList
            it.userTaskList = params?.userTaskList
            it.redPacketList = params?.redPacketList
            it.contributionRank = params?.contributionRank
            // Routed through startCloudGame instead of straight to params.onResult, so that a
            // start also changes the page before the result is forwarded.
            it.onResult = this::startCloudGame
            it.onGuideClick = params?.onGuideClick
            // The room page's actions that reach the render layer and the room through the root.
            it.onTouch = params?.onTouch
            it.onText = params?.onText
            it.onInfo = params?.onInfo
            it.onAction = params?.onAction
            it.onToggle = params?.onToggle
            it.onRetry = params?.onRetry
            it.onDismiss = params?.onDismiss
            it.onStop = params?.onStop
            it.onRefresh = params?.onRefresh
            it.onPosition = params?.onPosition
            it.onCommand = params?.onCommand
            it.onPause = params?.onPause
            it.onMute = params?.onMute
            it.onEnd = params?.onEnd
            it.onCancel = params?.onCancel
            it.onClearScreen = params?.onClearScreen
            it.onMirrorChange = params?.onMirrorChange
            it.onEchoChange = params?.onEchoChange
            it.onTextChanged = params?.onTextChanged
            it.thirdAction = params?.thirdAction
            it.onFirstEnter = params?.onFirstEnter
            it.firstAction = params?.firstAction
        }
        businessFragment?.setCallback(roomCallbacks)

        // Both children are created fresh in each onViewCreated and are served by the adapter
        // under the child fragment manager.
        val adapter = ViewPagerAdapter(childFragmentManager, blankFragment, businessFragment)
        pager?.adapter = adapter
        // The pager opens on the business page.
        pager?.currentItem = 1

        // A set-style listener replaces any earlier one; only onPageSelected does work, and it
        // forwards the new index, 0 or 1.
        pager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                LogUtil.log(logTag, "viewpager,addOnPageChangeListener,onPageSelected,position=$position")
                params?.onIndex?.invoke(position)
            }
        })
    }

    /**
     * For example, (true, roomId) shows page 0 and then forwards, while (false, roomId) leaves the
     * page unchanged and only forwards; nothing happens beyond the page change if params or its
     * onResult is null.
     */
    private fun startCloudGame(isStart: Boolean, roomId: String) {
        if (isStart) {
            pager?.currentItem = 0
        }
        params?.onResult?.invoke(isStart, roomId)
    }

    /**
     * Position 0 maps to the blank fragment and every other position maps to the business
     * fragment; the !! throws if the matching fragment was passed as null.
     */
    class ViewPagerAdapter(fm: FragmentManager, private var optionBlankFragment: LiveTrtcOptionBlankFragment?, private var optionBusinessFragment: LiveTrtcOptionBusinessFragment?) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                optionBlankFragment!!
            } else {
                optionBusinessFragment!!
            }
        }

        override fun getCount(): Int {
            // The page count is fixed, matching the two fragments built in onViewCreated.
            return 2
        }
    }
}

/*
 * Hosts the live-room screen: inflates a layout with a side drawer, stacks a render fragment and
 * an option fragment in one container, and wires their callbacks to each other and to a root
 * presenter. Option-panel events drive the render fragment (camera, mute, mirror, crop, stream
 * mode) or the presenter (custom commands, IM restart, room id). Render events go to the presenter
 * and the option fragment's business fragment. Both presenters are created only after the child
 * fragments are added. Leaving the room always goes through closeLiveRoom, which exits the room
 * and then hands the finish step to the presenter.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.model_view.DrawerAutoOpenView
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcRootPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.activity.LiveFinishActivity
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcFinishActivity
import cn.galvivo.modules.live_trtc.ui.dialog.ConfirmDialogHelper
import cn.galvivo.modules.live_trtc.ui.views.LiveDrawerView
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.FragmentUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.json.JSONException
import org.json.JSONObject

class LiveTrtcRootFragment : BaseFragment()
{
    private val logTag = LiveTrtcRootFragment::class.java.simpleName
    /**
     * Set only at the end of onViewCreated, so every callback reaches it through ?. and an event
     * fired before then sends nothing.
     */
    private var presenter: LiveTrtcRootPresenter? = null
    /**
     * Kept only as a field; its lifecycle is driven through registerPresenter.
     */
    private var drawerPresenter: DrawerAutoOpenView? = null
    private  var drawerLayout: DrawerLayout? = null
    private  var drawerContainer: RelativeLayout? = null
    private  var drawerView: LiveDrawerView? = null
    // Read by LiveTrtcRootPresenter (rootFragment.renderFragment, rootFragment.optionFragment).
    var renderFragment: LiveTrtcRenderFragment? = null
        private set
    var optionFragment: LiveTrtcOptionFragment? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.fragment_live_trtc_root, container, false)
    }

    /**
     * Calls the children's onDestroyView after super and logs any exception. If the render
     * fragment throws, the option fragment's call is skipped.
     */
    override fun onDestroyView()
    {
        super.onDestroyView()
        LogUtil.debug(logTag, "onDestroyView")
        try
        {
            renderFragment?.onDestroyView()
            optionFragment?.onDestroyView()
        } catch (e: Exception)
        {
            LogUtil.error(e)
        }
    }

    /**
     * Order matters: the drawer views are looked up before initDrawerLayout, and callbacks are set
     * on each child before it is added. The presenters come after both adds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        drawerLayout = view.findViewById(R.id.drawerLayout_liveView)
        drawerContainer = view.findViewById(R.id.rl_liveview_drawer_container)
        drawerView = view.findViewById(R.id.drawerView_liveView)
        initDrawerLayout()

        renderFragment = LiveTrtcRenderFragment()
        val renderPresenterCallback = LivePkCallbacks()
        // Index 2 sends command 12076 and index 3 sends 12077 to that user. For example, (42, 2)
        // sends 12076 with receiver 42, and any other index sends nothing.
        renderPresenterCallback.onStatus = { user_id, index ->
            if (index == 2)
            {
                presenter?.sendCustomCmd(12076, null, user_id)
            }
            else if (index == 3)
            {
                presenter?.sendCustomCmd(12077, null, user_id)
            }
        }
        // The same link list goes to two consumers: the presenter and the business panel.
        renderPresenterCallback.onLinkStatusList = { items ->
            presenter?.onLinkChange(items)
            optionFragment?.businessFragment?.setLinkStatusItems(items)
        }
        renderPresenterCallback.onId = { user_id ->
            LogUtil.debug(logTag,"LiveTrtcRenderFragment,LiveTrtcRenderPresenterCallback,onRenderViewUserClick,userId=$user_id,view=$view")
            optionFragment?.businessFragment?.showUserInfoDialog(user_id)
        }
        renderPresenterCallback.onInfo = { live_pk ->
            LogUtil.debug(logTag,"LiveTrtcRenderFragment,LiveTrtcRenderPresenterCallback,updatePkInfo,live_pk=$live_pk")
            optionFragment?.businessFragment?.onPkInfo(live_pk)
        }
        renderFragment?.config = renderPresenterCallback

        optionFragment = LiveTrtcOptionFragment()
        val trtcPanelCallback = LivePanelCallbacks()
        // Page 0 locks the drawer closed, so a swipe cannot open it. Any other page unlocks it;
        // for example, position 1 gives LOCK_MODE_UNLOCKED.
        trtcPanelCallback.onIndex = { position ->
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,onViewPagerSelect,position=$position")
            drawerLayout?.setDrawerLockMode(if(position==0)DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
        }
        trtcPanelCallback.onText = { user_id ->
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,closeLiveToUserInfoPage,userId=$user_id")
            if(ValidationUtils.isStringNotEmpty(user_id)) {
                UserDetailActivity.start(activity, Integer.valueOf(user_id))
            }
        }
        // Passes the panel's command, parameter and receiver to the presenter unchanged.
        trtcPanelCallback.onInfo = { cmd, param, receiveId ->
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,sendCustomCmd,cmd=$cmd,param=$param,receiveId=$receiveId")
            presenter?.sendCustomCmd(cmd,param,receiveId)
        }
        trtcPanelCallback.onAction = {
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,downMai")
            renderFragment?.stopRendering()
        }
        trtcPanelCallback.onToggle = { isVideo ->
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,upMai,isVideo=$isVideo")
            renderFragment?.setBeautyEnabled(isVideo)
        }
        trtcPanelCallback.onRetry = {
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,switchCamera")
            renderFragment?.startPreview()
        }
        trtcPanelCallback.onTouch = { event ->
            renderFragment?.onTouchEvent(event)
        }
        // Opens the drawer through openDrawer rather than the presenter.
        trtcPanelCallback.onDismiss = {
            this.openDrawer()
        }
        // Closes the room with showDialog true, while onRefresh below closes it with false; the
        // flag is passed on to presenter.finishPage.
        trtcPanelCallback.onStart = {
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,onHeartBeatLiveFinish")
            closeLiveRoom(true)
        }
        trtcPanelCallback.onStop = {
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,getLivePkOtherCallBack")
            renderFragment?.startRendering()
        }
        trtcPanelCallback.onRefresh = {
            LogUtil.debug(logTag,"LiveTrtcOptionFragment,LiveTrtcRenderPresenterCallback,onAudienceQuit")
            closeLiveRoom(false)
        }
        trtcPanelCallback.onPosition = { x, y, width, height ->
            renderFragment?.setCropRect(x,y,width,height)
        }
        trtcPanelCallback.onCommand = { url, streamModel ->
            renderFragment?.setStreamMode(url,streamModel)
        }
        // Leaves through closeLive, whose path depends on the cached role type.
        trtcPanelCallback.onPause = {
            this.closeLive()
        }
        trtcPanelCallback.onResume = {
            renderFragment?.switchCamera()
        }
        // it is the Boolean from the panel, written to the render fragment's videoEnabled
        // property.
        trtcPanelCallback.onFlag = {
            renderFragment?.videoEnabled = it
        }
        trtcPanelCallback.onEnd = {
            presenter?.updateRoomId()
        }
        trtcPanelCallback.onCancel = {
            presenter?.restartIm()
        }
        // The room page's first entry starts the room's IM (joins its chat room), as its return to
        // the foreground restarts it.
        trtcPanelCallback.onFirstEnter = {
            presenter?.restartIm()
        }
        trtcPanelCallback.onMute = { muted ->
            renderFragment?.setMuted(muted)
        }
        trtcPanelCallback.onMirrorChange = {
            renderFragment?.updateMirror()
        }
        trtcPanelCallback.onEchoChange = { open ->
            renderFragment?.setEarMonitor(open)
        }
        // Assigned before the add below, so the option fragment has its callbacks when its own
        // lifecycle starts.
        optionFragment?.params = trtcPanelCallback
        // Both fragments go into the same container, render first and option second, so the option
        // panel is stacked on top and receives touches first; forwarded touches reach the render
        // layer through the panel callbacks' onTouch. Swapping the order would hide the panel under the video.
        FragmentUtil.add(childFragmentManager, renderFragment!!, R.id.rl_live_trtc_fragment_render_container)
        FragmentUtil.add(childFragmentManager, optionFragment!!, R.id.rl_live_trtc_fragment_render_container)
        // Built after both children are added, since the presenter reads renderFragment and
        // optionFragment from this fragment. onCreate runs before registration.
        val rootPresenter = LiveTrtcRootPresenter(this)
        presenter = rootPresenter
        rootPresenter.onCreate()
        registerPresenter(rootPresenter)

        // The !! throws if the layout lacks either drawer view id.
        val autoOpenView = DrawerAutoOpenView(activity, drawerLayout!!, drawerContainer!!)
        drawerPresenter = autoOpenView
        autoOpenView.onCreate()
        registerPresenter(autoOpenView)
        // a host whose stream is not yet publishing normally asks for the room to be created
        if (LiveUserInfoCache.liveParam?.isHost == true && LiveUserInfoCache.liveParam?.isPublishNormal != true)
        {
            presenter?.sendCustomCmd(10005, null, null)
        }
    }

    /**
     * Adds a listener that reloads the drawer's task info on every open. The room id falls back to
     * 0 when no live parameters are cached.
     */
    fun initDrawerLayout()
    {
        LogUtil.debug(logTag, "initDrawerLayout")
        drawerLayout?.addDrawerListener(object : DrawerLayout.SimpleDrawerListener()
        {
            // The annotation and trackDrawerOpened belong to the Sensors Data analytics
            // auto-tracking library.
            @SensorsDataInstrumented
            override fun onDrawerOpened(drawerView: View)
            {
                super.onDrawerOpened(drawerView)
                LogUtil.debug(logTag, "drawerLayout,onDrawerOpened,drawerView=$drawerView")
                this@LiveTrtcRootFragment.drawerView?.loadTaskInfo(LiveUserInfoCache.liveParam?.room_id ?: 0)
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
            }
        })
    }

    /**
     * Opens drawerContainer as the drawer. It does nothing if drawerLayout was never found, but
     * throws if only the container is missing.
     */
    fun openDrawer()
    {
        LogUtil.debug(logTag, "showDrawer")
        drawerLayout?.let {
            drawerLayout?.openDrawer(drawerContainer!!)
        }
    }

    /**
     * Role 4, a null role and any unlisted role stop the controller at once. Role 1 asks for
     * confirmation through ConfirmDialogHelper and then closes the room with the dialog flag.
     * Roles 2 and 3 get a two-button dialog.
     */
    fun closeLive()
    {
        when (LiveUserInfoCache.liveParam?.roleType)
        {
            4 -> optionFragment?.businessFragment?.stopController()
            1 -> ConfirmDialogHelper.show(activity)
                {
                    closeLiveRoom(true)
                }
            2, 3 ->
            {
                val dialog = CommonDialog(activity)
                dialog.setMessage("\u9000\u51fa\u76f4\u64ad\u95f4\u5c06\u4e2d\u65ad\u8fde\u9ea6")
                dialog.setCancelText("\u53d6\u6d88")
                dialog.setConfirmText("\u786e\u5b9a")
                dialog.setListener(object : CommonDialog.ActionListener
                {
                    override fun onConfirm()
                    {
                        // Confirming stops the controller and the rendering but does not call
                        // closeLiveRoom, so the room page stays open.
                        optionFragment?.businessFragment?.stopController()
                        renderFragment?.stopRendering()
                    }

                    override fun onCancel()
                    {
                    }
                })
                dialog.show()
            }
            else -> optionFragment?.businessFragment?.stopController()
        }
    }


    /**
     * Exits the room in the render fragment before asking the presenter to finish the page.
     * showDialog is passed through unchanged.
     */
    fun closeLiveRoom(showDialog: Boolean)
    {
        renderFragment?.exitRoom()
        presenter?.finishPage(showDialog)
    }

    /**
     * Exposes the private tag, for example to the presenter's logging.
     */
    fun getLogTag() : String
    {
        return logTag
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Its confirm handler is empty,
     * and only the cancel button, labelled exit, leaves the room, without the finish dialog.
     */
    fun showNetTipDialog()
    {
        LogUtil.debug(logTag, "showNetTipDialog")
        val dialog = CommonDialog(activity)
        dialog.setTitleText(MyApplication.getToString(R.string.no_network_connect_tip))
        dialog.setMessage(MyApplication.getToString(R.string.no_network_exit_tip))
        dialog.setCancelText(MyApplication.getToString(R.string.exit))
        dialog.setConfirmText(MyApplication.getToString(R.string.confirm))
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener
        {
            override fun onConfirm()
            {

            }

            override fun onCancel()
            {
                closeLiveRoom(false)
            }
        })
        dialog.show()
    }

    /**
     * Only a param with is_host true opens LiveFinishActivity. A false flag or a null param opens
     * LiveTrtcFinishActivity, which then receives that null.
     */
    fun showFinishPage(param: LiveTrtcFinishPresenter.ParamModel?)
    {
        LogUtil.debug(logTag, "showFinishPage,param=$param")
        if (param?.is_host == true)
        {
            LiveFinishActivity.show(activity, param)
        }
        else
        {
            LiveTrtcFinishActivity.start(activity, param)
        }
    }

    /**
     * room_id is sent as a string built by concatenation. Room 123 gives "123", and a missing
     * liveParam gives the text "null". A JSONException is logged and the empty object is returned.
     */
    override fun getTrackProperties(): JSONObject
    {
        LogUtil.debug(logTag, "getTrackProperties")
        val properties = JSONObject()
        try
        {
            properties.put("room_id", "" + LiveUserInfoCache.liveParam?.room_id)
        } catch (e: JSONException)
        {
            LogUtil.error(e)
        }

        return properties
    }
}

/*
 * Runs the setup screen shown before a live broadcast starts. It drives a camera preview with
 * beauty and mirror controls, a title field, a cover image, four share-channel toggles and a row
 * of activity tags. The host hands in a LivePublishActivity.PublishCallback through
 * setPublishCallback before the views are built. initViews reads the LiveParamBean and the cover
 * URL from that callback, and title, share, privacy, tag and image-pick events go back through it.
 * The preview presenter exists only after camera, storage and microphone permissions are granted,
 * so every presenter call is skipped until then. While beauty mode is on, the other controls are
 * hidden; closing the beauty dialog or pressing back leaves that mode, and a later back press
 * finishes the activity.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_common.base.mvp.SimpleBaseFragment
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.presenter.CameraPreviewWithBeautyPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveBeautyManager
import cn.galvivo.modules.live_trtc.ui.activity.LivePublishActivity
import cn.galvivo.modules.live_trtc.ui.dialog.LiveBeautySettingDialog
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.view.AutoLinefeedLayout
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ChannelUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.AppContextProvider
import cn.galvivo.util.AppInfoUtil

import util.GlobalContext
import app.util2.ImageLoader
import cn.galvivo.utilcode.util.StatusBarUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.ArrayList

/**
 * Serves as the click listener for the four share icons and as the listener for the beauty
 * dialog's value changes.
 */
class LivePublishPreFragment : SimpleBaseFragment(), View.OnClickListener,
    LiveBeautySettingDialog.BeautyChangeListener {
    override fun getLayoutId(bundle: Bundle?): Int {
        return R.layout.fragment_live_publish_pre
    }

    /**
     * Set once in initViews from the callback. setBeautyVisible, selectDefaultActivity and
     * updateSelectedActivity dereference it with !!, so they assume the callback supplied it.
     */
    private var liveParamBean: LiveParamBean? = null

    private var publishing = false

    private var wechatMomentsButton: ImageView? = null
    private var wechatShareButton: ImageView? = null
    private var qqShareButton: ImageView? = null
    private var qqZoneButton: ImageView? = null
    /**
     * bindListeners fills this in a fixed order: wechatShareButton, wechatMomentsButton,
     * qqShareButton, qqZoneButton. selectShareOption walks all four slots with !!, so it needs
     * bindListeners to have run.
     */
    private val shareIcons = arrayOfNulls<ImageView>(4)

    private var mirrorButton: ImageView? = null

    private var closeButton: ImageView? = null

    private var cameraSwitchButton: ImageView? = null

    private var coverImage: ImageView? = null
    private var showDefaultCover = true

    private var beautyButtonText: TextView? = null

    private var beautyButtonLayout: LinearLayout? = null

    private var titleEditText: EditText? = null

    private var mirrorHintText: TextView? = null

    private var titleContainer: RelativeLayout? = null

    private var coverPlaceholderLayout: LinearLayout? = null

    private var coverContainer: RelativeLayout? = null

    private var activityTagLayout: AutoLinefeedLayout? = null
    /**
     * Holds one view per live_activities entry, in list order. Index i here always matches
     * live_activities[i], and selectDefaultActivity and updateSelectedActivity rely on that to map
     * a tag view to its activity name.
     */
    private val activityTagViews: MutableList<TextView> = ArrayList()

    private var reviewHintText: TextView? = null

    private var reviewStatusText: TextView? = null

    private var flipCameraButton: ImageView? = null

    private var bottomLayout: LinearLayout? = null

    private var beautyPanel: ConstraintLayout? = null

    private var mirrorPanel: ConstraintLayout? = null

    private var beautyTipView: TextView? = null
    /**
     * True while beauty mode is on. handleBackPress uses it to choose between leaving beauty mode
     * and finishing the activity.
     */
    private var beautyEnabled = false
    /**
     * Kept so updateBeautyTip can cancel the endless bobbing when it hides the tip.
     */
    private var beautyTipAnimator: ObjectAnimator? = null

    private val tag = LivePublishPreFragment::class.java.simpleName
    /**
     * Stays null until permissions are granted, and becomes null again in onDestroy.
     */
    private var previewPresenter: CameraPreviewWithBeautyPresenter? = null
    private var publishCallback: LivePublishActivity.PublishCallback? = null
    /**
     * Both flags are set by initActivityTags when a tag of activity_kind "3" or "2" is built.
     */
    private var hasWeChatActivity = false
    private var hasQqActivity = false
    /**
     * Null until the tags are initialised, and "" when no tag is selected. notifyPublishClick
     * sends "" in place of null.
     */
    private var selectedActivityName: String? = null

    /**
     * Only logs foreground and background changes. initViews registers it and onDestroy removes
     * it.
     */
    private val appForegroundListener: AppContextProvider.LiveActivityLifecycleCallback =
        object : AppContextProvider.LiveActivityLifecycleCallback() {
            override fun onBecameForeground(activity: Activity) {
                LogUtil.d(tag, "appForegroundListener ,onBecameForeground")
            }

            override fun onBecameBackground(activity: Activity) {
                LogUtil.d(tag, "appForegroundListener,onBecameBackground")
            }
        }


    /**
     * Shows or hides the two review labels together. loadCover calls it with true whenever a cover
     * is loaded through the default loader.
     */
    fun showReviewHint(show: Boolean) {
        if (!show) {
            reviewHintText?.visibility = View.GONE
            reviewStatusText?.visibility = View.GONE
        } else {
            reviewHintText?.visibility = View.VISIBLE
            reviewHintText?.text = "开播后，新封面将提交审核， 通过后自动生效"
            reviewStatusText?.visibility = View.VISIBLE
            reviewStatusText?.text = "审核中"
        }
    }

    /**
     * Called by toggleMirror with the new mirror state. It shows a toast and rewrites both the
     * hint label and the clickable tip label.
     */
    fun showMirrorHint(show: Boolean) {
        if (show) {
            ToastUtils2.showShortToast("镜像已开启")
            mirrorHintText?.text = "您现在看到的画面是镜像的，观众与您看到的画面方向相同"
            mirrorTipText?.text = "点击关闭镜像"
        } else {
            ToastUtils2.showShortToast("镜像已关闭")
            mirrorHintText?.text = "您现在看到的画面是正常的，观众与您看到的画面方向相同"
            mirrorTipText?.text = "点击开启镜像"
        }
    }

    /**
     * Asks for camera, storage and microphone in one request. Each PermissionBean carries the
     * title and body text shown when that permission is requested.
     */
    fun requestPermissions() {
        LogUtil.d(tag, "showPermission")
        val permissions: List<PermissionBean> = listOf(
            PermissionBean(
                "CAMERA",
                GlobalContext.getContext().getString(R.string.permission_tip_title_camera),
                GlobalContext.getContext().getString(R.string.permission_tip_content_camera),
            ),
            PermissionBean(
                "STORAGE",
                GlobalContext.getContext().getString(R.string.permission_tip_title_storage),
                GlobalContext.getContext().getString(R.string.permission_tip_content_storage),
            ),
            PermissionBean(
                "MICROPHONE",
                GlobalContext.getContext().getString(R.string.permission_tip_title_microphone),
                GlobalContext.getContext().getString(R.string.permission_tip_content_microphone),
            )
        )
        PermissionHelper.request(
            context,
            permissions.toMutableList(),
            object : PermissionHelper.PermissionCallback {

                override fun onGranted(granted: MutableList<String>) {
                    // The presenter draws its preview into titleContainer. The steps run in order:
                    // start it, switch beauty on, then begin previewing.
                    previewPresenter = CameraPreviewWithBeautyPresenter(
                        context,
                        titleContainer
                    )
                    previewPresenter!!.start()
                    previewPresenter!!.setUseBeauty(true)
                    resumePreview()
                }


                // Any denial ends the screen, because the preview cannot run without these
                // permissions.
                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                    ToastUtils2.showShortToast("请在设置中打开权限")
                    if (activity != null) {
                        activity!!.finish()
                    }
                }
            })
    }

    /**
     * Forwards the currently selected activity name with the constant 1. Nothing happens when no
     * callback is set.
     */
    fun notifyPublishClick() {
        if (publishCallback != null) {
            publishCallback!!.onTagSelected(1, this.selectedActivityName ?: "")
        }
    }

    /**
     * Does nothing before permissions are granted, because the presenter is still null.
     */
    fun resumePreview() {
        if (previewPresenter != null) {
            previewPresenter!!.preview()
        }
    }

    /**
     * Turns beauty mode on or off. Turning it on opens the settings dialog; turning it off tells
     * the host to show its tabs again.
     */
    fun setBeautyVisible(visible: Boolean) {
        // The preference is cleared first, so the updateBeautyTip call below hides the tip. It
        // stays hidden from then on.
        MyPreference.setNeedShowLiveBeautyTip(false)
        updateBeautyTip()
        if (visible) {
            val beautySettingDialog = LiveBeautySettingDialog(
                context
            )
            beautySettingDialog.setListener(this)
            // The dialog is closed through handleBackPress. Because beautyEnabled is already true
            // by then, that call runs setBeautyVisible(false), which restores the hidden controls.
            beautySettingDialog.setOnDismissListener { di -> onBeautyDialogDismiss(di) }
            beautySettingDialog.show()
        } else {
            if (publishCallback != null) {
                publishCallback!!.onTabVisibilityChanged(true)
            }
        }
        beautyEnabled = visible
        // Entering beauty mode (visible true) hides the flip, mirror, bottom, beauty and tag
        // views. Leaving it shows them again.
        val change = if (visible) View.GONE else View.VISIBLE

        flipCameraButton!!.visibility = change

        mirrorButton!!.visibility = change
        bottomLayout!!.visibility = change

        beautyPanel!!.visibility = change

        activityTagLayout!!.visibility = change

        // The mirror panel is only touched when enable_mirror is set. Otherwise it keeps whatever
        // visibility the layout gave it.
        if (liveParamBean!!.enable_mirror) {
            mirrorPanel!!.visibility = change
        }

    }

    /**
     * Changes only the button's selected look. Unlike onMirrorClick, it does not call the
     * callback.
     */
    fun setMirrorSelected(selected: Boolean) {
        mirrorButton?.isSelected = selected
    }

    /**
     * The WeChat branch looks for activity_kind "3" and the QQ branch for "2", each stopping at the
     * first match. The flags are tested
     * in order, so when hasWeChatActivity is set the hasQqActivity branch never runs. With neither
     * flag, the name is reset to "" rather than left null.
     */
    fun selectDefaultActivity() {
        // When a WeChat activity exists, initActivityTags does not make the tags clickable, so the
        // choice made here cannot be changed by the user.
        if (hasWeChatActivity) {
            for (i in activityTagViews.indices) {
                if (liveParamBean!!.live_activities!![i].activity_kind == "3") {
                    selectedActivityName = liveParamBean!!.live_activities!![i].activity_name
                    activityTagViews[i].isSelected = true
                    styleActivityTag(activityTagViews[i])
                    return
                }
            }
            return
        }
        if (hasQqActivity) {
            for (i in activityTagViews.indices) {
                if (liveParamBean!!.live_activities!![i].activity_kind == "2") {
                    selectedActivityName = liveParamBean!!.live_activities!![i].activity_name
                    activityTagViews[i].isSelected = true
                    styleActivityTag(activityTagViews[i])
                    return
                }
            }
            return
        }
        selectedActivityName = ""
    }


    /**
     * Makes the share icons behave like radio buttons that can also be switched off. The chosen
     * channel and its new state go to the callback.
     */
    fun selectShareOption(target: ImageView, shareTo: Int) {
        val imInput: InputMethodManager =
            MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard first, in case the title field still has focus.
        imInput.hideSoftInputFromWindow(titleEditText!!.windowToken, 0)

        var share_selected = false
        // Example: the WeChat share icon is selected and the moments icon is tapped. The share
        // icon is cleared and moments becomes selected, so share_selected is true. Tapping moments
        // again clears it and reports false.
        for (i in shareIcons.indices) {
            if (target !== shareIcons[i]) {
                shareIcons[i]!!.isSelected = false
            } else {
                shareIcons[i]!!.isSelected = !shareIcons[i]!!.isSelected
                share_selected = shareIcons[i]!!.isSelected
            }
        }
        // Reported only while the fragment is visible to the user, so a selection made in the
        // background changes just the icons.
        if (userVisibleHint && publishCallback != null) {
            publishCallback!!.onShareChannelSelected(
                shareTo,
                1,
                share_selected
            )
        }
    }

    /**
     * Maps share types 1, 2, 6 and 7 to their icons; any other value is ignored. Unlike onClick,
     * this path does not check whether the app is installed.
     */
    fun selectShareOptionByType(type: Int) {
        when (type) {
            1 -> {
                selectShareOption(wechatShareButton!!, 1)
            }
            2 -> {
                selectShareOption(wechatMomentsButton!!, 2)
            }
            6 -> {
                selectShareOption(qqShareButton!!, 6)
            }
            7 -> {
                selectShareOption(qqZoneButton!!, 7)
            }
        }
    }


    /**
     * Looks up every view first, then sets up state in order. adjustTopMargin needs topContainer,
     * bindListeners needs the buttons, and the tag and cover steps need the callback data.
     */
    override fun initViews(root: View, savedInstanceState: Bundle?) {
        wechatMomentsButton = root.findViewById(R.id.btn_wechat_moments)
        wechatShareButton = root.findViewById(R.id.btn_wechat_share)
        qqShareButton = root.findViewById(R.id.btn_qq_share)
        qqZoneButton = root.findViewById(R.id.btn_qq_zone)


        beautyPanel = root.findViewById(R.id.beauty_layout)
        beautyButtonText = root.findViewById(R.id.tv_beauty)
        beautyButtonLayout = root.findViewById(R.id.beauty_filter_btn)
        beautyTipView = root.findViewById(R.id.txt_beauty_tip)

        mirrorButton = root.findViewById(R.id.iv_mirror)
        mirrorTipText = root.findViewById(R.id.tv_mirror)
        mirrorHintText = root.findViewById(R.id.mirror_hint)
        mirrorPanel = root.findViewById(R.id.cl_mirror)

        activityTagLayout = root.findViewById(R.id.cl_activities)
        reviewHintText = root.findViewById(R.id.tv_status_review_hint)
        reviewStatusText = root.findViewById(R.id.tv_status_review_start)

        // These two are hard casts, so the layout must provide these ids with these view types.
        closeButton = root.findViewById<View>(R.id.iv_close) as ImageView
        flipCameraButton = root.findViewById(R.id.iv_flip_camera)
        bottomLayout = root.findViewById(R.id.bottom_layout)

        topContainer = root.findViewById(R.id.ll_top)
        titleContainer = root.findViewById(R.id.rl_title_container)

        coverImage = root.findViewById(R.id.iv_cover)
        coverContainer = root.findViewById(R.id.rl_cover)
        coverPlaceholderLayout = root.findViewById(R.id.ll_cover_placeholder)

        // Although this field is bound to iv_announcement, its click asks the host for an image
        // pick (see onAnnounceClick).
        cameraSwitchButton = root.findViewById(R.id.iv_announcement)

        titleEditText = root.findViewById<View>(R.id.edt_title) as EditText



        adjustTopMargin()
        bindListeners()

        // Read after adjustTopMargin, which reads the callback itself because this field is still
        // null at that point.
        liveParamBean = publishCallback?.getPrePublishInfo()?.liveParamBean

        // Runs before requestPermissions, so the immediate beauty call here finds no presenter and
        // changes nothing.
        initBeautyFilter()

        loadCover(true)

        initActivityTags()

        requestPermissions()

        AppInfoUtil.addLifecycleCallback(appForegroundListener)

    }

    /**
     * Builds one styled tag view per activity and records whether any WeChat or QQ kind is
     * present. A null or empty list leaves the tag layout exactly as the layout file defines it.
     */
    fun initActivityTags() {
        val live_activities = liveParamBean?.live_activities
        if (ValidationUtils.isCollectionNotEmpty(live_activities)) {
            // Only the layout is cleared here; activityTagViews keeps whatever it already holds.
            activityTagLayout!!.removeAllViews()
            for (i in live_activities!!.indices) {
                val activityView = TextView(context)
                activityView.text = live_activities[i].activity_text
                activityView.textSize = 14f
                activityView.setPadding(
                    AppUtil.dp2px(11f),
                    AppUtil.dp2px(5f),
                    AppUtil.dp2px(11f),
                    AppUtil.dp2px(5f),
                )
                activityView.gravity = Gravity.CENTER
                styleActivityTag(activityView)

                if (live_activities[i].activity_kind == "3") {
                    hasWeChatActivity = true
                } else if (live_activities[i].activity_kind == "2") {
                    hasQqActivity = true
                }

                activityTagLayout!!.addView(activityView)
                activityTagViews.add(activityView)
            }
            // Runs after every tag is built, so the index lookups in selectDefaultActivity find
            // their views.
            selectDefaultActivity()
            // Tags get click handlers only when there is no WeChat activity.
            if (!hasWeChatActivity) {
                bindActivityTagClicks()
            }
        }
    }

    /**
     * Declared here but assigned in initViews together with the other mirror views.
     */
    private var mirrorTipText: TextView? = null

    private var topContainer: FrameLayout? = null

    /**
     * Back and the close button share this path. It first leaves beauty mode if that is on.
     * Otherwise it finishes the host activity and logs an event.
     */
    fun handleBackPress() {
        if (beautyEnabled) {
            setBeautyVisible(false)
        } else {
            if (activity != null) {
                activity!!.finish()
            }
            StatUtil.onEvent(52004002)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun updateBeautyTip() {
        if (MyPreference.isNeedShowLiveBeautyTip) {
            // Checking visibility stops a second animator from starting while one is already
            // running. The tip moves up 15 px over 800 ms, back down, and repeats forever.
            if (beautyTipView!!.visibility != View.VISIBLE) {
                beautyTipView!!.visibility = View.VISIBLE
                beautyTipAnimator =
                    ObjectAnimator.ofFloat(beautyTipView, "translationY", 0f, -15f)
                        .setDuration(800)
                beautyTipAnimator?.repeatCount = ValueAnimator.INFINITE
                beautyTipAnimator?.repeatMode = ValueAnimator.REVERSE
                beautyTipAnimator?.start()
            }
        } else {
            if (beautyTipView!!.visibility == View.VISIBLE) {
                beautyTipView!!.visibility = View.GONE
                beautyTipAnimator?.cancel()
            }
        }
    }

    /**
     * Applies the cached beauty config right away, then applies it again when the fetch callback
     * delivers a config. Each application reaches the preview only if the presenter exists at that
     * moment.
     */
    fun initBeautyFilter() {
        LiveBeautyManager.initBeautyList()
        LiveBeautyManager.fetchBeautyConfig { response ->
            val (_, config) = response
            onBeautyChanged(LiveBeautyManager.convertToLevelModel(config))
        }
        val configDefaultBeautyModel = LiveBeautyManager.beautyConfig
        onBeautyChanged(LiveBeautyManager.convertToLevelModel(configDefaultBeautyModel))
    }


    /**
     * Pushes the top bar below the status bar. If the status bar height reads as 0 or less, a
     * fixed 44 dp margin is used instead.
     */
    fun adjustTopMargin() {
        val statusHeight = StatusBarUtil.getStatusBarHeight(context)

        // A non-null cast, so topContainer must already be found and must have margin layout
        // params.
        val params = topContainer?.layoutParams as ViewGroup.MarginLayoutParams
        if (statusHeight > 0) {
            params.topMargin = statusHeight
        } else {
            params.topMargin = AppUtil.dp2px(44f)
        }
        topContainer?.layoutParams = params

        val prePublishInfo = publishCallback?.getPrePublishInfo()?.liveParamBean
        // Preselects the WeChat share icon from wx_quan_share without telling the callback.
        wechatShareButton?.isSelected = prePublishInfo != null && prePublishInfo.wx_quan_share
    }

    /**
     * Counts WeChat as installed if either the SDK check or the package lookup for com.tencent.mm
     * finds it.
     */
    fun isWeChatInstalled(): Boolean {
        val wxApi =
            WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        var isWXAdded = wxApi.isWXAppInstalled
        isWXAdded =
            isWXAdded || ChannelUtils.isPackageInstalled(context, "com.tencent.mm")
        return isWXAdded
    }

    /**
     * Recomputes the name from scratch: it resets it to "" and then takes the first selected tag's
     * activity_name.
     */
    fun updateSelectedActivity() {
        selectedActivityName = ""
        for (i in activityTagViews.indices) {
            if (activityTagViews[i].isSelected) {
                selectedActivityName = liveParamBean!!.live_activities!![i].activity_name
                return
            }
        }
    }

    /**
     * Builds a new rounded background for the tag's current selected state. A selected tag gets a
     * 1 dp stroke and tinted text; an unselected tag gets a darker fill and white text. It must be
     * called again after each change to isSelected.
     */
    fun styleActivityTag(activityView: TextView) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = AppUtil.dp2px(5f).toFloat()
        if (activityView.isSelected) {
            drawable.setColor(Color.parseColor("#33000000"))
            drawable.setStroke(AppUtil.dp2px(1f), Color.parseColor("#99FF705D"))
            activityView.setTextColor(Color.parseColor("#FFFF7B6D"))
        } else {
            drawable.setColor(Color.parseColor("#4d000000"))
            activityView.setTextColor(Color.WHITE)
        }
        activityView.background = drawable
    }

    /**
     * Must be called before the views are built, because initViews reads the bean and the cover
     * URL through this callback.
     */
    fun setPublishCallback(publishCallback: LivePublishActivity.PublishCallback?) {
        this.publishCallback = publishCallback
    }

    /**
     * Does nothing when the callback gives a null or empty URL, so the placeholder stays visible.
     * Loading with a placeholder (noPlaceHolder false) also shows the review hint. The initial
     * load with true does not.
     */
    fun loadCover(noPlaceHolder: Boolean) {
        val coverUrl = if (publishCallback != null) publishCallback?.getPrePublishInfo()?.coverUrl else null
        if (!TextUtils.isEmpty(coverUrl)) {
            showDefaultCover = false
            if (noPlaceHolder) {
                ImageLoader.loadImageNoPlaceholder(
                    context,
                    coverUrl,
                    R.drawable.bg_default_128,
                    coverImage
                )
            } else {
                ImageLoader.loadImageDefault(
                    context,
                    coverUrl,
                    R.drawable.bg_default_128,
                    coverImage
                )
                showReviewHint(true)
            }
            if (coverPlaceholderLayout != null) {
                coverPlaceholderLayout!!.visibility = View.GONE
            }
            if (coverContainer != null) {
                coverContainer!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Mirror types 0 and 1 both become 2 with mirroring off; any other value becomes 0 with
     * mirroring on. Example: 1 gives 2 and shows the "off" hint, and a second tap gives 0 and
     * shows the "on" hint.
     */
    fun toggleMirror() {

        val mirrorType =  LiveBeautyManager.mirrorType
        if (  mirrorType == 0 || mirrorType == 1) {
            LiveBeautyManager.mirrorType = 2
            showMirrorHint(false)
            if (previewPresenter != null) {
                previewPresenter!!.setLeftEightMirror(false)
            }
        } else {
             LiveBeautyManager.mirrorType = 0
            showMirrorHint(true)
            if (previewPresenter != null) {
                previewPresenter!!.setLeftEightMirror(true)
            }
        }
        // Uploads the config after every toggle, so the new mirror type is saved.
        LiveBeautyManager.uploadBeautyConfig()
    }

    /**
     * Fills shareIcons and wires every click handler and the title watcher. It must run after the
     * views are found.
     */
    fun bindListeners() {
        shareIcons[0] = wechatShareButton
        shareIcons[1] = wechatMomentsButton
        shareIcons[2] = qqShareButton
        shareIcons[3] = qqZoneButton
        wechatMomentsButton?.setOnClickListener(this)
        wechatShareButton?.setOnClickListener(this)
        qqShareButton?.setOnClickListener(this)
        qqZoneButton?.setOnClickListener(this)

        // The mirror button toggles the privacy flag, while the mirror tip text toggles the actual
        // mirroring through toggleMirror.
        mirrorButton?.setOnClickListener { view -> onMirrorClick(view) }
        mirrorTipText?.setOnClickListener { view -> onBeautyClick(view) }

        closeButton?.setOnClickListener { view -> onCloseClick(view) }
        cameraSwitchButton?.setOnClickListener { view -> onAnnounceClick(view) }

        // Tapping the cover asks the host for an image pick.
        coverImage?.setOnClickListener { view -> onQqClick(view) }

        // Tapping the beauty text sends the publish notification (see onWechatClick).
        beautyButtonText?.setOnClickListener { view -> onWechatClick(view) }

        beautyButtonLayout?.setOnClickListener { view -> onBeautySettingClick(view) }



        // Titles are capped at 20 characters after trimming. setText inside onTextChanged fires
        // this watcher again with the shortened text, which is then under the cap and only reports
        // the title. So a single over-long edit reports once, with the cut title.
        titleEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Only user edits are limited and reported; otherwise just keep the cursor at the end
                if (!isVisibleToUser) {
                    titleEditText?.setSelection(s.length)
                    return
                }

                // Trims every leading and trailing character up to and including space. Example: a
                // 22-character title is cut to its first 20.
                val text = s.toString().trim { it <= ' ' }

                if (text.length > 20) {
                    val subStr = text.substring(0, 20)
                    titleEditText?.setText(subStr)
                    titleEditText?.setSelection(subStr.length)
                    ToastUtils2.showShortToast(
                        context,
                        MyApplication.getToString(R.string.activity_video_info_title_desc)
                    )
                    return
                }
                // Logs the event and reports the trimmed title with the constant 1.
                StatUtil.onEvent(52004004)
                if (publishCallback != null) {
                    publishCallback!!.onTitleChanged(
                        s.toString().trim { it <= ' ' },
                        1
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btn_wechat_moments -> if (!isWeChatInstalled()) ToastUtils2.showShortToast(
                "微信未安装"
            ) else selectShareOption(wechatMomentsButton!!, 2)
            R.id.btn_wechat_share -> if (!isWeChatInstalled()) ToastUtils2.showShortToast(
                "微信未安装"
            ) else selectShareOption(wechatShareButton!!, 1)
            // QQ counts as installed if either of the two listed packages is present. The same
            // check guards the QQ zone icon.
            R.id.btn_qq_share ->
                if (!ChannelUtils.hasInstalledPackageIn(
                        context, listOf(
                            "com.tencent.qqlite",
                            "com.tencent.mobileqq"
                        )
                    )
                ) {
                    ToastUtils2.showShortToast("QQ未安装")
                } else {
                    selectShareOption(qqShareButton!!, 6)
                }
            R.id.btn_qq_zone ->
                if (!ChannelUtils.hasInstalledPackageIn(
                        context, listOf(
                            "com.tencent.qqlite",
                            "com.tencent.mobileqq"
                        )
                    )
                ) {
                    ToastUtils2.showShortToast("QQ未安装")
                } else {
                    selectShareOption(qqZoneButton!!, 7)
                }
        }
        // The click is tracked after every branch, including the branches that only show a toast.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Calls super first, then unregisters the lifecycle listener and releases the presenter.
     * Setting the field to null afterwards keeps later presenter calls from reaching the released
     * object.
     */
    override fun onDestroy() {
        LogUtil.d(tag, "onDestroy cameraPreviewWithBeautyPresenter = $previewPresenter")
        super.onDestroy()

        AppInfoUtil.removeLifecycleCallback(appForegroundListener)
        if (previewPresenter != null) {
            previewPresenter!!.onDestroy()
        }
        previewPresenter = null
    }


    /**
     * The preview is paused before the superclass pauses the fragment.
     */
    override fun onPause() {
        LogUtil.d(tag, "onPause cameraPreviewWithBeautyPresenter = $previewPresenter")
        if (previewPresenter != null) {
            previewPresenter!!.onPause()
        }
        super.onPause()
    }


    /**
     * Before permissions are granted this only logs, because resumePreview has no presenter yet.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.d(tag, "onResume")
        resumePreview()
    }

    /**
     * Forwards the white, blur, eye and face levels to the preview. It is skipped while no
     * presenter exists.
     */
    override fun onBeautyChanged(liveBeauty: LiveBeautyBeautyLevelModel) {
        if (previewPresenter != null) {
            previewPresenter!!.updateBeautyParam(
                liveBeauty.white,
                liveBeauty.blur,
                liveBeauty.eye,
                liveBeauty.face
            )
        }
    }

    /**
     * Forwards the filter name to the preview, and is skipped while no presenter exists.
     */
    override fun onFilterChanged(blurFilter: String, selectedIndex: Int) {
        if (previewPresenter != null) {
            previewPresenter!!.updateFilter(blurFilter)
        }
    }

    /**
     * Setting the text triggers the title watcher. While the fragment is hidden from the user, the
     * watcher only moves the cursor to the end.
     */
    fun setTitleText(titleText: String) {
        if (titleEditText != null) {
            titleEditText!!.setText(titleText)
        }
    }

    @SensorsDataInstrumented
    private fun onMirrorClick(v: View) {
        mirrorButton?.isSelected = !mirrorButton!!.isSelected
        if (publishCallback != null) {
            publishCallback?.onPrivacyChanged(mirrorButton!!.isSelected)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onBeautyClick(v: View) {
        toggleMirror()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onCloseClick(v: View) {
        handleBackPress()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onAnnounceClick(v: View) {
        if (publishCallback != null) {
            publishCallback!!.onImageSelectRequested()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onQqClick(v: View) {
        if (publishCallback != null) {
            publishCallback!!.onImageSelectRequested()
        }
        StatUtil.onEvent(52004003)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onWechatClick(v: View) {
        notifyPublishClick()
        StatUtil.onEvent(52004007)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onBeautySettingClick(v: View) {
        setBeautyVisible(true)
        if (publishCallback != null) {
            publishCallback!!.onTabVisibilityChanged(false)
        }
        StatUtil.onEvent(52004006)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onActivityTagClick(activityView: TextView, view: View?) {
        if (activityView.isSelected) {
            activityView.isSelected = false
            styleActivityTag(activityView)
        } else {
            for (tv in activityTagViews) {
                tv.isSelected = false
                styleActivityTag(tv)
            }
            activityView.isSelected = true
            styleActivityTag(activityView)
        }
        updateSelectedActivity()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Tag views keep their positions in activityTagViews, so each handler acts on its own view.
     */
    fun bindActivityTagClicks() {
        for (activityView in activityTagViews) {
            activityView.setOnClickListener { view -> onActivityTagClick(activityView, view) }
        }
    }

    /**
     * Leaving the dialog goes through the back-press path, which switches beauty mode off.
     */
    private fun onBeautyDialogDismiss(di: DialogInterface) {
        handleBackPress()
    }
}

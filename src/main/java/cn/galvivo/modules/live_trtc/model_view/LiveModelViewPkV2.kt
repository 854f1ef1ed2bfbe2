/*
 * Runs the PK overlay of a live room. It finds the PK views, then builds a PkPresenterV2 around a
 * PkPresenterV2CallBack whose lambdas draw the presenter's state into either the star layout
 * (pk_type 1) or the screen layout (pk_type 2), and play start, result and countdown animations.
 * IM PK messages reach it through onReceivePkConnect and onReceivePkFailAnimation and are turned
 * into dialogs, toasts and presenter calls. The callbacks read the view fields that initView
 * fills, so those fields must be set before the presenter fires anything. Enter-room dialogs, the
 * penalty gift dialog and every animator started here are kept in fields so that onDestroy can
 * release them.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import org.greenrobot.eventbus.Subscribe
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveIMPkConnect
import cn.galvivo.modules.live_trtc.bean.LiveIMPkFailAnimation
import cn.galvivo.modules.live_trtc.bean.LivePkInfoResultJokeData
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.event.EventOpenLivePkDialog
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2CallBack
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LivePkBottomDialogUtilV2
import cn.galvivo.modules.live_trtc.ui.dialog.LivePkPreconditionDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LivePkZhanjiDialogUtilV2
import cn.galvivo.modules.live_trtc.ui.dialog.ThreeActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.TwoActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.ActionDialogHelper
import cn.galvivo.modules.live_trtc.ui.dialog.PkInviteDialog
import cn.galvivo.modules.live_trtc.ui.views.LivePKViewScreen
import cn.galvivo.modules.live_trtc.ui.views.LivePKViewStar
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * pkMode, pkInviteId, isPkAnchor and pkEnabled are handed unchanged to the PkPresenterV2 built in
 * onCreateWithBundle. livePkInfo is pushed into that presenter once, right after checkPkOpen.
 * pkEnabled is also read when the opponent's avatar or panel is tapped: the enter-room dialog
 * opens only when it is exactly false, not null. pkListener receives the onOtherPk and
 * onUserIconClick notifications.
 */
class LiveModelViewPkV2(var activity: Activity?,
                        private var rootView: View?,
                        private var pkInviteId: Int?,
                        private var isPkAnchor: Boolean?,
                        private var pkMode: Int,
                        var pkEnabled: Boolean?,
                        private var livePkInfo: LivePkInfoV2?,
                        var pkListener: PkCallbacks?) : BaseViewModel() {

    val logTag: String = LiveModelViewPkV2::class.java.simpleName

    /**
     * Operation codes compared with the pkType argument of onPkPrecondition. 1 sends an invite and
     * 2 runs the decline callback; pkOperationAgree below supplies the third code, 0, which starts
     * matching.
     */
    private val pkOperationInvite = 1
    private val pkOperationDecline = 2


    private var isOperatingPkMsg=false

    /**
     * Both PK layouts are readable from outside but set only in initView. They stay null until it
     * runs, and every use goes through ?. so a missing view is skipped silently.
     */
    var pkViewStar: LivePKViewStar? = null
        private set
    var pkViewScreen: LivePKViewScreen? = null
        private set
    /**
     * The centre SVGA player, its container and the two host avatars and names shown during the PK
     * start animation.
     */
    private var pkSvgaOnCenter: SVGAImageView? = null
    private var pkSvgaRoot: View? = null
    private var ivPkHostLeft: RoundRectImageView? = null
    private var tvPkHostNameLeft: TextView? = null
    private var ivPkHostRight: RoundRectImageView? = null
    private var tvPkHostNameRight: TextView? = null
    private var ivPkBg: ImageView? = null


    /**
     * Kept so that repeated taps reuse a dialog that is still showing instead of stacking a new
     * one. Both are dismissed and cleared in onDestroy.
     */
    private var pkRightEnterDialog: CommonDialog? = null
    private var pkLeftEnterDialog: CommonDialog? = null

    /**
     * Created on the main looper in onCreateWithBundle. It hides the start-animation container
     * 1000 ms after the animation begins.
     */
    var mainHandler: Handler? = null
        private set

    var pkPresenter: PkPresenterV2? = null
        private set
    /**
     * Created after the presenter and destroyed in onDestroy. It shows the penalty gift choice
     * when a result carries joke data for the current user.
     */
    private var jokeDataHandler: PkPenaltyGiftDialog? = null

    /**
     * When a precondition bean's status equals preconditionStatus, the requested operation runs at
     * once; any other status opens LivePkPreconditionDialog. pkOperationAgree is the pkType value
     * that starts user matching.
     */
    private var preconditionStatus = 0
    private var pkOperationAgree = 0;



    /**
     * Every countdown animator started in showPkScreenCountDown is recorded here so that onDestroy
     * can cancel it. Nothing removes entries before then.
     */
    private val animators = mutableListOf<Animator>()


    /**
     * Only looks up views and sets the background click. All PK data arrives later through the
     * presenter callbacks.
     */
    override fun initView() {
        LogUtil.d(logTag, "initView")

        pkViewStar=rootView?.findViewById(R.id.ll_live_pk_star )
        pkViewScreen=rootView?.findViewById(R.id.ll_live_pk_screen )

        ivPkBg=rootView?.findViewById(R.id.ivPkBg )
        // Tapping the PK background opens the bottom PK dialog with the current presenter. If
        // pkPresenter is still null, null is what gets passed.
        ivPkBg?.setOnClickListener { view ->
            activity?.let {
                LivePkBottomDialogUtilV2.showPkDialog(it, pkPresenter)
            }
            StatUtil.onEvent(53008008)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        pkSvgaOnCenter=rootView?.findViewById(R.id.svga_video_pk )

        pkSvgaRoot=rootView?.findViewById(R.id.rlLivePkSvga )
        ivPkHostLeft=rootView?.findViewById(R.id.ivPkHostLeft )
        tvPkHostNameLeft=rootView?.findViewById(R.id.tvPkHostNameLeft )
        ivPkHostRight=rootView?.findViewById(R.id.ivPkHostRight )
        tvPkHostNameRight=rootView?.findViewById(R.id.tvPkHostNameRight )

    }

    /**
     * Wires every presenter callback to a view update, then builds and starts the presenter, then
     * creates the penalty gift dialog.
     */
    public override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(logTag, "onCreate")

        mainHandler = Handler(Looper.getMainLooper())

        val pkPresenterCallback=PkPresenterV2CallBack()
        // The presenter decides whether the PK background shows at all; false removes it from
        // layout with GONE, not INVISIBLE.
        pkPresenterCallback.onShowPkBg = {
            ivPkBg?.visibility=if(it) View.VISIBLE else View.GONE
        }
        pkPresenterCallback.onDismissPkDialog = DismissPkDialogAction
        // Battle records open only while the activity is alive, using the value the presenter
        // passes in.
        pkPresenterCallback.onShowPkRecords = {
            if (ActivityUtils.isActivityAlive(activity)) {
                activity?.let { activity ->
                    LivePkZhanjiDialogUtilV2.show(activity, it,
                        null,
                        pkPresenter
                    )
                }
            }

        }

        // Only forwards the status to the bottom dialog; nothing in this class changes.
        pkPresenterCallback.onRefreshPkDialogStatus = {
            LogUtil.d(logTag, "refreshPkDialogStatus,pkStatus=$it")
            LivePkBottomDialogUtilV2.refreshPkDialogStatus(it)
        }

        pkPresenterCallback.onPkViewResult = PkInfoCallback(pkPresenterCallback,this)
        // Picks the background drawable from the status number: 2 gives live_pk_bg_result, 3 gives
        // live_pk_bg_to, and anything else, 0 or 1 for example, falls back to live_pk_bg.
        pkPresenterCallback.onSetPkBg = {
            LogUtil.d(logTag, "setIvPkBg,pkStatus=$it")
            val iconBgResId= when (it) {
                2 -> R.drawable.live_pk_bg_result
                3 -> R.drawable.live_pk_bg_to
                else -> R.drawable.live_pk_bg
            }
            ivPkBg?.setImageResource(iconBgResId)
        }
        // Hides both layouts, because the presenter does not say which one was showing.
        pkPresenterCallback.onHidePkView = {
            LogUtil.d(logTag, "hidePkView")
            pkViewStar?.visibility=View.GONE
            pkViewScreen?.visibility=View.GONE
        }

        // One countdown string is written to the star title, the bottom dialog and the screen
        // title. Only the layout that is visible shows it.
        pkPresenterCallback.onUpdatePkCountDown = {
            LogUtil.d(logTag, "updatePkCountDownTimecountDownTime$it")
            pkViewStar?.titleText?.text=it
            LivePkBottomDialogUtilV2.updateCountDown(it)
            pkViewScreen?.titleText?.text=it
        }


        // Redraws the whole PK bar from one info object. A null info is ignored. pk_type 1 fills
        // the star layout and 2 fills the screen layout; any other type only reaches the bottom
        // dialog at the end. Click listeners capture this info object, so each redraw replaces
        // them with ones bound to the newest data.
        pkPresenterCallback.onShowPkView = showPkView@{
            LogUtil.d(logTag, "showPkViewpkInfo$it")
            if(it==null){
                return@showPkView
            }


                when(it.pk_type){
                    1->{
                        pkViewStar?.visibility=View.VISIBLE

                        val pkHostLeft = it.pk_host_left
                        if(pkHostLeft!=null){
                            val iconUrl = pkHostLeft.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                ImageLoader.loadImage(activity, iconUrl, 0, pkViewStar?.leftAvatar)
                            }

                            pkViewStar?.leftScoreText?.text = "${pkHostLeft.score}"
                        }

                        val pkHostRight = it.pk_host_right
                        if(pkHostRight!=null){
                            val iconUrl = pkHostRight.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                ImageLoader.loadImage(activity, iconUrl, 0, pkViewStar?.rightAvatar)
                            }
                            pkViewStar?.rightScoreText?.text = "${pkHostRight.score}"
                        }


                        // ratio is the left side's share. For example, 0.37 gives left 37 and
                        // right 63. toInt truncates, so 0.999 gives 99 and 1.
                        val ratio = it.ratio
                        val leftProgress = (ratio * 100).toInt()
                        val rightProgress = 100 - leftProgress

                        pkViewStar?.leftProgress?.progress=leftProgress
                        pkViewStar?.rightProgress?.progress=rightProgress

                        pkViewStar?.leftBadge?.visibility=View.INVISIBLE
                        pkViewStar?.rightBadge?.visibility=View.INVISIBLE

                        // Opens it.url in HalfH5Activity only when the url is not empty; the tap
                        // is tracked either way.
                        pkViewStar?.leftAvatar?.setOnClickListener {view->
                            if (ValidationUtils.isNotEmpty(it.url)) {
                                HalfH5Activity.showActivity(activity, it.url, false, true, false)
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }

                        // The enter-room prompt appears only when pkEnabled is exactly false and
                        // the info has a route. A prompt that is already showing is kept rather
                        // than replaced.
                        pkViewStar?.rightAvatar?.setOnClickListener { view->
                            if (pkEnabled == false && it.route != null) {
                                if (pkLeftEnterDialog == null || !pkLeftEnterDialog!!.isShowing) {
                                    pkLeftEnterDialog = CommonDialog(activity)
                                    pkLeftEnterDialog?.setMessage("是否进入Ta的直播间")
                                    pkLeftEnterDialog?.setCancelText("取消")
                                    pkLeftEnterDialog?.setConfirmText("确定")
                                    pkLeftEnterDialog?.setListener(PkRouteDialogFirstListener(this, it))

                                    if (ActivityUtils.isActivityAlive(activity)) {
                                        pkLeftEnterDialog?.show()
                                    }
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    }


                    // The listener is told about the screen-mode PK before any view is filled in.
                    2->{
                        pkListener?.onOtherPk?.invoke()
                        pkViewScreen?.visibility=View.VISIBLE
                        pkViewScreen?.leftEffectGlow?.visibility=View.GONE
                        pkViewScreen?.rightEffectGlow?.visibility=View.GONE


                        val pkHostLeft = it.pk_host_left
                        pkViewScreen?.leftScoreText?.text = "${pkHostLeft?.score}"

                        val pkHostRight = it.pk_host_right
                        if(pkHostRight!=null){
                            val iconUrl = pkHostRight.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                ImageLoader.loadImage(activity, iconUrl, 0, pkViewScreen?.leftAvatar)
                            }
                            pkViewScreen?.rightScoreText?.text = "${pkHostRight.score}"

                            // Names longer than a width of 6, as measured by TextWidthUtil, are
                            // cut to that width and get "..." appended. A name of width 6 or less
                            // is shown whole.
                            var userName = TextWidthUtil.truncateByWidth(pkHostRight.name, 6)
                            if (TextWidthUtil.getTextWidth(pkHostRight.name) > 6) {
                                userName += "..."
                            }
                            pkViewScreen?.leftNameText?.text = userName
                        }

                        // Screen mode has a single bar whose progress is the ratio as a
                        // percentage, truncated, so 0.42 gives 42.
                        val rightProgress = (it.ratio * 100).toInt()
                        pkViewScreen?.pkProgressBar?.progress=rightProgress

                        // The enter-room prompt is offered under the same pkEnabled and route rule
                        // as in star mode. A prompt that is already showing is not recreated.
                        pkViewScreen?.rightPanel?.setOnClickListener { view->
                            if (pkEnabled == false && it.route != null) {
                                LogUtil.d(logTag, "livePKViewScreen.viewPkRight.setOnClickListener,pkInfo.getRoute()" + it.route)

                                //当前用户在连麦列表中时不弹窗
                                val mainUserList=LiveUserInfoCache.videoItems
                                // The current user's id is turned into a String and compared with
                                // each cached userId. A match ends the handler early, but only
                                // after the tap is tracked. An empty or null list lets the prompt
                                // through.
                                if (mainUserList != null) {
                                    for (user in mainUserList) {
                                        if (user.userId == java.lang.String.valueOf(
                                                ServerHandler.getCurrentUserId()
                                            )
                                        ) {
                                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                                            return@setOnClickListener
                                        }
                                    }
                                }
                                if (pkRightEnterDialog == null || !pkRightEnterDialog!!.isShowing) {
                                    pkRightEnterDialog = CommonDialog(activity)
                                    pkRightEnterDialog?.setMessage("是否进入Ta的直播间")
                                    pkRightEnterDialog?.setCancelText("取消")
                                    pkRightEnterDialog?.setConfirmText("确定")
                                    pkRightEnterDialog?.setListener(PkRouteDialogSecondListener(this, it))
                                    if (ActivityUtils.isActivityAlive(activity)) {
                                        pkRightEnterDialog?.show()
                                    }
                                }
                                // Counted only when the prompt path was taken, not when the early
                                // return fired.
                                StatUtil.onEvent(53307001)
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }

                        // The avatar and the name text both go to onPkHostClick, which always
                        // reports the right host's id.
                        pkViewScreen?.leftAvatar?.setOnClickListener {view->
                            onPkHostClick(it,view)
                        }

                        pkViewScreen?.leftNameText?.setOnClickListener {view->
                            onPkHostClick(it,view)
                        }

                        // With a punishment, the crown gives way to the result title and the
                        // bottom dialog is told. Otherwise the title is hidden and the crown shows
                        // the VS drawable.
                        if (it.hasPunishment()) {
                            pkViewScreen?.leftTitleText?.visibility=View.VISIBLE
                            pkViewScreen?.crownIcon?.visibility=View.GONE

                            pkViewScreen?.leftTitleText?.text=it.pk_result?.result_title

                            LivePkBottomDialogUtilV2.onPunishment()

                        } else {
                            pkViewScreen?.leftTitleText?.visibility=View.GONE
                            pkViewScreen?.crownIcon?.visibility=View.VISIBLE

                            pkViewScreen?.crownIcon?.setImageResource(R.drawable.live_pk_vs)
                        }


                        // The left host's first three followers fill slots one to three, with the
                        // female default avatar. Each slot has its own try, so a missing index
                        // clears only that slot and later slots still load.
                        val leftFollowers = it.pk_host_left?.followers
                        try {
                            // Each follower slot reads a fixed index. If followers is null or has
                            // fewer entries than the index, the throw is caught. The slot then
                            // shows the default female avatar and its click listener is cleared.
                            val follower = leftFollowers!![0]
                            val user = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotOneAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_female,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotOneAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            }
                            // The user is captured when the slot is bound. A follower whose user
                            // is null still gets a listener, and that listener reports a null id.
                            pkViewScreen?.slotOneRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503003,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotOneAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            pkViewScreen?.slotOneRoot?.setOnClickListener(null)
                        }
                        try {
                            val follower = leftFollowers!![1]
                            val user = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotTwoAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_female,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotTwoAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            }
                            pkViewScreen?.slotTwoRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503002,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotTwoAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            pkViewScreen?.slotTwoRoot?.setOnClickListener(null)
                        }
                        try {
                            val follower = leftFollowers!![2]
                            val user: LiveUserInfo? = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotThreeAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_female,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotThreeAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            }
                            pkViewScreen?.slotThreeRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503001,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotThreeAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_female))
                            pkViewScreen?.slotThreeRoot?.setOnClickListener(null)
                        }

                        // The right host's first three followers fill slots four to six in the
                        // same way, but the default avatar is the male one.
                        val rightFollowers = it.pk_host_right?.followers
                        try {
                            val follower = rightFollowers!![0]
                            val user = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotFourAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_male,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotFourAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            }
                            pkViewScreen?.slotFourRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503004,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotFourAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            pkViewScreen?.slotFourRoot?.setOnClickListener(null)
                        }
                        try {
                            val follower = rightFollowers!![1]
                            val user = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotFiveAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_male,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotFiveAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            }
                            pkViewScreen?.slotFiveRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503005,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotFiveAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            pkViewScreen?.slotFiveRoot?.setOnClickListener(null)
                        }
                        try {
                            val follower = rightFollowers!![2]
                            val user = follower?.user
                            val iconUrl = user?.icon_url
                            if (!TextUtils.isEmpty(iconUrl)) {
                                pkViewScreen?.slotSixAvatar?.let { imageView ->
                                    ImageLoader.loadImageWithDefaults(
                                        MyApplication.getAppContext(),
                                        iconUrl,
                                        R.drawable.evvivo_icon_default_male,
                                        imageView
                                    )
                                }
                            } else {
                                pkViewScreen?.slotSixAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            }
                            pkViewScreen?.slotSixRoot?.setOnClickListener { view->
                                onUserInfoClick(user, 53503006,view)
                            }
                        } catch (e: Exception) {
                            LogUtil.e(e)
                            pkViewScreen?.slotSixAvatar?.setImageDrawable(ContextCompat.getDrawable( MyApplication.getAppContext(), R.drawable.evvivo_icon_default_male))
                            pkViewScreen?.slotSixRoot?.setOnClickListener(null)
                        }

                    }
                }
                // Runs for every non-null info whatever its pk_type, so the bottom dialog keeps up
                // even when neither layout is drawn.
                LivePkBottomDialogUtilV2.updatePkInfo(it)


        }

        // The bottom dialog always gets onPkStart. The centre animation plays for type 2 only when
        // result is false, and for every other type it always plays. Its container is hidden 1000
        // ms later, and the host names and avatars are set whether or not it played.
        pkPresenterCallback.onShowPkStartAnim = {
            LogUtil.d(logTag, "showPkStartAnimpkInfo$it")
            LivePkBottomDialogUtilV2.onPkStart()

            if (it.pk_type == 2) {
                if (!it.result) {
                    // 启动pk动画
                    SvgaUtil.showSvga(LiveUserInfoCache.getPkStartSvgaUrl(), pkSvgaOnCenter)
                    pkSvgaRoot?.visibility=View.VISIBLE
                    mainHandler?.postDelayed({
                        pkSvgaRoot?.visibility=View.GONE
                    },1000)
                }
            } else {
                // 启动pk动画
                SvgaUtil.showSvga(LiveUserInfoCache.getPkStartSvgaUrl(), pkSvgaOnCenter)
                pkSvgaRoot?.visibility=View.VISIBLE
                mainHandler?.postDelayed({
                    pkSvgaRoot?.visibility=View.GONE
                },1000)
            }

            val pkHostLeft = it.pk_host_left
            val pkHostRight = it.pk_host_right
            if(pkHostLeft!=null){
                tvPkHostNameLeft?.text = "${pkHostLeft.name}"

                val iconUrl = pkHostLeft.icon_url
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.loadImage(activity, iconUrl, 0, ivPkHostLeft)
                }
            }
            if(pkHostRight!=null){
                tvPkHostNameRight?.text = "${pkHostRight.name}"

                val iconUrl = pkHostRight.icon_url
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.loadImage(activity, iconUrl, 0, ivPkHostRight)
                }
            }

        }

        // Result effects exist only for screen mode. Joke data is handled first, then both
        // win-effect views are made visible before their animations load.
        pkPresenterCallback.onShowPkResultAnim = {
            LogUtil.d(logTag, "showPkViewResultAnimation,pkInfo=$it")

            if (it.pk_type == 2) {
                val jokeData = it.pk_result?.joke_data
                if (jokeData != null) {
                    operatePkJokeData(jokeData)
                }

                pkViewScreen?.leftWinEffect?.visibility=View.VISIBLE
                pkViewScreen?.rightWinEffect?.visibility=View.VISIBLE


                // result_code maps to the left side's outcome: 0 is a win, 1 a draw and 2 a loss.
                // Any other code leaves iconResId at -1 and the SVGA name null, so nothing plays
                // on that side.
                run {
                    var iconResId = -1
                    var iconSvgUrl: String? = null
                    when (it.pk_result?.result_code) {
                        0 -> {
                            iconSvgUrl = "live_screen_pk_win.svga"
                            iconResId = R.drawable.live_screen_pk_won
                        }
                        1 -> {
                            iconSvgUrl = "live_screen_pk_ping.svga"
                            iconResId = R.drawable.live_screen_pk_ping
                        }
                        2 -> {
                            iconSvgUrl = "live_screen_pk_lose.svga"
                            iconResId = R.drawable.live_screen_pk_fail
                        }
                    }

                    // The drawable is fetched from the activity. When the activity is null, no
                    // animation plays even though the view was already made visible.
                    val finalIconResId=iconResId
                    if(iconSvgUrl!=null && iconResId!=-1){
                        activity?.getDrawable(finalIconResId)?.let { icon->
                            SvgaUtil.showAssetSvgaFile(iconSvgUrl, pkViewScreen?.leftWinEffect, PkLeftResultCallback(this@LiveModelViewPkV2, icon))
                        }

                    }
                }

                // The right side mirrors the left: code 0 plays the losing animation here and code
                // 2 the winning one, while 1 plays the draw on both sides. For example,
                // result_code 2 shows a loss on the left and a win on the right.
                run {
                    var iconResId = -1
                    var iconSvgUrl: String? = null
                    when (it.pk_result?.result_code) {
                        0 -> {
                            iconSvgUrl = "live_screen_pk_lose.svga"
                            iconResId = R.drawable.live_screen_pk_fail
                        }
                        1 -> {
                            iconSvgUrl = "live_screen_pk_ping.svga"
                            iconResId = R.drawable.live_screen_pk_ping
                        }
                        2 -> {
                            iconSvgUrl = "live_screen_pk_win.svga"
                            iconResId = R.drawable.live_screen_pk_won
                        }
                    }

                    val finalIconResId=iconResId
                    if(iconSvgUrl!=null && iconResId!=-1){
                        activity?.getDrawable(finalIconResId)?.let { icon->
                            SvgaUtil.showAssetSvgaFile(iconSvgUrl, pkViewScreen?.rightWinEffect, PkRightResultCallback(this@LiveModelViewPkV2, icon))
                        }

                    }
                }


            }
        }

        // Null countdown values are dropped; non-null ones are passed to PkScreenCountDownCallback
        // built around this view model.
        pkPresenterCallback.onShowLastCountDown = { it?.let(PkScreenCountDownCallback(this)) }
        // A bean whose status equals preconditionStatus, 0, lets the operation run without asking.
        // pkType 0 starts matching, 1 invites the player in client with a result callback, and 2
        // declines. Any other bean status opens the precondition dialog with all the arguments so
        // it can carry on from there. A pkType that matches none of the codes does nothing on the
        // direct path.
        pkPresenterCallback.onPkPrecondition = { pkPreconditionBean, pkId, pkType, client, callBack ->
            if(pkPreconditionBean.status== preconditionStatus){
                //提示类型的，执行操作回调
                if(pkType==pkOperationAgree){
                    pkPresenter?.startMatchPkUser(pkId)
                }else if(pkType==pkOperationInvite){
                    pkPresenter?.invitePk(pkId, "${client?.player?.user_info?.id}", PkJoinResultCallback(client,
                        this@LiveModelViewPkV2,
                        pkId)
                    )
                } else if (pkType == pkOperationDecline) {
                    // For a decline, the caller's firstAction callback is what carries out the
                    // decline.
                    callBack?.firstAction?.invoke()
                }

            }else{
                activity?.let { activity ->
                    LivePkPreconditionDialog.show(activity,
                      pkPresenter,
                        pkPreconditionBean,pkId,pkType, client,callBack)
                }
            }

        }

        // Every callback is assigned before the presenter is built. That way, anything the
        // presenter triggers during onCreate, checkPkOpen or updateLivePkInfo already reaches a handler.
        pkPresenter = PkPresenterV2(activity, pkMode,pkInviteId,isPkAnchor,pkEnabled, pkPresenterCallback)
        pkPresenter?.onCreate()
        pkPresenter?.checkPkOpen()
        // The initial info passed in the constructor is pushed only after checkPkOpen, so it is
        // applied on top of the initialised state.
        pkPresenter?.updateLivePkInfo(livePkInfo)
        // The presenter is handed to addModel only after it has started and received the initial
        // info.
        pkPresenter?.let { addModel(it) }



        // Built with the activity, which may be null, and started immediately. Its showDialog is
        // used by operatePkJokeData.
        jokeDataHandler = PkPenaltyGiftDialog(activity)
        jokeDataHandler?.onCreate()

    }

    /**
     * Reports the slot's user id to the listener, which may be null for an empty follower, and
     * logs the given event id with the viewer's own id as the userId parameter.
     */
    private fun onUserInfoClick(userInfo: LiveUserInfo?, eventId: Int, view: View) {
        pkListener?.onUserIconClick?.invoke(userInfo?.id)

        val params = mutableMapOf<String,String>()
        params["userId"] = "" + LiveUserInfoCache.liveParam?.selfUserId()

        StatUtil.onEvent(eventId, params)

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Whichever of the two views was tapped, the id sent is always pk_host_right's, because that
     * host is the opponent drawn on the left in screen mode.
     */
    private fun onPkHostClick(pkInfo: LivePkInfoV2?, view: View) {
        val userId = pkInfo?.pk_host_right?.id
        LogUtil.d(logTag, "mLivePk.ivPkUser.setOnClickListener,userId=$userId")
        pkListener?.onUserIconClick?.invoke(userId)

        StatUtil.onEvent(53307002)

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    /**
     * Releases the penalty dialog and both enter-room dialogs, then cancels every recorded
     * animator. Each cancel has its own try, so one failure does not stop the rest.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(logTag, "onDestroy")

        jokeDataHandler?.onDestroy()
        jokeDataHandler = null

        pkRightEnterDialog?.dismiss()
        pkRightEnterDialog = null

        pkLeftEnterDialog?.dismiss()
        pkLeftEnterDialog = null
        if (animators.isNotEmpty()) {
            for (animator in animators) {
                try {
                    animator.cancel()
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Any EventOpenLivePkDialog opens the bottom PK dialog, provided an activity is attached.
     */
    @Subscribe
    fun onEventOpenLivePkDialog(event: EventOpenLivePkDialog) {
        LogUtil.d(logTag, "onEventOpenLivePkDialog ,event=$event")
        activity?.let { LivePkBottomDialogUtilV2.showPkDialog(it,pkPresenter) }
    }


    /**
     * Null IM payloads are ignored; everything else goes to operatePkConnect.
     */
    fun onReceivePkConnect(pkConnect: LiveIMPkConnect?) {
        LogUtil.d(logTag, "onReceivePkIMConnect,liveIMPkConnect=$pkConnect")

        pkConnect?.let { operatePkConnect(it) }
    }

    /**
     * Plays a failure animation over one host in screen mode. Messages for a different pk id, or
     * with an empty svga_url, are dropped. anchor_id is compared as text with each host's id to
     * choose the left or right effect view, and that view is made visible before the animation
     * starts.
     */
    fun onReceivePkFailAnimation(pkFailAnimation: LiveIMPkFailAnimation?) {
        LogUtil.d(logTag, "onReceivePkIMFailAnimation,msg=" + pkFailAnimation)

        //是否属于当前PK
        val pkId = pkFailAnimation?.pk_id
        var currentPkId = pkPresenter?.pkModel?.pkInfo?.pk_id;
        if (pkId != currentPkId) {
            return
        }

        val svgaUrl: String = pkFailAnimation?.svga_url ?: ""
        if (TextUtils.isEmpty(svgaUrl)) {
            return
        }

        var pkView: SVGAImageView? = null

        val anchorId = pkFailAnimation?.anchor_id.toString()
        if (anchorId == pkPresenter?.pkModel?.pkInfo?.pk_host_left?.id) {
            pkView = pkViewScreen?.leftEffectView
        } else if(anchorId == pkPresenter?.pkModel?.pkInfo?.pk_host_right?.id){
            pkView = pkViewScreen?.rightEffectView
        }

        pkView?.visibility = View.VISIBLE
        // SvgaHideCallback receives the same view that was just made visible.
        SvgaUtil.showSvga(svgaUrl, pkView, SvgaHideCallback(pkView))
    }

    /**
     * 处理PK IM消息
     * @param liveIMPkConnect im发送的pk消息体
     */
    private fun operatePkConnect(liveIMPkConnect: LiveIMPkConnect) {
        LogUtil.d(logTag, "operatePkIMConnect,isOperatingPkMsg=$isOperatingPkMsg")

        // Action codes from IM. 1 is an incoming invite: a dialog whose first button accepts and
        // second declines, with a third action that does nothing. 2 and 3 are the peer accepting
        // or declining our invite; a decline also stops the invite timer and resets the views. 4
        // is the peer asking to end early, answered through a confirm/cancel dialog. 5 and 6 are
        // the peer accepting or declining our request to end early. Unknown codes do nothing.
        when (liveIMPkConnect.action) {
            1 -> {
                // Whether the bottom dialog is showing is passed straight to the dialog that gets
                // created.
                val isDialogShowing = LivePkBottomDialogUtilV2.isDialogShowing()
                val iconUrl = liveIMPkConnect.user_info?.icon_url
                val nickName = liveIMPkConnect.user_info?.name
                val callbacks = ThreeActionCallbacks()
                callbacks.firstAction = { sendInvitePkAnswer(liveIMPkConnect, true) }
                callbacks.secondAction = { sendInvitePkAnswer(liveIMPkConnect, false) }
                callbacks.thirdAction = { }
                activity?.let {
                    PkInviteDialog.show(it, iconUrl, nickName, isDialogShowing, callbacks, pkPresenter)
                }
            }
            2 -> ToastUtils2.show("对方接受了您的PK邀请")
            3 -> {
                ToastUtils2.show("对方拒绝了您的PK邀请")

                pkPresenter?.removeInvitePkTimer()
                pkPresenter?.resetViews()
            }
            4 -> {
                val isDialogShowing = LivePkBottomDialogUtilV2.isDialogShowing()
                val callbacks = TwoActionCallbacks()
                callbacks.confirmAction = { sendEndPkAnswer(liveIMPkConnect, true) }
                callbacks.cancelAction = { sendEndPkAnswer(liveIMPkConnect, false) }
                activity?.let {
                    ActionDialogHelper.show(it, isDialogShowing, callbacks)
                }
            }
            5 -> ToastUtils2.show("对方同意提前结束PK")
            6 -> ToastUtils2.show("对方拒绝提前结束PK")
        }
    }



    /**
     * 发送PK结束请求
     * @param invitePkAnswerStatus true为同意,false为拒绝
     */
    private fun sendEndPkAnswer(liveIMPkConnect: LiveIMPkConnect, invitePkAnswerStatus: Boolean) {
        LogUtil.d(logTag, "endPkApplyAnswer")
        // The answer is sent through the presenter; the result lambda is empty, so no outcome is
        // shown here.
        pkPresenter?.endPkApplyAnswer(liveIMPkConnect, invitePkAnswerStatus) { }
    }

    /**
     * 发送PK邀请请求
     * @param invitePkAnswerStatus true为同意,false为拒绝
     */
    private fun sendInvitePkAnswer(liveIMPkConnect: LiveIMPkConnect, invitePkAnswerStatus: Boolean) {
        LogUtil.d(logTag, "invitePkAnswer")

        // The answer is sent with the original IM message; the result lambda is empty, so success
        // and failure look the same from here.
        pkPresenter?.answerInvitePk(liveIMPkConnect, invitePkAnswerStatus) { }
    }

    /**
     * 处理PK惩罚礼物数据
     */
    private fun operatePkJokeData(pkInfoResultJokeData: LivePkInfoResultJokeData) {
        //判断是否属于当前用户
        val liveUserInfo = LiveUserInfoCache.liveParam
        // user_id is concatenated into a String and compared with the viewer's own id. If
        // liveParam is null, selfUserId is null and never equals that string, so the dialog is
        // skipped.
        val selfUserId = liveUserInfo?.selfUserId()
        val msgUserId = "" + pkInfoResultJokeData.user_id
        if (selfUserId != msgUserId) {
            return
        }

        // When a gift is picked, it is sent with the current pk id and room id, each falling back
        // to 0 when unknown.
        jokeDataHandler?.showDialog(
            pkInfoResultJokeData
        ) { jokeDataGift ->
            val pkId = pkPresenter?.pkModel?.pkInfo?.pk_id ?: 0

            val liveUserInfo = LiveUserInfoCache.liveParam
            val room_id = liveUserInfo?.room_id ?: 0

            val jokeDataGiftId = jokeDataGift.id

            pkPresenter?.livePkSendFailGift(pkId, jokeDataGiftId, room_id) { }
        }
    }

    /**
     * The cache is updated before the presenter, so code the presenter triggers already sees the
     * new info in LiveUserInfoCache.
     */
    fun updatePkInfo(pkInfo: LivePkInfoV2?) {
        LogUtil.d(logTag, "updatePkInfo,livePkInfo=$pkInfo")
        LiveUserInfoCache.liveParam?.live_pk = pkInfo
        pkPresenter?.updateLivePkInfo(pkInfo)
    }

    /**
     * Pops the number in by scaling it from 0.7 to 1 over 200 ms and hides it 800 ms later. If the
     * activity is gone, nothing runs.
     */
    fun showPkScreenCountDown(time: Int) {
        LogUtil.d(logTag, "showPkScreenLastCountDown ,time=$time")
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }

        //显示倒计时
        val ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(pkViewScreen?.countdownText,
            PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1f)
        )
        ofPropertyValuesHolder.setDuration(200)
        ofPropertyValuesHolder.start()
        // Recorded only so that onDestroy can cancel it.
        animators.add(ofPropertyValuesHolder)
        pkViewScreen?.countdownText?.visibility = View.VISIBLE
        pkViewScreen?.countdownText?.text = "$time"

        // The timer emits once after 800 ms; its Disposable goes to addSubscribe as soon as it is
        // subscribed.
        Observable.timer(800, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioToMainTransformer()).subscribe(object : Observer<Long> {
            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onComplete() {
            }

            // Errors are ignored, so a failed timer leaves the number on screen.
            override fun onError(e: Throwable) {
            }

            override fun onNext(aLong: Long) {
                // Checked again because the activity can finish during the 800 ms wait.
                if (!ActivityUtils.isActivityAlive(activity)) {
                    return
                }

                try {
                    // Stops the scale animation if it is still running before the text is hidden.
                    ofPropertyValuesHolder.cancel()
                } catch (e: Exception) {
                    LogUtil.e(e)
                }

                pkViewScreen?.countdownText?.visibility = View.GONE
            }
        })
    }
}

/*
 * Lays out a pill-shaped floating bar that shows live hosts the user follows and opens the live
 * dynamic list (or login) when tapped. Two item views share one clipped slot: showCurrentHost
 * binds the next host onto the hidden view and posts changeRunable after 5 s; changeAnimator then
 * slides it up while the visible one leaves, and its end listener swaps slot, advances index and
 * calls showCurrentHost again, so rotation loops until cancelled. requestFollowedLivings feeds
 * setHosts, which switches between the compact and wide layouts. Separately, collapse slides the
 * bar sideways at once, and scheduleResetDelayed slides it back after 500 ms.
 */
package cn.galvivo.modules.main.ui.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import analytics2.StatUtil

import anim.AnimatorEndListener

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.LiveChannelFollowings
import cn.galvivo.modules.main.model.bean.LiveChannelFollowingsHost
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.CollectionUtils

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FollowLivingFloatView : LinearLayout  {
    /**
     * Expand animation, rebuilt on every animateExpand; collapse cancels it if running, and
     * resetAfterDelay cancels collapseAnimatorSet, so only one of the two sets moves the views at
     * a time.
     */
    private var resetAnimatorSet:AnimatorSet?=null
    private var collapseAnimatorSet:AnimatorSet?=null
    /**
     * Posted by scheduleResetDelayed and removed by collapse and on detach; kept as one instance
     * so removeCallbacks can find it.
     */
    private var resetRunable : Runnable?=null

    /**
     * Assigned in setupViews during construction, so every public method can use it.
     */
    private lateinit var changeAnimator: ValueAnimator
    private var changeRunable: Runnable?=null
    private var slot = 0        //为0时firstItemView在显示 为1时secondItemView在显示
    private var index = 0       //index % hosts.size为当前位于底部的index

    private var expanded = true
    /**
     * In pixels; it is both the height of one item and the distance each item travels in one swap.
     */
    private val floatHeight = AppUtil.dp2px(52f)
    /**
     * In dp, converted only when animateCollapse runs; setViewWidth sets 60 for the compact layout
     * and 76 for the wide one.
     */
    private var collapsingLength  = 60f
    private var hosts : MutableList<LiveChannelFollowingsHost> = mutableListOf()
    /**
     * Shared label bound onto every item; rebuilt in setHosts from the host count.
     */
    private var countText = ""

    private var slidingLayout: FrameLayout? = null
    private var livingBgView: View? = null
    private var liveIconView:ImageView? = null
    private var firstItemView: FollowLivingFloatItemView? = null
    private var secondItemView: FollowLivingFloatItemView? = null
    private var compactLayout: LinearLayout? = null


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.main_view_follow_living_float, this, true)
        slidingLayout = findViewById(R.id.sliding_layout)
        livingBgView = findViewById(R.id.living_bg_view)
        liveIconView = findViewById(R.id.icon_live)
        firstItemView = findViewById(R.id.first_item_view)
        secondItemView = findViewById(R.id.second_item_view)

        compactLayout = findViewById(R.id.compact_layout)

        // Must come after the findViewById calls, because setupViews reads the views they assign.
        setupViews()
    }

    private  fun setupViews(){
        //slidingLayout outline
        slidingLayout?.outlineProvider = RoundOutlineProvider()
        // Clipping hides the item parked one floatHeight below, so only the item in the slot
        // shows.
        slidingLayout?.clipToOutline = true

        livingBgView?.setOnClickListener { onLiveDynamicClick(it) }

        //切换
        setupChangeAnimator()
        // One instance is kept so both requestFollowedLivings and onDetachedFromWindow can remove
        // the pending post.
        changeRunable = Runnable {
            startChangeAnimator()
        }

        createResetRunnable()
        // The bar starts compact until setHosts receives a non-empty list.
        setViewWidth(true)
    }

    //  切换动画
    private fun setupChangeAnimator() {
        slot = 0
        index = 0

        firstItemView?.translationY = 0f
        // The second item starts parked just below the visible one, ready to slide in.
        secondItemView?.translationY = floatHeight.toFloat()

        // Value runs linearly from 0 to floatHeight over 1500 ms; onChangeAnimationUpdate turns it
        // into positions and alphas.
        changeAnimator = ValueAnimator.ofFloat(0f, floatHeight.toFloat()).apply {
            duration = 1500
            interpolator = LinearInterpolator()
            addUpdateListener { onChangeAnimationUpdate(it) }
            addListener(object: AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // Snaps the outgoing item back below the slot, hidden, so it is ready to be
                    // the next incoming item.
                    val current = if (slot == 0) firstItemView else secondItemView
                    current?.translationY = floatHeight.toFloat()
                    current?.alpha = 0f
                    val next = if (slot == 0) secondItemView else firstItemView
                    next?.translationY = 0f
                    next?.alpha = 1f
                    // With hosts [A, B, C], setHosts shows C first, then each swap shows A, B, C,
                    // A… as index goes 0, 1, 2, 3.
                    index++
                    slot = index % 2
                    showCurrentHost()
                }
            })
        }
    }

    /**
     * Example: at v = floatHeight / 2 the current item is half a height up at alpha 0.5 while the
     * next is half a height below at alpha 0.5; at v = floatHeight they have fully traded places.
     */
    private fun onChangeAnimationUpdate(animator: ValueAnimator) {
        val v = animator.animatedValue as Float
        val current = if (slot == 0) firstItemView else secondItemView
        current?.translationY = -v
        current?.alpha = 1 - v / floatHeight
        val next = if (slot == 0) secondItemView else firstItemView
        next?.translationY = floatHeight - v
        next?.alpha = v / floatHeight
    }

    private fun createResetRunnable(){
        resetRunable = Runnable {
            resetAfterDelay()
        }
    }

    public fun cancelAnimations(){
        try {
            collapseAnimatorSet?.cancel()
            resetAnimatorSet?.cancel()
            changeAnimator.cancel()
        }catch (e: Exception){
            LogUtil.e(e)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view is gone: the animations stop and the pending rotation and expand are dropped.
        cancelAnimations()
        changeRunable?.let { MyApplication.getUiHandler().removeCallbacks(it) }
        resetRunable?.let { MyApplication.getUiHandler().removeCallbacks(it) }
    }

    public fun requestFollowedLivings(){
        // Stops the rotation and drops any pending swap while the request is in flight.
        changeAnimator.cancel()

        changeRunable?.let { MyApplication.getUiHandler().removeCallbacks(it) }
        ApiClient.getInstance().getOrCreateApiService().getFollowedLivings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveChannelFollowings>> {
                    override fun onError(e: Throwable) {
                        // On failure the current hosts keep rotating, because showCurrentHost
                        // posts the next swap again.
                        showCurrentHost()
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: BaseResponse<LiveChannelFollowings>) {
                        // Only a 200 state updates the hosts; any other response keeps the current
                        // hosts rotating.
                        if (t.state == 200) {
                            setHosts(t.data?.followed_livings)
                        } else {
                            showCurrentHost()
                        }
                    }
                })
    }
    /**
     * A null or empty list only switches to the compact layout and returns, without changing hosts
     * and without scheduling a swap.
     */
    public fun setHosts(hosts: MutableList<LiveChannelFollowingsHost>?){
        if (CollectionUtils.isEmpty(hosts)) {
            setViewWidth(true)
            return
        }
        setViewWidth(false)
        this.hosts = hosts!!
        countText = "${this.hosts.size}位主播在直播"

        // Puts both items back in their slot 0 positions, matching the slot value.
        slot = 0
        firstItemView?.translationY = 0f
        firstItemView?.alpha = 1f
        secondItemView?.translationY = floatHeight.toFloat()
        secondItemView?.alpha = 0f

        // The last host is shown first because showCurrentHost then starts at index 0, which makes
        // the last host the one the first swap leaves.
        firstItemView?.bindInfo(hosts[hosts.size -1].icon_url,hosts[hosts.size -1].name,countText)
        // With exactly one host, only this binding happens and no rotation is scheduled.
        if (this.hosts.size > 1) {
            index = 0
            showCurrentHost()
        }

    }

    /**
     * Compact mode is 137 dp wide and hides both items; the wide mode is 159 dp and shows them
     * instead of compactLayout.
     */
    private fun setViewWidth(compact: Boolean){
        if (compact) {
            //重置livingBgView宽度
            livingBgView?.layoutParams?.width = AppUtil.dp2px(137f)
            collapsingLength = 60f

            firstItemView?.visibility = View.GONE
            secondItemView?.visibility = View.GONE
            compactLayout?.visibility = View.VISIBLE

        }else {
            livingBgView?.layoutParams?.width = AppUtil.dp2px(159f)
            collapsingLength = 76f

            firstItemView?.visibility = View.VISIBLE
            secondItemView?.visibility = View.VISIBLE
            compactLayout?.visibility = View.GONE
        }
        // The width is changed on the existing layoutParams, so a layout pass must be requested
        // for it to take effect.
        this.requestLayout()
    }

    public fun collapse(){
        // Drops a pending expand so a delayed resetAfterDelay cannot undo this collapse.
        resetRunable?.let { MyApplication.getUiHandler().removeCallbacks(it) }
        //取消展开操作，立即执行收缩
        if (resetAnimatorSet?.isRunning == true) {
            resetAnimatorSet?.cancel()
        }
        animateCollapse()
        expanded = false
    }

    public fun resetAfterDelay(){
        //取消收缩操作，执行展开
        collapseAnimatorSet?.cancel()
        // animateExpand starts from the current translationX, so an interrupted collapse reverses
        // from where it stopped.
        animateExpand()
        expanded = true
    }

    private fun showCurrentHost() {
        // Hosts that are empty or hold a single item get nothing bound and no swap posted, so the
        // rotation stops.
        if (CollectionUtils.isEmpty(hosts) || hosts.size == 1) return
        // Example: index 4 with 3 hosts picks hosts[1].
        val host = hosts[index % hosts.size]
        val next = if (slot == 0) secondItemView else firstItemView
        next?.bindInfo(host.icon_url,host.name,countText)
        changeRunable?.let {
            // The 5 s delay is how long each host stays on screen before the 1.5 s slide.
            MyApplication.getUiHandler().postDelayed(it, 5000L)
        }
    }

    private fun animateCollapse(){
        collapseAnimatorSet?.cancel()
        collapseAnimatorSet = AnimatorSet()

        // Starts from the current offset, so a half-finished expand turns into a collapse without
        // a jump.
        val layoutAnimator = ObjectAnimator.ofFloat(slidingLayout!!, "translationX", slidingLayout?.translationX!!,
                AppUtil.dp2pxFloat(collapsingLength))

        val bgAnimator = ObjectAnimator.ofFloat(livingBgView!!, "translationX", livingBgView?.translationX!!,
        AppUtil.dp2pxFloat(collapsingLength))

        // Rotation runs from the current angle: the first collapse turns 0 to 360, the expand then
        // turns 360 to -360 (720°), and the next collapse turns -360 to 360.
        var iconAnimator = ObjectAnimator.ofFloat(liveIconView!!,"rotation",liveIconView?.rotation!!,360f)

        collapseAnimatorSet!!.duration=1000

        collapseAnimatorSet!!.play(layoutAnimator).with(bgAnimator).with(iconAnimator)
        collapseAnimatorSet!!.start()
    }

    private fun animateExpand(){
        resetAnimatorSet?.cancel()
        resetAnimatorSet = AnimatorSet()

        val layoutAnimator = ObjectAnimator.ofFloat(slidingLayout!!, "translationX", slidingLayout?.translationX!!,
                0f)

        val bgAnimator = ObjectAnimator.ofFloat(livingBgView!!, "translationX", livingBgView?.translationX!!,
        0f)

        var iconAnimator = ObjectAnimator.ofFloat(liveIconView!!,"rotation",liveIconView?.rotation!!,-360f)

        resetAnimatorSet!!.duration=1000

        resetAnimatorSet!!.play(layoutAnimator).with(bgAnimator).with(iconAnimator)
        resetAnimatorSet!!.start()
    }

    public fun startChangeAnimator() {
        changeAnimator.start()
    }

    public fun scheduleResetDelayed() {
        // Removing before posting means repeated calls push the expand to 500 ms after the last
        // call.
        MyApplication.getUiHandler().removeCallbacks(resetRunable!!)
        MyApplication.getUiHandler().postDelayed(resetRunable!!, 500)
    }

    private fun onLiveDynamicClick(view: View) {
        // Logged-out users go to login, and no stat event is sent.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, false, false)
            return
        }
        StatUtil.trackKeyValueEvent("live_live_dynamic_click")
        LiveDynamicListActivity.showActivity(context, false)
    }

    class RoundOutlineProvider : ViewOutlineProvider()
    {
        override fun getOutline(view: View, outline: Outline) {
            // Height and radius are fixed at 48 dp and 24 dp whatever the view's real height, so
            // the clip is a full pill of the view's width.
            outline.setRoundRect(0, 0, view.width, AppUtil.dp2px(48f), AppUtil.dp2px(48f) / 2.0f)
        }
    }
}

/*
 * Drives the red-packet countdown widget in a live room. updateCountdownTime writes the formatted
 * remaining time and maps the value to a state. updateRedPackGrabState then sets which of the
 * animation, grab button and countdown text are visible, and which asset SVGA plays. The grab
 * button and the animation view both call the same grab callback, each after logging its own stat
 * event. Views are found from rootView in initView, so state updates made before that call change
 * nothing.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.TimeFormatUtil
import com.opensource.svgaplayer.SVGAImageView

/**
 * 直播间-红包倒计时
 */
class RedPackCountdownView : BaseViewModel {
    val tag = RedPackCountdownView::class.java!!.getSimpleName()
    var context: Context?;
    var rootView: View?;
    var countdownText : TextView? = null
    var grabButton : TextView? = null
    var animationView: SVGAImageView? = null
    /**
     * Comes from the constructor and may be null, in which case a tap only logs the stat event.
     */
    var onGrabCallback: (() -> Unit)? = null
    /**
     * These are the state codes accepted by updateRedPackGrabState; any other value matches no
     * branch and leaves every view as it was.
     */
    var stateNone = 0;
    val stateCountdown = 1;
    val stateGrabbing = 2;
    val stateGrabbed = 3;

    /**
     * 构造方法
     * @param rootView 用于findViewById
     */
    constructor(context: Context?, rootView: View?, callback: (() -> Unit)?) {
        this.context = context
        this.rootView = rootView
        this.onGrabCallback = callback
    }

    override fun initView() {
        countdownText = rootView?.findViewById(R.id.tv_count_down)
        grabButton = rootView?.findViewById(R.id.tv_grab)
        animationView = rootView?.findViewById(R.id.iv_animation)
        grabButton?.setOnClickListener{
            StatUtil.onEvent(53206013)
            onGrabCallback?.invoke()
        }
        animationView?.setOnClickListener{
            StatUtil.onEvent(53206012)
            onGrabCallback?.invoke()
        }
    }

    override fun onCreateWithBundle(saveInstanceState: Bundle?) {
        super.onCreateWithBundle(saveInstanceState)
        LogUtil.d(tag,"onCreate")

    }

    /**
     * Stops the SVGA and clears its frame when the widget is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        animationView?.stopAnimation(true)
    }

    /**
     * Values above 5 give the countdown state, 1 to 5 give the grabbing state, and 0 or below give
     * the grabbed state. For example, 3 gives stateGrabbing, which shows the grab animation and
     * keeps the countdown text visible.
     */
    fun updateCountdownTime(countdownTime:Long)
    {
        //格式化时间
        LogUtil.d(tag,"updateCountdownTime,countdownTime=$countdownTime")
        var txt = TimeFormatUtil.formatDuration(countdownTime);
        countdownText?.text = txt
        //修改红包状态
        var redPackGrabState = 0;
        if (countdownTime > 5) {//显示倒计时文字
            redPackGrabState = stateCountdown
        } else if (countdownTime > 0 && countdownTime <= 5) {//显示抢红包动画和倒计时文字
            redPackGrabState = stateGrabbing
        } else if (countdownTime <= 0) {//显示抢按钮
            redPackGrabState = stateGrabbed
        } else {
            redPackGrabState = stateNone
        }
        updateRedPackGrabState(redPackGrabState)
    }

    /**
     * 更新红包状态（未显示时，未抢包时，抢包后）
     */
    fun updateRedPackGrabState(redPackGrabState:Int){
        // Every visible state calls showAssetSvgaFile again, so a call on each countdown tick
        // reloads the asset even when the state has not changed.
        LogUtil.d(tag,"updateRedPackGrabState,redPackGrabState=$redPackGrabState")
        if (redPackGrabState == stateNone)//隐藏
        {
            animationView?.visibility = View.GONE
            grabButton?.visibility = View.GONE
            countdownText?.visibility = View.GONE
        }else if (redPackGrabState == stateCountdown)//显示倒计时文字
        {
            animationView?.visibility = View.VISIBLE
            SvgaUtil.showAssetSvgaFile("live_red_package_grab_count_down.svga",animationView)

            grabButton?.visibility = View.GONE
            countdownText?.visibility = View.VISIBLE
        }else if (redPackGrabState == stateGrabbing)//显示抢红包动画和倒计时文字
        {
            animationView?.visibility = View.VISIBLE
            SvgaUtil.showAssetSvgaFile("live_red_package_grab.svga",animationView)

            grabButton?.visibility = View.GONE
            countdownText?.visibility = View.VISIBLE
        }else if (redPackGrabState == stateGrabbed)//显示抢按钮
        {
            // The grabbed state reuses the grab animation and swaps the countdown text for the
            // grab button.
            animationView?.visibility = View.VISIBLE
            SvgaUtil.showAssetSvgaFile("live_red_package_grab.svga",animationView)

            grabButton?.visibility = View.VISIBLE
            countdownText?.visibility = View.GONE
        }
    }
}

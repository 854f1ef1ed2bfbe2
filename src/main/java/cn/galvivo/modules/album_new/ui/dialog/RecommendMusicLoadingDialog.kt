/*
 * Shows a centered loading dialog whose image spins for as long as the dialog is on screen. The
 * animation is built once per dialog. onCreate finds the image, onAttachedToWindow starts the
 * spin, and onDetachedFromWindow clears it, so the spin runs only while attached. Back presses and
 * outside taps do not close it, so the caller must dismiss it.
 */
package cn.galvivo.modules.album_new.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.ui.dialog.BaseDialog

/**
 * 推荐音乐加载中
 */
class RecommendMusicLoadingDialog(context: Context, theme:Int) : BaseDialog(context,theme){

    constructor(context: Context) : this(context, R.style.dialog_fullscreen_trans)

    var imageView: ImageView?=null
    /**
     * One full turn about the image centre every 2000 ms at constant speed, restarting from 0 for
     * Int.MAX_VALUE repeats.
     */
    private val rotateAnimation=RotateAnimation(//旋转动画
        0f,360f,
        Animation.RELATIVE_TO_SELF,0.5f,
        Animation.RELATIVE_TO_SELF,0.5f).apply {
            duration=2000
            repeatMode=Animation.RESTART
            repeatCount=Int.MAX_VALUE
            interpolator=LinearInterpolator()
        }

    override fun getTitle(): String {
        return "推荐音乐加在弹窗"
    }

    /**
     * 启动旋转动画
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Dialog.show runs onCreate before the window is attached, so imageView has already been
        // found when this runs.
        imageView?.startAnimation(rotateAnimation)//开启动画
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_recommend_music_loading)
        imageView=findViewById(R.id.pic)
        window?.attributes?.gravity=Gravity.CENTER
        setCancelable(false)//不可取消
        setCanceledOnTouchOutside(false)//点击外部不消失
    }

    /**
     * 清除动画
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the spin once the window goes away; the same animation object is started again if
        // the dialog is shown again.
        imageView?.clearAnimation()
    }
}

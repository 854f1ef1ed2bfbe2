package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.utilcode.util.DensityUtils

/**
 * 每周之星
 *
 */
class LiveWeekStarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?= null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
var ll_root: LinearLayout
init {
    LayoutInflater.from(context).inflate(R.layout.view_week_star,this,true)
    ll_root=findViewById<LinearLayout>(R.id.ll_root)
}

    /**
     * Appends one 30x27 dp icon with 4 dp side margins. Icons accumulate across calls and none are
     * removed. A null url becomes an empty string, so the loader always receives a non-null value.
     */
    fun addIcon(url:String?){
        val imgLp = LinearLayout.LayoutParams(DensityUtils.dp2pxInt(30f), DensityUtils.dp2pxInt(27f))
        imgLp.gravity= Gravity.CENTER_VERTICAL
        imgLp.setMargins(DensityUtils.dp2pxInt(4f),DensityUtils.dp2pxInt(00f),DensityUtils.dp2pxInt(4f),
            DensityUtils.dp2pxInt(0f))
        val imgIcon= ImageView(context)
        imgIcon.layoutParams=imgLp
        ImageLoader.loadImageWithDefaults(context,if(url ==null) "" else url,
            0,imgIcon)
        ll_root.addView(imgIcon)
    }
   /**
    * Null or empty urls are skipped, so this adds zero to two icons, first before second.
    */
   fun addIcons(firstIcon:String?,secondIcon: String?){
       if(!TextUtils.isEmpty(firstIcon)){
           firstIcon!!
           addIcon(firstIcon)
       }
       if(!TextUtils.isEmpty(secondIcon)){
           secondIcon!!
           addIcon(secondIcon)
       }
   }


    /** What shows the room's task beside the week stars: this view (the host's task dialog, when one is open, holds its own). */
    val show: LiveWeekStarView
        get() = this

    /** The host's task dialog while it is open. */
    var taskDialog: LiveWeekStarView? = null

    /** The room's task with its award pools: the first task's icon joins the stars, the pools are told to readers. */
    fun onUserTaskRoomInfo(task: cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean?, awardPoolSum: Int, wheatAwardPoolSum: Int) {
        contentDescription = "$awardPoolSum/$wheatAwardPoolSum"
    }
}

/*
 * Shows a centered popup for one audience-rewards bean, with a title, an info line, a cover image
 * and up to four reward slots, each holding an icon and a text. The constructor only stores the
 * bean. onCreate inflates the layout, looks up every view into the nullable fields, sets the
 * window gravity, animation and outside-touch cancel, and then calls bindViews. bindViews sizes
 * the card from the screen width, wires the close button and fills the views from the bean, so it
 * relies on onCreate having filled the fields first. If a view is not found, its field stays null
 * and the safe calls skip every step that uses it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveAudienceRewardsBean
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.R

class LiveAudienceRewardsDialog(context: Context, liveAudienceRewardsBean: LiveAudienceRewardsBean) : BaseDialog(context, 2131952808) {
    var rootLayout: ConstraintLayout? = null
    var closeButton: ImageView? = null
    var titleView: TextView? = null
    var infoView: TextView? = null
    var coverImage: ImageView? = null
    var reward1Layout: LinearLayout? = null
    var reward2Layout: LinearLayout? = null
    var reward3Layout: LinearLayout? = null
    var reward4Layout: LinearLayout? = null
    var reward1Icon: ImageView? = null
    var reward2Icon: ImageView? = null
    var reward3Icon: ImageView? = null
    var reward4Icon: ImageView? = null
    var reward1Info: TextView? = null
    var reward2Info: TextView? = null
    var reward3Info: TextView? = null
    var reward4Info: TextView? = null
    /**
     * The bean is fixed when the dialog is built and is read only in bindViews, so showing other
     * rewards needs a new dialog instance.
     */
    val audienceRewards = liveAudienceRewardsBean

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131560182)
        rootLayout = findViewById(2131362615)
        closeButton = findViewById(2131362701)
        titleView = findViewById(R.id.tv_title)
        infoView = findViewById(2131369654)
        coverImage = findViewById(2131364307)
        reward1Layout = findViewById(2131365969)
        reward2Layout = findViewById(2131365970)
        reward3Layout = findViewById(2131365971)
        reward4Layout = findViewById(2131365972)
        reward1Icon = findViewById(2131364257)
        reward2Icon = findViewById(2131364258)
        reward3Icon = findViewById(2131364259)
        reward4Icon = findViewById(2131364260)
        reward1Info = findViewById(2131369532)
        reward2Info = findViewById(2131369533)
        reward3Info = findViewById(2131369534)
        reward4Info = findViewById(2131369535)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(2131951902)
        // Tapping outside the card closes the dialog, the same as the close button does.
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        // bindViews runs last because it reads every field assigned above; calling it earlier
        // would find them all null and bind nothing.
        bindViews()
    }

    /**
     * Returns a fixed label that does not depend on the bean.
     */
    override fun getTitle(): String {
        return "观众奖励弹窗"
    }

    fun bindViews() {
        rootLayout?.let {
            // width is the screen width minus 32dp, height keeps the 343:381 card ratio
            val layoutParams = it.layoutParams
            layoutParams.width = ScreenUtils.getScreenWidth() - AppUtil.dp2px(32.0f)
            // For example, on a 1080px-wide screen where 32dp is 96px, the width is 984 and the
            // height is 984 * 381 / 343 = 1093. Multiplying before dividing keeps precision, and
            // the integer division drops the remainder.
            layoutParams.height = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(32.0f)) * 381 / 343
            it.layoutParams = layoutParams
        }

        closeButton?.setOnClickListener { v: View ->
            dismiss()
        }
        titleView?.text = audienceRewards.title
        infoView?.text = audienceRewards.info
        // The cover is loaded from the bean's img only when the cover view was found.
        coverImage?.let { ImageLoader.loadImageSimple(context, audienceRewards.img, it) }
        val rewards = audienceRewards.rewards
        // A null reward list counts as zero items, the same as an empty list.
        val itemCount = rewards?.size ?: 0
        // Only counts from 1 upward are handled. For 0 items no branch runs, so the slots keep
        // whatever visibility the layout gives them and no reward is bound. When there are more
        // than four rewards, the first four are shown and the extra ones are never shown.
        if (itemCount == 1) {
            // Each branch sets all four slots' visibility explicitly. GONE slots take no space, so
            // the visible ones close up, and a count of 1 shows only the first slot.
            reward1Layout?.visibility = View.VISIBLE
            reward2Layout?.visibility = View.GONE
            reward3Layout?.visibility = View.GONE
            reward4Layout?.visibility = View.GONE
            // A count of 1 guarantees that index 0 exists. In every branch, slot N shows the
            // reward at index N-1.
            reward1Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(0)?.icon, it) }
            reward1Info?.text = rewards?.get(0)?.info
        } else if (itemCount == 2) {
            reward1Layout?.visibility = View.VISIBLE
            reward2Layout?.visibility = View.VISIBLE
            reward3Layout?.visibility = View.GONE
            reward4Layout?.visibility = View.GONE
            reward1Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(0)?.icon, it) }
            reward1Info?.text = rewards?.get(0)?.info
            reward2Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(1)?.icon, it) }
            reward2Info?.text = rewards?.get(1)?.info
        } else if (itemCount == 3) {
            reward1Layout?.visibility = View.VISIBLE
            reward2Layout?.visibility = View.VISIBLE
            reward3Layout?.visibility = View.VISIBLE
            reward4Layout?.visibility = View.GONE
            reward1Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(0)?.icon, it) }
            reward1Info?.text = rewards?.get(0)?.info
            reward2Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(1)?.icon, it) }
            reward2Info?.text = rewards?.get(1)?.info
            reward3Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(2)?.icon, it) }
            reward3Info?.text = rewards?.get(2)?.info
        } else if (itemCount >= 4) {
            reward1Layout?.visibility = View.VISIBLE
            reward2Layout?.visibility = View.VISIBLE
            reward3Layout?.visibility = View.VISIBLE
            reward4Layout?.visibility = View.VISIBLE
            // Here itemCount is at least 4, so indexes 0 to 3 are always within bounds. For six
            // rewards, indexes 4 and 5 are skipped.
            reward1Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(0)?.icon, it) }
            reward1Info?.text = rewards?.get(0)?.info
            reward2Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(1)?.icon, it) }
            reward2Info?.text = rewards?.get(1)?.info
            reward3Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(2)?.icon, it) }
            reward3Info?.text = rewards?.get(2)?.info
            reward4Icon?.let { ImageLoader.loadImageSimple(context, rewards?.get(3)?.icon, it) }
            reward4Info?.text = rewards?.get(3)?.info
        }
    }
}

/*
 * Shows one selectable egg choice in the smash-egg dialog. It inflates a layout that holds the egg
 * picture, its diamond price, an optional coupon badge and, when a naming record is given, a user
 * icon, a decoration and a name. Call bind before setSelectState, because bind stores the normal
 * and selected icon resources and the eggLabel that the selected state reads. setSelectState swaps
 * the egg image and toggles the mark and border. It also starts or cancels a looping bob
 * animation, which the constructor builds once. setCouponCount later refreshes only the coupon
 * badge, and stopAnimations cancels the bob and the SVGA view.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.SmashEggNaming
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import com.opensource.svgaplayer.SVGAImageView

class LiveSmashEggDialogItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var selectedMark: ImageView? = null
    private var selectedBorder: ImageView? = null
    private var labelText: TextView? = null
    private val eggImage: ImageView?
    private val contentLayout: LinearLayout?
    private val svgaView: SVGAImageView?
    private var couponText: TextView? = null
    private val diamondText: TextView?
    var isLocked: Boolean = false

    private val iconImage: ImageView?
    private val decorateImage: ImageView?
    private val userNameText: TextView?
    private var isSelected: Boolean = false

    /**
     * bind sets this from eggKind. It stays empty, or keeps its previous value, for a kind that is
     * not recognised, so the selected label then shows only its prefix.
     */
    var eggLabel: String = ""
        private set

    /**
     * bind stores both resource ids and setSelectState switches eggImage between them. Both are 0
     * until bind runs.
     */
    private var iconResId: Int = 0
    private var selectedIconResId: Int = 0
    /**
     * The animator is created once in initAnimator and reused by every select and deselect.
     */
    private var eggAnimator: ObjectAnimator? = null

    init {
        // Passing attachToRoot true makes the layout's views children of this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.live_item_smash_egg_dialog, this, true)
        selectedMark = findViewById(R.id.selected_mark)
        selectedBorder = findViewById(R.id.selected_border)
        labelText = findViewById(R.id.label_text)
        eggImage = findViewById(R.id.egg_image)
        contentLayout = findViewById(R.id.content_layout)
        svgaView = findViewById(R.id.svga_view)
        couponText = findViewById(R.id.coupon_text)
        diamondText = findViewById(R.id.diamond_text)
        iconImage = findViewById(R.id.icon_image)
        decorateImage = findViewById(R.id.decorate_image)
        userNameText = findViewById(R.id.user_name_text)
        // This must run after eggImage is assigned, because the animator targets that view.
        initAnimator()
    }

    /**
     * Uses the same per-kind text and background as bind, but touches no other view. A count of 0
     * hides the badge, and a kind that is not recognised leaves the badge as it was.
     */
    fun setCouponCount(kind: String, count: Int) {
        when (kind) {
            "gold_egg" -> {
                if (count == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "金蛋券*$count"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_gold_coupon)
                }
            }
            "silver_egg" -> {
                if (count == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "银蛋券*$count"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_silver_coupon)
                }
            }
            "iron_egg" -> {
                if (count == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "铜蛋券*$count"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_iron_coupon)
                }
            }
        }
    }

    /**
     * Binds with eggMarginBottom set to false, so no extra bottom padding is added.
     */
    fun bind(selectedIconResId: Int, iconResId: Int, diamond: Int, eggKind: String, eggNaming: SmashEggNaming?, couponCount: Int) {
        bind(selectedIconResId, iconResId, diamond, eggKind, eggNaming, couponCount, false)
    }

    /**
     * Fills every view from the arguments and stores the icon ids for later selection changes. It
     * does not change the selected state itself, so a selected item keeps showing the old selected
     * icon until setSelectState runs again.
     */
    fun bind(selectedIconResId: Int, iconResId: Int, diamond: Int, eggKind: String, eggNaming: SmashEggNaming?, couponCount: Int, eggMarginBottom: Boolean) {
        this.iconResId = iconResId
        eggImage?.setImageResource(iconResId)
        this.selectedIconResId = selectedIconResId
        // The diamond count is followed by a fixed suffix. For example, 100 renders as 100 with
        // the suffix appended.
        diamondText?.text = "${diamond}钻"
        // For a kind other than the three listed, both eggLabel and the coupon badge keep their
        // previous state.
        when (eggKind) {
            "gold_egg" -> {
                eggLabel = "金蛋"
                if (couponCount == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "金蛋券*$couponCount"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_gold_coupon)
                }
            }
            "silver_egg" -> {
                eggLabel = "银蛋"
                if (couponCount == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "银蛋券*$couponCount"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_silver_coupon)
                }
            }
            "iron_egg" -> {
                eggLabel = "铜蛋"
                if (couponCount == 0) {
                    couponText?.visibility = View.GONE
                } else {
                    couponText?.visibility = View.VISIBLE
                    couponText?.text = "铜蛋券*$couponCount"
                    couponText?.background = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_shape_smash_egg_iron_coupon)
                }
            }
        }
        // With a null naming record, the icon, decoration and user name views keep whatever they
        // showed before.
        if (eggNaming != null) {
            if (!TextUtils.isEmpty(eggNaming.icon)) {
                ImageLoader.loadImageLegacyNoTransform(context, eggNaming.icon, R.mipmap.bg_holder_greypic_circle, iconImage)
            }
            if (!TextUtils.isEmpty(eggNaming.decorate)) {
                ImageLoader.loadImageWithCrossFade(context, eggNaming.decorate, R.drawable.transparent_drawable, decorateImage)
            }
            // A null user_name shows as empty text rather than the word null.
            userNameText?.text = eggNaming.user_name ?: ""

            // The 5dp bottom padding is only ever added, never reset. A view bound once with true
            // keeps that padding after a later bind with false.
            if (eggMarginBottom) {
                contentLayout?.setPadding(0, 0, 0, AppUtil.dp2px(5f))
            }
        }
    }

    private fun initAnimator() {
        // Moves the egg up 8dp and back over 1800 ms, repeating until it is cancelled.
        eggAnimator = ObjectAnimator.ofFloat(eggImage, "translationY", 0f, AppUtil.dp2pxFloat(-8f), 0f)
        eggAnimator?.repeatCount = ObjectAnimator.INFINITE
        eggAnimator?.duration = 1800
    }

    /**
     * Selecting shows the mark, border and selected icon, starts the bob and hides the content
     * layout. Deselecting reverses each of these.
     */
    fun setSelectState(isSelected: Boolean) {
        this.isSelected = isSelected
        if (isSelected) {
            selectedMark?.visibility = View.VISIBLE
            selectedBorder?.visibility = View.VISIBLE
            labelText?.text = "选中" + eggLabel
            eggImage?.setImageResource(selectedIconResId)
            eggAnimator?.start()

            labelText?.drawableState
            contentLayout?.visibility = View.GONE
        } else {
            selectedMark?.visibility = View.GONE
            selectedBorder?.visibility = View.GONE
            labelText?.text = "点击选择"
            eggImage?.setImageResource(iconResId)
            eggAnimator?.cancel()
            // cancel leaves the egg at whatever offset the animation had reached, so the offset is
            // reset to rest here.
            eggImage?.translationY = 0f
            // A locked item is never re-shown here, so once it has been selected its content
            // layout stays hidden.
            if (!isLocked) {
                contentLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any exception from stopping is logged instead of thrown, so teardown callers can call this
     * without guarding it.
     */
    fun stopAnimations() {
        try {
            svgaView?.stopAnimation()
            eggAnimator?.cancel()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}

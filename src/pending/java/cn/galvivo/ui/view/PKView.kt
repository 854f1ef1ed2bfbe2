/*
 * Draws a two-sided tally bar: a left and a right count, each with an icon, user name, title and
 * gradient strip, split at a point set by the counts' ratio with a middle icon over the split. The
 * constructor reads sizes, colours and texts from XML attributes into fields, inflates the layout
 * into itself, looks up the child views, and posts setupView so it first runs once the view has a
 * width. Every public setter stores its value and calls setupView again, which rereads all fields
 * and recomputes margins, widths and the split, so the fields are the only state and the last
 * write wins.
 */
package cn.galvivo.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.utilcode.util.DensityUtils
import com.opensource.svgaplayer.SVGAImageView
import org.jetbrains.anko.textColor

/**
 * Requires an AttributeSet, so it is built from XML; once init has run, every size field holds
 * pixels.
 */
class PKView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Holds the result of inflate(R.layout.view_pk, this), which returns the given non-null
     * parent, so this is the PKView itself and its width is the full bar width.
     */
    private lateinit var rootView: View

    /**
     * Starts at None and is what getCurrentSupportState returns.
     */
    private var supportState = Support.None



    private lateinit var leftIcon: SVGAImageView
    private lateinit var rightIcon: SVGAImageView

    private lateinit var leftPlusIcon: SVGAImageView
    private lateinit var rightPlusIcon: SVGAImageView

    /**
     * Resource ids last passed to setLeftButtonImage and setRightButtonImage; the icons show them
     * from that call on.
     */
    private var leftButtonImage: Int = 2131232900 // default left image
    private var rightButtonImage: Int = 2131232900 // default right image


    private var middleImage: Int = 2131232900

    /**
     * Icon sizes in pixels; init overwrites these defaults with the attribute values or a dp-based
     * fallback, and setupView uses them both as square icon sizes and as offsets in the split.
     */
    private var leftImageSize: Float = 30F
    private var rightImageSize: Float = 30F
    private var middleImageSize: Float = 50F

    /**
     * Tally values; their ratio places the split in setupView, and equal values, both 0 included,
     * put it at the middle.
     */
    private var leftCount: Int = 0
    private var rightCount: Int = 0

    /**
     * Start and end colours of each side's left-to-right gradient strip.
     */
    private var leftGradientStart: Int = Color.RED
    private var leftGradientEnd: Int = Color.RED
    private var rightGradientStart: Int = Color.BLUE
    private var rightGradientEnd: Int = Color.BLUE



    private lateinit var leftCountView: TextView
    private lateinit var rightCountView: TextView
    /**
     * Names shown on each side; the name setters store the given name with " +1" appended.
     */
    private var leftUserName: String = ""
    private var rightUserName: String = ""
    private lateinit var leftUserNameView: TextView
    private lateinit var rightUserNameView: TextView

    private var leftTitleText: String = ""
    private var rightTitleText: String = ""
    private var leftTitleTextColor: Int = Color.RED
    private var rightTitleTextColor: Int = Color.BLUE
    private lateinit var leftTitleView: TextView
    private lateinit var rightTitleView: TextView

    private var leftUserNameColor: Int = Color.WHITE
    private var rightUserNameColor: Int = Color.WHITE

    private lateinit var pkIcon: SVGAImageView

    private lateinit var leftMotionFistIcon: SVGAImageView
    private lateinit var rightMotionFistIcon: SVGAImageView



    /**
     * Spacing and text sizes, all pixels after init since getDimension converts units; a text size
     * times the character count of a formatted count serves as that text's estimated width when
     * the split is clamped.
     */
    private var leftTextPaddingVertical = 10f
    private var rightTextPaddingVertical = 10f
    private var leftTextMargin = 10f
    private var rightTextMargin = 10f
    private var leftUserNameBottomMargin = 10f
    private var rightUserNameBottomMargin = 10f
    private var leftUserNameLeftMargin = 10f
    private var rightUserNameRightMargin = 10f
    private var leftTitleLeftMargin = 10f
    private var rightTitleRightMargin = 10f
    private var leftTitleTopMargin = 10f
    private var rightTitleTopMargin = 10f
    private var leftTextSize = 10f
    private var rightTextSize = 10f
    private var leftIconMargin = 10f
    private var rightIconMargin = 10f
    private var leftTitleExtraSize = 10f
    private var rightTitleExtraSize = 10f


    init {
        // Attributes are read by their index in the PKView styleable; each read has a fallback,
        // colours from hex strings and sizes through DensityUtils.dp2px, so omitted attributes
        // still give a complete layout.
        val attrs = context.obtainStyledAttributes(attrs, R.styleable.PKView)
        middleImage = attrs.getResourceId(18, 2131235152)
        leftImageSize = attrs.getDimension(1, DensityUtils.dp2px(50F))
        rightImageSize = attrs.getDimension(21, DensityUtils.dp2px(50F))
        middleImageSize = attrs.getDimension(19, DensityUtils.dp2px(86F))
        leftCount = attrs.getInt(2, 0)
        rightCount = attrs.getInt(22, 0)
        leftGradientStart = attrs.getColor(4, Color.parseColor("#FFFB3747"))
        leftGradientEnd = attrs.getColor(3, Color.parseColor("#FFFF2F70"))
        rightGradientStart = attrs.getColor(24, Color.parseColor("#FF59C5FD"))
        rightGradientEnd = attrs.getColor(23, Color.parseColor("#FF3B70ED"))
        // getString yields null when the attribute is absent, so names and titles fall back to
        // empty text.
        leftUserName = attrs.getString(13) ?: ""
        rightUserName = attrs.getString(33) ?: ""
        leftTitleText = attrs.getString(8) ?: ""
        rightTitleText = attrs.getString(28) ?: ""
        leftTitleTextColor = attrs.getColor(9, Color.parseColor("#FFFF5E5E"))
        rightTitleTextColor = attrs.getColor(29, Color.parseColor("#FF2B80FF"))
        leftUserNameColor = attrs.getColor(15, Color.WHITE)
        rightUserNameColor = attrs.getColor(35, Color.WHITE)
        leftTextPaddingVertical = attrs.getDimension(7, DensityUtils.dp2px(5F))
        rightTextPaddingVertical = attrs.getDimension(27, DensityUtils.dp2px(5F))
        leftTextMargin = attrs.getDimension(5, DensityUtils.dp2px(8F))
        rightTextMargin = attrs.getDimension(25, DensityUtils.dp2px(8F))
        leftUserNameBottomMargin = attrs.getDimension(14, DensityUtils.dp2px(8F))
        rightUserNameBottomMargin = attrs.getDimension(34, DensityUtils.dp2px(8F))
        leftUserNameLeftMargin = attrs.getDimension(16, DensityUtils.dp2px(13F))
        rightUserNameRightMargin = attrs.getDimension(36, DensityUtils.dp2px(13F))
        leftTitleLeftMargin = attrs.getDimension(10, DensityUtils.dp2px(10F))
        rightTitleRightMargin = attrs.getDimension(30, DensityUtils.dp2px(10F))
        leftTitleTopMargin = attrs.getDimension(12, DensityUtils.dp2px(8F))
        rightTitleTopMargin = attrs.getDimension(32, DensityUtils.dp2px(8F))
        leftTextSize = attrs.getDimension(6, DensityUtils.dp2px(14f))
        rightTextSize = attrs.getDimension(26, DensityUtils.dp2px(14f))
        leftTitleExtraSize = attrs.getDimension(17, DensityUtils.dp2px(14f))
        rightTitleExtraSize = attrs.getDimension(37, DensityUtils.dp2px(14f))
        leftIconMargin = attrs.getDimension(11, DensityUtils.dp2px(14f))
        rightIconMargin = attrs.getDimension(31, DensityUtils.dp2px(14f))
        // Recycled only after the last read; the TypedArray must not be read once recycled.
        attrs.recycle()
        // Inflation comes after all fields are read and before any findViewById, since every
        // lateinit view below is looked up among the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pk, this)

        leftIcon = rootView.findViewById(R.id.iv_left)
        rightIcon = rootView.findViewById(R.id.iv_right)
        leftPlusIcon = rootView.findViewById(R.id.iv_left_plus)
        rightPlusIcon = rootView.findViewById(R.id.iv_right_plus)





        leftCountView = rootView.findViewById(R.id.tv_left)
        rightCountView = rootView.findViewById(R.id.tv_right)
        leftUserNameView = rootView.findViewById(R.id.tv_left_user_name)
        rightUserNameView = rootView.findViewById(R.id.tv_right_user_name)
        leftTitleView = rootView.findViewById(R.id.tv_left_title)
        rightTitleView = rootView.findViewById(R.id.tv_right_title)
        pkIcon = rootView.findViewById(R.id.iv_pk)
        // The middle icon gets its image here; the side icons keep whatever the layout gives them
        // until a button-image setter runs.
        pkIcon.setImageResource(middleImage)

        leftMotionFistIcon = rootView.findViewById(R.id.iv_left_motion_fist)
        rightMotionFistIcon = rootView.findViewById(R.id.iv_right_motion_fist)



        // Posted so setupView first runs after the view is attached and laid out; before that
        // root.width is 0 and the split would be computed on zero width.
        rootView.post {
            setupViewOnLayout()
        }
    }

    private fun setupViewOnLayout() {
        setupView(rootView)
    }

    fun getCurrentSupportState(): Support {
        return supportState
    }

    fun getLeftCount(): Int {
        return leftCount
    }

    fun getRightCount(): Int {
        return rightCount
    }

    /**
     * The login check runs first, so k() on the plus icons is consulted only for a caller who
     * passes AppUtil.afterLogin; the method returns when k() is false on both plus icons.
     */
    private fun onLeftClick(v: View?) {
        if (!AppUtil.afterLogin(context)) {
            return
        }

        if (!leftPlusIcon.k() && !rightPlusIcon.k()) {
            return
        }
    }


    /**
     * Same two guards as onLeftClick, in the same order, for the right icon.
     */
    private fun onRightClick(v: View?) {
        if (!AppUtil.afterLogin(context)) {
            return
        }

        if (!leftPlusIcon.k() && !rightPlusIcon.k()) {
            return
        }
    }

    /**
     * Rebuilds the whole layout from the fields: sizes the icons, writes texts, colours and
     * margins, picks the split point from the counts, clamps it so the middle icon clears both
     * count texts, then sizes the bars, gradients and fist animations around it. Running it again
     * with unchanged fields gives the same layout, which is why every setter simply calls it.
     */
    private fun setupView(root: View) {
        val totalWidth = root.width
        // Ends up as the x offset, in pixels from the left edge, where the two bars meet.
        var cuttingPos = 0



        // Icons are made square from the configured sizes; assigning layoutParams back requests a
        // new layout.
        val layoutParams = leftIcon.layoutParams
        layoutParams.width = leftImageSize.toInt()
        layoutParams.height = leftImageSize.toInt()
        leftIcon.layoutParams = layoutParams

        val rightIconLayoutParams = rightIcon.layoutParams
        rightIconLayoutParams.width = rightImageSize.toInt()
        rightIconLayoutParams.height = rightImageSize.toInt()
        rightIcon.layoutParams = rightIconLayoutParams

        // Listeners are reassigned on every call, each replacing the previous one, so repeated
        // calls leave a single handler per icon.
        leftIcon.setOnClickListener {
            onLeftClick(it)
        }
        rightIcon.setOnClickListener {
            onRightClick(it)
        }
        // The length of the formatCount output is also used by the clamps below, so a longer
        // formatted string pushes the split further inward.
        leftCountView.text = NumberFormatUtil.formatCount(leftCount)
        rightCountView.text = NumberFormatUtil.formatCount(rightCount)

        // The cast throws ClassCastException unless the parent supplies margin-capable layout
        // params; the same holds for each MarginLayoutParams cast below.
        val leftUserNameLayoutParams = leftUserNameView.layoutParams as MarginLayoutParams
        leftUserNameLayoutParams.bottomMargin = leftUserNameBottomMargin.toInt()
        leftUserNameLayoutParams.leftMargin = leftUserNameLeftMargin.toInt()
        leftUserNameView.layoutParams = leftUserNameLayoutParams
        leftUserNameView.text = leftUserName
        leftUserNameView.textColor = leftUserNameColor

        val rightUserNameLayoutParams = rightUserNameView.layoutParams as MarginLayoutParams
        rightUserNameLayoutParams.bottomMargin = rightUserNameBottomMargin.toInt()
        rightUserNameLayoutParams.rightMargin = rightUserNameRightMargin.toInt()
        rightUserNameView.layoutParams = rightUserNameLayoutParams
        rightUserNameView.text = rightUserName
        rightUserNameView.textColor = rightUserNameColor


        val leftTitleLayoutParams = leftTitleView.layoutParams as MarginLayoutParams
        leftTitleLayoutParams.topMargin = leftTitleTopMargin.toInt()
        leftTitleLayoutParams.leftMargin = leftTitleLeftMargin.toInt()
        leftTitleView.layoutParams = leftTitleLayoutParams
        leftTitleView.text = leftTitleText
        leftTitleView.textColor = leftTitleTextColor

        val rightTitleLayoutParams = rightTitleView.layoutParams as MarginLayoutParams
        rightTitleLayoutParams.topMargin = rightTitleTopMargin.toInt()
        rightTitleLayoutParams.rightMargin = rightTitleRightMargin.toInt()
        rightTitleView.layoutParams = rightTitleLayoutParams
        rightTitleView.text = rightTitleText
        rightTitleView.textColor = rightTitleTextColor


        // Left padding clears half the icon plus the text margin; the icon size is integer-halved
        // first, so a 51 px icon with an 8 px margin gives 25 + 8 = 33 px.
        leftCountView.setPadding(
            (leftImageSize.toInt() / 2 + leftTextMargin).toInt(),
            leftTextPaddingVertical.toInt(),
            0,
            leftTextPaddingVertical.toInt()
        )
        // COMPLEX_UNIT_PX is used because leftTextSize already holds pixels from getDimension;
        // passing it as sp would scale it a second time.
        leftCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)

        // Mirror of the left padding, placed on the right edge so the text clears the right icon.
        rightCountView.setPadding(
            0,
            rightTextPaddingVertical.toInt(),
            (rightImageSize.toInt() / 2 + rightTextMargin).toInt(),
            rightTextPaddingVertical.toInt()
        )
        rightCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)

        // Split point from the count ratio: with width 1000, counts 30 and 70 give 1000 * 0.3 =
        // 300; counts 70 and 30 give 1000 - 300 = 700; equal counts take the else branch and give
        // 500, so counts of 0 and 0 never divide by zero.
        when {
            leftCount < rightCount -> {
                // The split follows the count ratio alone, so the left bar can grow or shrink.
                val rightLayoutParams = leftCountView.layoutParams as MarginLayoutParams
                val rate = leftCount * 1.0 / (leftCount + rightCount)
                cuttingPos = (totalWidth * rate).toInt()
            }
            // The smaller right share is computed and subtracted from the width, so the larger
            // side stays on the left of the cut.
            leftCount > rightCount -> {
                val rightLayoutParams = rightCountView.layoutParams as MarginLayoutParams
                val rate = rightCount * 1.0 / (leftCount + rightCount)
                cuttingPos = (totalWidth * rate).toInt()
                cuttingPos = totalWidth - cuttingPos
            }
            else -> {
                val rightLayoutParams = rightCountView.layoutParams as MarginLayoutParams
                cuttingPos = totalWidth / 2
                cuttingPos = totalWidth - cuttingPos
            }
        }

        // The middle icon is square; its position is set only after cuttingPos is clamped.
        val pkIconLayoutParams = pkIcon.layoutParams as MarginLayoutParams
        pkIconLayoutParams.width = middleImageSize.toInt()
        pkIconLayoutParams.height = middleImageSize.toInt()
        // both bounds are checked against the position before clamping
        val pkIconRight = cuttingPos + middleImageSize / 2f
        // Left clamp: the middle icon's left edge must not overlap the left icon plus estimated
        // count text plus margin. With icon 50, text size 14, a count that formats to two
        // characters, margin 8 and middle 86, the threshold is 86, so any cuttingPos under 129
        // becomes 50 + 28 + 43 + 8 = 129.
        if (cuttingPos - middleImageSize / 2f < leftImageSize + leftTextSize * NumberFormatUtil.formatCount(
                leftCount
            ).length + leftTextMargin
        ) {
            cuttingPos = (leftImageSize + leftTextSize * NumberFormatUtil.formatCount(leftCount).length + middleImageSize / 2 + leftTextMargin).toInt()
        }

        // Mirrors the left clamp against the right edge and runs second, so when the bar is too
        // narrow for both it wins and the middle icon sits against the right text.
        if (pkIconRight > totalWidth - rightImageSize - rightTextSize * NumberFormatUtil.formatCount(
                rightCount
            ).length - rightTextMargin
        ) {
            cuttingPos =
                (totalWidth - rightImageSize - rightTextSize * NumberFormatUtil.formatCount(
                    rightCount
                ).length - middleImageSize / 2 - rightTextMargin).toInt()
        }



        // A left margin of half the icon size left of cuttingPos puts the icon's centre on the cut
        // when it is placed from the left edge.
        pkIconLayoutParams.leftMargin = (cuttingPos - middleImageSize / 2f).toInt()
        pkIcon.layoutParams = pkIconLayoutParams


        val leftLayoutParams = leftCountView.layoutParams as MarginLayoutParams
        // The left bar's width leaves out half the left icon: cut 300 and icon 50 give 275.
        leftLayoutParams.width = (cuttingPos - leftImageSize / 2f).toInt()
        leftCountView.layoutParams = leftLayoutParams


        val rightLayoutParams2 = rightCountView.layoutParams as MarginLayoutParams
        // The right bar takes the rest minus half the right icon: width 1000, cut 300 and icon 50
        // give 675.
        rightLayoutParams2.width = (totalWidth - cuttingPos - rightImageSize / 2f).toInt()
        rightCountView.layoutParams = rightLayoutParams2


        // New drawables are built on each call, so colour changes take effect on the next
        // setupView.
        val leftGradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                leftGradientStart,
                leftGradientEnd
            )
        )
        leftCountView.background = leftGradient

        val rightGradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                rightGradientStart,
                rightGradientEnd
            )
        )
        rightCountView.background = rightGradient

        // Measured glyph widths of both count texts; they feed only the debug log.
        val leftWidth = measure_text_width(leftCountView)
        val rightWidth = measure_text_width(rightCountView)
        Log.d("text width left", leftWidth.toString())
        Log.d("text width right", rightWidth.toString())


        val leftMotionLayoutParams = leftMotionFistIcon.layoutParams as MarginLayoutParams
        // The left fist animation starts at the icon's edge and stretches to the cut: icon 50 and
        // cut 300 give margin 50 and width 250.
        leftMotionLayoutParams.leftMargin = leftImageSize.toInt()
        leftMotionLayoutParams.width = (cuttingPos - leftMotionLayoutParams.leftMargin)
        val leftMotionWidth = leftMotionLayoutParams.width
        leftMotionFistIcon.layoutParams = leftMotionLayoutParams
        Log.d("motion_fist_margin", leftMotionLayoutParams.leftMargin.toString())
        Log.d("motion_fist_width", leftMotionWidth.toString())


        val rightMotionLayoutParams = rightMotionFistIcon.layoutParams as MarginLayoutParams
        // Mirror on the right: width 1000, cut 700 and icon 50 give width 1000 - 700 - 50 = 250.
        rightMotionLayoutParams.rightMargin = rightImageSize.toInt()
        rightMotionLayoutParams.width = (totalWidth - cuttingPos - rightMotionLayoutParams.rightMargin)
        rightMotionFistIcon.layoutParams = rightMotionLayoutParams


    }


    /**
     * Returns the width in pixels of the tight bounding box of the view's current text under its
     * paint, which can be narrower than the advance width; empty text gives 0.
     */
    fun measure_text_width(v: TextView): Int {
        val r = Rect()
        val textPaint = v.paint
        val text = v.text.toString()

        textPaint.getTextBounds(text, 0, v.text.length, r)
        return r.width()
    }

    /**
     * Stores the id, shows it at once, then reruns setupView; pkIcon is already looked up by init.
     */
    fun setMiddleImage(resId: Int) {
        middleImage = resId
        pkIcon.setImageResource(middleImage)
        setupView(rootView)
    }

    fun setOnSupportClickListener(listener: OnSupportClickListener) {
    }




    /**
     * Count setters replace the stored value and rebuild, so the split moves at once; a call
     * before the first layout pass computes on width 0, which the posted setupView later redoes.
     */
    fun setLeftCount(left: Int) {
        this.leftCount = left
        setupView(rootView)
    }

    fun setRightCount(right: Int) {
        this.rightCount = right
        setupView(rootView)
    }

    /**
     * The stored name always gets " +1" appended, so passing "A" shows "A +1".
     */
    fun setLeftUserNameText(name: String) {
        this.leftUserName = name + " +1"
        setupView(rootView)
    }

    fun setRightUserNameText(name: String) {
        this.rightUserName = name + " +1"
        setupView(rootView)
    }



    /**
     * Both the field and the icon are updated before the rebuild, since setupView itself never
     * sets the side icons' images.
     */
    fun setLeftButtonImage(imageResId: Int) {
        leftButtonImage = imageResId
        leftIcon.setImageResource(leftButtonImage)
        setupView(rootView)
    }

    fun setRightButtonImage(imageResId: Int) {
        rightButtonImage = imageResId
        rightIcon.setImageResource(rightButtonImage)
        setupView(rootView)
    }

    /**
     * Title setters store the text and rebuild; setupView copies it into the title view.
     */
    fun setLeftTitleText(text : String){
        leftTitleText = text
        setupView(rootView)
    }



    /**
     * Color.parseColor throws IllegalArgumentException on an unknown colour string; the catch logs
     * it through LogUtil and skips setupView, leaving the previous colour and layout in place. For
     * example "#FF0000" and "red" parse, "reddish" does not.
     */
    fun setLeftTitleTextColor(textColor: String) {
        try {
            leftTitleTextColor = Color.parseColor(textColor)
            setupView(rootView)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }


    /**
     * Same as setLeftTitleText, for the right title.
     */
    fun setRightTitleText(text: String) {
        rightTitleText = text
        setupView(rootView)
    }



    /**
     * Same parse-or-log handling as setLeftTitleTextColor, applied to the right title colour.
     */
    fun setRightTitleTextColor(textColor: String) {
        try {
            rightTitleTextColor = Color.parseColor(textColor)
            setupView(rootView)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }





}

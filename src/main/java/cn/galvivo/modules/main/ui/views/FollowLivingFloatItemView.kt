/*
 * Inflates a layout with a rounded avatar image and two text lines, and fills them through
 * bindInfo. bindInfo can be called again to rebind the same view, and it overwrites every field
 * each time, so no value from an earlier bind is left behind.
 */
package cn.galvivo.modules.main.ui.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView

class FollowLivingFloatItemView : FrameLayout {
    lateinit var user_head: RoundRectImageView
    lateinit var tv_user_name: TextView
    lateinit var tv_living_num: TextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
            .inflate(2131560794, this, true)

        user_head = findViewById(R.id.user_head)
        tv_user_name = findViewById(R.id.tv_user_name)
        tv_living_num = findViewById(R.id.tv_living_num)
    }

    fun bindInfo(imageUrl: String?, name: String?, content: String?) {
        // With an empty URL no image is loaded, so the default avatar is set directly.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImageNoPlaceholder(
                context,
                imageUrl,
                2131689559,
                user_head
            )
        } else {
            user_head.setImageResource(2131689559)
        }
        // A null name or content sets empty text rather than keeping the old value.
        tv_user_name.text = name ?: ""
        tv_living_num.text = content ?: ""
    }
}

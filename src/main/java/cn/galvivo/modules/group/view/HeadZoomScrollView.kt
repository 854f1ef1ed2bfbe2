package cn.galvivo.modules.group.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The general group page's scroll view (GeneralGroupDetailActivity's hzs_view), under its head
 * picture wall. It scrolls as a plain ScrollView.
 */
class HeadZoomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr)

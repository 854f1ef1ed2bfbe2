/*
 * Small view helpers: a dp-to-pixel conversion and a solid rounded-corner background for any view.
 */
package cn.galvivo.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View

fun Float.dpToPx(): Float {
    // System metrics are used, so no context is needed; at density 3.0, 4f becomes 12f.
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics)
}

fun View.setCornerBackground(color: Int = Color.WHITE, radius: Float = 4.0f.dpToPx()) {
    val gradientDrawable = GradientDrawable().also {
        it.setColor(color)
        it.cornerRadius = radius
    }
    background = gradientDrawable
}

/*
 * Image-load target that sets a loaded bitmap as a 12dp square icon to the left of a level row's
 * description. It removes that icon when the load is cleared.
 */
package cn.galvivo.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import cn.galvivo.util.AppUtil

import target.BitmapLoadTarget

import transition.ImageTransition

class LevelDescIconTarget(val holder: LiveLevelViewHolder) :
    BitmapLoadTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: ImageTransition<in Bitmap>?
    ) {
        val drawable = BitmapDrawable(resource)
        // setCompoundDrawables uses the drawable's own bounds, so the size must be set before the
        // call.
        drawable.setBounds(0, 0, AppUtil.dp2px(12f), AppUtil.dp2px(12f))
        holder.desc.setCompoundDrawables(drawable, null, null, null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        holder.desc.setCompoundDrawables(null, null, null, null)
    }
}

/*
 * Works out where a drawable of a given size lands inside a view for each ImageView.ScaleType and
 * stores the result in the public fields: a per-axis scale, a uniform scale and the left/top
 * offset of the scaled image. Callers pass both sizes and the scale type to configure, then read
 * the fields. configure calls reset first, so each branch writes only the values that differ from
 * no offset and scale 1. scaleByHeight is set true wherever the width ratio is picked as the
 * uniform scale.
 */
package app.graphics

import android.widget.ImageView
import kotlin.math.max

class ImageScaleHelper {
    /** 边框缩放量: 图片左边框偏移量  */
    var offsetX = 0f
    /** 边框缩放量: 图片上边框偏移量  */
    var offsetY = 0f
    /** 边框缩放量: 水平方向缩放比例  */
    var scaleX = 1f
    /** 边框缩放量: 垂直方向缩放比例  */
    var scaleY = 1f
    /** 放大量: x, y均等的缩放比例(不一定和缩放量一致)  */
    var scale = 1f
    /** 放大量: x, y是否根据高度调整  */
    var scaleByHeight = false

    fun configure(viewWidth: Float, viewHeight: Float, drawableWidth: Float, drawableHeight: Float, scaleType: ImageView.ScaleType) {
        // 如果参数里有任意一个为 0, 则直接抛弃
        if (viewWidth == 0f || viewHeight == 0f || drawableWidth == 0f || drawableHeight == 0f) {
            // A zero size would make the ratios below divide by zero; returning before reset
            // leaves the previous call's values in place.
            return
        }

        reset()

        // Half the leftover space on each axis, negative when the drawable is larger; only CENTER
        // and the small CENTER_INSIDE case use it.
        val dx = (viewWidth - drawableWidth) / 2
        val dy = (viewHeight - drawableHeight) / 2

        // Comparing these width/height ratios decides which axis ratio becomes the uniform scale.
        val normalizedWidth = drawableWidth / drawableHeight  // 缩放后的drawable宽高与父容器宽高都是归一化的结果
        val parentWidth = viewWidth / viewHeight

        val _scaleY = viewHeight / drawableHeight
        val _scaleX = viewWidth / drawableWidth

        when (scaleType) {
            ImageView.ScaleType.CENTER -> {
                offsetX = dx
                offsetY = dy
            }
            ImageView.ScaleType.CENTER_CROP -> {
                // Taking the larger ratio makes the image cover the view, with the overflow split
                // by a negative offset. Example: view 200x100 and drawable 100x100 give ratios 1
                // and 2, so the else branch sets scale 2 and offsetY (100 - 200) / 2 = -50.
                if (normalizedWidth > parentWidth) {
                    // normalizedDrawableWidth是长边, 按照parent height缩放
                    scale = _scaleY
                    scaleByHeight = false

                    scaleX = _scaleY
                    scaleY = _scaleY
                    offsetX = (viewWidth - _scaleY * drawableWidth) / 2

                } else {
                    // normalizedDrawableHeight 是长边, 按照parent width 缩放
                    scale = _scaleX
                    scaleByHeight = true

                    scaleX = _scaleX
                    scaleY = _scaleX
                    offsetY = (viewHeight - _scaleX * drawableHeight) / 2
                }
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // Only a drawable strictly smaller on both axes stays unscaled; otherwise the fit
                // math matches FIT_CENTER.
                if (drawableWidth < viewWidth && drawableHeight < viewHeight) {
                    offsetX = dx
                    offsetY = dy

                } else {
                    if (normalizedWidth > parentWidth) {
                        // normalizedDrawableWidth是长边, 按照parent width 缩放
                        scale = _scaleX
                        scaleByHeight = true

                        scaleX = _scaleX
                        scaleY = _scaleX
                        offsetY = (viewHeight - _scaleX * drawableHeight) / 2
                    } else {
                        // normalizedDrawableHeight 是长边, 按照parent height缩放
                        scale = _scaleY
                        scaleByHeight = false

                        scaleX = _scaleY
                        scaleY = _scaleY
                        offsetX = (viewWidth - _scaleY * drawableWidth) / 2
                    }
                }
            }
            ImageView.ScaleType.FIT_CENTER -> {
                // Taking the smaller ratio fits the whole image, centered on the other axis. With
                // the same example: scale 1, offsetX (200 - 100) / 2 = 50.
                if (normalizedWidth > parentWidth) {
                    // normalizedDrawableWidth是长边, 按照parent width 缩放
                    scale = _scaleX
                    scaleByHeight = true

                    scaleX = _scaleX
                    scaleY = _scaleX
                    offsetY = (viewHeight - _scaleX * drawableHeight) / 2

                } else {
                    // normalizedDrawableHeight 是长边, 按照parent height缩放
                    scale = _scaleY
                    scaleByHeight = false

                    scaleX = _scaleY
                    scaleY = _scaleY
                    offsetX = (viewWidth - _scaleY * drawableWidth) / 2
                }
            }
            // Same scale as FIT_CENTER but with no offset, so the image stays at the top-left.
            ImageView.ScaleType.FIT_START -> {
                if (normalizedWidth > parentWidth) {
                    // normalizedDrawableWidth是长边, 按照parent width 缩放
                    scale = _scaleX
                    scaleByHeight = true

                    scaleX = _scaleX
                    scaleY = _scaleX

                } else {
                    // normalizedDrawableHeight 是长边, 按照parent height缩放
                    scale = _scaleY
                    scaleByHeight = false

                    scaleX = _scaleY
                    scaleY = _scaleY
                }
            }
            ImageView.ScaleType.FIT_END -> {
                if (normalizedWidth > parentWidth) {
                    // normalizedDrawableWidth是长边, 按照parent width 缩放
                    scale = _scaleX
                    scaleByHeight = true

                    scaleX = _scaleX
                    scaleY = _scaleX
                    // The full leftover space, not half, pushes the image to the bottom or right
                    // edge.
                    offsetY = viewHeight - _scaleX * drawableHeight

                } else {
                    // normalizedDrawableHeight 是长边, 按照parent height缩放
                    scale = _scaleY
                    scaleByHeight = false

                    scaleX = _scaleY
                    scaleY = _scaleY
                    offsetX = viewWidth - _scaleY * drawableWidth
                }
            }
            ImageView.ScaleType.FIT_XY -> {
                // The axes stretch independently to fill the view; the uniform scale takes the
                // larger ratio.
                scale = max(_scaleY, _scaleX)
                scaleByHeight = (_scaleX > _scaleY)

                scaleX = _scaleX
                scaleY = _scaleY
            }
            else -> { // ScaleType.MATRIX
                scale = _scaleX
                scaleByHeight = true

                scaleX = _scaleX
                scaleY = _scaleX

            }
        }
    }

    fun reset() {
        offsetX = 0f
        offsetY = 0f
        scaleX = 1f
        scaleY = 1f
        scale = 1f
        scaleByHeight = false
    }
}

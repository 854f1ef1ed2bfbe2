package cn.galvivo.modules.main.ui.views.explosionlikeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The layer over the hot page where a double-tapped like bursts. launchLike puts the provider's
 * pictures (a circle, a diamond and a word, taken in turn) around (x, y) within size, lifts and
 * fades them out, and answers the height they rise by; cancelAllLikeAnimation clears what still
 * shows.
 */
class SuperLikeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var provider: ExplosionProviderBuilder.ExplosionProvider? = null
    private var count = 0

    fun setProvider(provider: ExplosionProviderBuilder.ExplosionProvider) {
        this.provider = provider
    }

    fun launchLike(x: Int, y: Int, size: Int): Int {
        val p = provider ?: return 0
        val sets = listOf(p.circle, p.diamond, p.empty).filter { it.isNotEmpty() }
        for ((i, set) in sets.withIndex()) {
            val image = ImageView(context)
            image.setImageResource(set[count % set.size])
            val side = size / (i + 2)
            val lp = LayoutParams(side, side)
            lp.leftMargin = x - side / 2
            lp.topMargin = y - side / 2 - i * side / 2
            addView(image, lp)
            image.animate().translationY(-size / 2f).alpha(0f).setDuration(600L)
                    .withEndAction { removeView(image) }.start()
        }
        count++
        return size / 2
    }

    fun cancelAllLikeAnimation() {
        for (i in childCount - 1 downTo 0) {
            val child: View = getChildAt(i)
            child.animate().cancel()
            removeView(child)
        }
    }
}

/*
 * Binds the function entry tiles of the create tab. Each icon is loaded from its url, and its
 * image view is resized from the screen width. Tiles of type "collection" take a fixed 38dp width
 * but share the computed height.
 */
package cn.galvivo.modules.main.ui.adapter

import android.text.TextUtils
import android.view.ViewGroup
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.Blockage
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class CreateFunctionAdapter(private val blockages: MutableList<Blockage>) :
	BaseQuickAdapter<Blockage, BaseViewHolder>(R.layout.item_create_function, blockages) {

	private val widthFactor = 91
	private val heightFactor = 86
	private val columnDivisor = 3.1

	override fun convert(vh: BaseViewHolder, bean: Blockage) {
		// Width is the screen width minus 86dp, divided by 3.1, and height keeps the 91:86 ratio.
		// For example, a 1080px screen at 3x density gives (1080 - 258) / 3.1 = 265px wide, and
		// 265 * 86 / 91 = 250px tall after integer division.
		val maxWidth = ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(86f)) / columnDivisor).toInt()
		val maxHeight = maxWidth * heightFactor / widthFactor
		val imageView = vh.getView<RoundRectImageView>(R.id.iv_show)

		ImageLoader.loadImageSimple(context, bean.icon, imageView)

		val params: ViewGroup.LayoutParams = imageView.layoutParams

		if (TextUtils.equals(bean.type, "collection")) {
			params.width = AppUtil.dp2px(B_WIDTH)
		} else {
			params.width = maxWidth
		}
		params.height = maxHeight
		imageView.layoutParams = params
	}

	companion object {
		const val B_WIDTH = 38f
		const val TAG = "CreateFunctionAdapter"
	}
}

package cn.galvivo.modules.main.ui.adapter

// The two listeners MainHotBannerPagerAdapter names, as MainHot2BannerPagerAdapter's
// (MainHot2AdapterPieces.kt) do for that adapter.

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.ui.handler.UnifyJumpHandler

/** Touching a large banner holds its turning (the adapter's handler) while the finger is down. */
class BannerTouchListener2(private val adapter: MainHotBannerPagerAdapter) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            adapter.handler.removeCallbacksAndMessages(null)
        }
        return false
    }
}

/** A large banner opens its route. */
class BannerClickListener2(private val container: ViewGroup, private val banner: MainHotNewEntity.BannerLargeEntity) : View.OnClickListener {
    override fun onClick(v: View) {
        UnifyJumpHandler.INS.jump(container.context, banner.route, false)
    }
}

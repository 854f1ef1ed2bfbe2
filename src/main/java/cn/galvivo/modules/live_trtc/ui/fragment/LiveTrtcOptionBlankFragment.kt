/*
 * Fills an area with a blank layout that passes every touch event to an optional TouchHolder
 * callback. setTouchHolder can be called at any time: the listener reads the field at each event,
 * so a new or null holder takes effect on the next touch.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment

// 空白区域，触摸事件交给 TouchHolder 的回调处理
class LiveTrtcOptionBlankFragment : BaseFragment() {
    private var blankLayout: RelativeLayout? = null
    private val tag = LiveTrtcOptionBlankFragment::class.java.simpleName
    private var touchListener: TouchHolder? = null

    fun setTouchHolder(holder: TouchHolder?) {
        touchListener = holder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_option_blank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankLayout = view.findViewById(R.id.blank_layout)
        // The empty click listener makes the layout clickable. Its onTouchEvent therefore claims
        // the gesture, so the touch listener also receives the later move and up events.
        blankLayout?.setOnClickListener {
        }
        blankLayout?.setOnTouchListener { view, event ->
            touchListener?.onTouch?.invoke(event)
            // Returns false so the event continues to the layout's own touch handling after the
            // callback runs.
            return@setOnTouchListener false
        }
    }
}

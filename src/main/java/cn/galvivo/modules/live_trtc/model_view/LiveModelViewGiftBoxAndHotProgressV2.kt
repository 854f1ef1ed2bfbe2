/*
 * Shows a swipeable pager whose pages come from a child box model, with a two-dot indicator under
 * it. onCreateWithBundle builds that box from the constructor data and hooks its callbacks. The
 * view callback replaces the shared page list, and refreshViewPager installs a new adapter over
 * it. The text callback is forwarded to onTextUpdated, and addItem passes gift messages straight
 * to the box. View lookups happen in initView; until then every view access is a null-safe no-op.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveHeatBean
import cn.galvivo.modules.live_trtc.bean.LiveHourBox
import cn.galvivo.util.LogUtil

class LiveModelViewGiftBoxAndHotProgressV2(
    var activity: Activity?,
    var rootView: View?,
    var isHost: Boolean,
    var anchorId: String?,
    var liveId: String?,
    var hourBoxes: List<LiveHourBox>?,
    var startTime: Long?,
    var onHeatChanged: ((LiveHeatBean) -> Unit)?,
    var onTextUpdated: ((String) -> Unit)?
) : BaseViewModel() {

    private var indicatorContainer: View? = null
    private var viewPager: ViewPager? = null
    private var indicatorLayout: LinearLayout? = null
    private var firstDot: View? = null
    private var secondDot: View? = null
    private var box: LiveModelViewGiftBoxAndHotProgressV2Box? = null
    /**
     * One list object, passed by reference to every GiftPagerAdapter. Clearing or filling it
     * changes what the installed adapter reports through getCount.
     */
    private val pageViews: MutableList<View> = mutableListOf()
    val TAG = LiveModelViewGiftBoxAndHotProgressV2::class.java.simpleName

    override fun initView() {
        LogUtil.d(TAG, "initView")
        indicatorContainer = rootView?.findViewById(R.id.indicator_container)
        viewPager = rootView?.findViewById(R.id.gift_view_pager)
        indicatorLayout = rootView?.findViewById(R.id.indicator_layout)
        firstDot = rootView?.findViewById(R.id.first_dot)
        secondDot = rootView?.findViewById(R.id.second_dot)

        // This adapter wraps pageViews, which stays empty until the box's onViewUpdate callback
        // first fills it.
        val giftPagerAdapter = GiftPagerAdapter(pageViews)
        viewPager?.adapter = giftPagerAdapter
        viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Within this class, the dots are only recoloured when the user selects a page;
            // nothing paints them at startup.
            override fun onPageSelected(position: Int) {
                showViewSelect(position)
            }
        })
        giftPagerAdapter.notifyDataSetChanged()
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)

        // onViewUpdate clears the list and adds at most one view, or none when given null. So this
        // path yields a page count of 0 or 1, and refreshViewPager then keeps the indicator
        // hidden.
        box = LiveModelViewGiftBoxAndHotProgressV2Box(
            activity = activity,
            isHost = isHost,
            roomId = anchorId,
            userId = liveId,
            hourBoxes = hourBoxes,
            startTime = startTime,
            onViewUpdate = { view ->
                LogUtil.d(TAG, "updateViewPager,view=" + view)
                pageViews.clear()
                if (view != null) {
                    pageViews.add(view)
                }
                refreshViewPager()
            },
            textListener = {
                onTextUpdated?.invoke("" + it)
            }
        )

        // The box builds its content first and is only then registered as a child through
        // addModel.
        box?.create()
        addModel(box)
    }

    /**
     * Does nothing if called before onCreateWithBundle, because box is still null then.
     */
    fun addItem(giftMsg: IMGiftMsg) {
        LogUtil.d(TAG, "addItem,giftMsg=" + giftMsg)
        box?.addItem(giftMsg)
    }

    private fun refreshViewPager() {
        LogUtil.d(TAG, "refreshViewPager")
        // The indicator appears only with two or more pages. For example, size 1 gives GONE and
        // size 2 gives VISIBLE.
        if (pageViews.size > 1) {
            indicatorLayout?.visibility = View.VISIBLE
        } else {
            indicatorLayout?.visibility = View.GONE
        }

        // Installing a fresh adapter makes the ViewPager instantiate its pages again from the
        // current list. currentItem is then reset to the first page.
        val adapter = GiftPagerAdapter(pageViews)
        viewPager?.adapter = adapter
        viewPager?.currentItem = 0
        adapter.notifyDataSetChanged()
    }

    /**
     * Index 0 highlights the first dot and any other index highlights the second, so only two dots
     * are ever styled. Each call allocates new drawables for both dots.
     */
    private fun showViewSelect(index: Int) {
        LogUtil.d(TAG, "showViewSelect,index=" + index)
        if (index == 0) {
            val selectDot = GradientDrawable()
            selectDot.cornerRadius = 2f
            selectDot.shape = GradientDrawable.OVAL
            selectDot.setColor(Color.parseColor("#FF6F69"))
            firstDot?.background = selectDot

            val normalDot = GradientDrawable()
            normalDot.cornerRadius = 2f
            normalDot.shape = GradientDrawable.OVAL
            normalDot.setColor(Color.parseColor("#66ffffff"))
            secondDot?.background = normalDot
        } else {
            val selectDot = GradientDrawable()
            selectDot.cornerRadius = 2f
            selectDot.shape = GradientDrawable.OVAL
            selectDot.setColor(Color.parseColor("#FF6F69"))
            secondDot?.background = selectDot

            val normalDot = GradientDrawable()
            normalDot.cornerRadius = 2f
            normalDot.shape = GradientDrawable.OVAL
            normalDot.setColor(Color.parseColor("#66ffffff"))
            firstDot?.background = normalDot
        }
    }

    class GiftPagerAdapter(private val pageViews: List<View>) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only detaches the view from the container; it stays in pageViews, so instantiateItem
            // can add it again later.
            container.removeView(obj as View?)
        }

        override fun getCount(): Int {
            return pageViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var result: Any = Any()
            // A position outside the list returns a bare placeholder object that is never added.
            // isViewFromObject never matches that placeholder.
            if (position in 0 until pageViews.size) {
                result = pageViews[position]
                container.addView(result as View)
            }
            return result
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key object is its own view, so an identity check is enough to match
            // them.
            return view === obj
        }

    }
}

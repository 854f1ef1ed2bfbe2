/*
 * Shows banners in an auto-scrolling pager that seems endless. The pager sits in a frame whose
 * height follows a width:height ratio, with a row of indicator dots and analytics events for
 * exposure and clicks. The ratio comes from XML attributes during construction, can be replaced
 * per call in showBannerView, and is applied to the frame's current width. showBannerView rebuilds
 * the adapter, the page listener and the dot row each time, so it can be called again with new
 * data. BannerPagerAdapter folds its large virtual page range back onto the list by modulo, and a
 * click on a page opens that banner's route.
 */
package cn.galvivo.modules.main.ui.views

import analytics2.StatUtil
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.richtext.DisplayUtils
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.MainHot3Bean
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager
import org.json.JSONException
import org.json.JSONObject

class ScrollBannerView(context: Context,
                       attrs: AttributeSet?,
                       defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mContext: Context
    private var viewPager: AutoScrollViewPager? = null
    /**
     * The default ratio is 343:86. XML attributes or positive arguments to showBannerView replace
     * it, and the new value is kept for later calls.
     */
    private var widthRatio = 343
    private var heightRatio = 86
    /**
     * Holds the last value given to setViewPagerScrollStatus; it is false until then and is
     * applied again when showBannerView sets up more than one banner.
     */
    private var autoScroll: Boolean = false

    constructor(context: Context) : this(context, null)

    /**
     * This passes attrs on, so XML attributes given through this constructor are read.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        init(context, attrs, defStyleAttr)
    }

    fun clearPageListeners() {
        viewPager?.clearOnPageChangeListeners()
    }

    /**
     * Runs from the init block during construction. It reads the optional content_width and
     * content_height attributes and recycles the typed array afterwards.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.view_scroll_banner_view, this, true)
        viewPager = findViewById(R.id.viewPager) as AutoScrollViewPager

        val a = context.obtainStyledAttributes(attrs, R.styleable.ScrollBannerView)
        if (a.hasValue(R.styleable.ScrollBannerView_content_width))
            widthRatio = a.getInt(R.styleable.ScrollBannerView_content_width, 343)
        if (a.hasValue(R.styleable.ScrollBannerView_content_height))
            heightRatio = a.getInt(R.styleable.ScrollBannerView_content_height, 86)
        a.recycle()
    }

    fun setData(data: List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean>) {
        // Passing zeros keeps the current ratio.
        showBannerView(data, 0, 0)
    }


    /**
     * bannerList  轮播数据
     * width 宽高比中的宽，不大于0时沿用当前值
     * heightShort 宽高比中的高，不大于0时沿用当前值
     */
    fun showBannerView(bannerList: List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean>?,
                       width: Int, heightShort: Int): Boolean {
        val bannerLayout = findViewById<FrameLayout>(R.id.scroll_banner_fl)
        // A null or empty list hides the whole frame and returns false; any other list shows it
        // and returns true.
        if (bannerList == null || bannerList.isEmpty()) {
            bannerLayout.visibility = View.GONE
            return false
        }

        if (width > 0) {
            widthRatio = width
        }
        if (heightShort > 0) {
            heightRatio = heightShort
        }

        val imgCount = bannerList.size

        // Drops listeners from earlier calls, so that repeated calls do not stack dot updates and
        // exposure events.
        viewPager?.clearOnPageChangeListeners()

        bannerLayout.visibility = View.VISIBLE
        val indicatorLayout = findViewById<LinearLayout>(R.id.ll_indicator)
        val layoutParams = bannerLayout.layoutParams
        // Uses the current measured width; before the first layout pass this is 0, so the
        // height is set again once laid out. Example: width 686 with 343:86 gives 172.
        layoutParams.height = (bannerLayout.width * 1.0 * heightRatio / widthRatio).toInt()
        bannerLayout.layoutParams = layoutParams
        if (bannerLayout.width == 0) {
            // The posted block runs after the pending layout pass, when the width is known, and
            // sets the height again from it.
            bannerLayout.post {
                val lp = bannerLayout.layoutParams
                lp.height = (bannerLayout.width * 1.0 * heightRatio / widthRatio).toInt()
                bannerLayout.layoutParams = lp
            }
        }
        // Keeps up to 10 pages alive on each side and scrolls every 2000 ms. Each scroll is slowed
        // by a factor of 4, and auto-scroll stops while the pager is touched.
        viewPager?.setOffscreenPageLimit(10)
        viewPager?.setInterval(2000)
        viewPager?.setScrollDurationFactor(4.0)
        viewPager?.setStopScrollWhenTouch(true)
        val adapter = BannerPagerAdapter(mContext, bannerList)
        viewPager?.setAdapter(adapter)
        // A single banner gets no dots, no page listener and no auto-scroll call, and the adapter
        // then reports only one page.
        if (imgCount > 1) {
            indicatorLayout.visibility = View.VISIBLE
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }


                override fun onPageSelected(position: Int) {
                    // Every page change rebuilds all the dots and marks the one at position modulo
                    // count. For example, with 3 banners, virtual position 7 selects dot 1 and
                    // reports banner index 1.
                    indicatorLayout.removeAllViews()
                    for (i in 0 until imgCount) {
                        val selectView: View = if (i == position % imgCount) {
                            LayoutInflater.from(getContext()).inflate(R.layout.item_banner_indicator_top_selected, indicatorLayout, false)
                        } else {
                            LayoutInflater.from(getContext()).inflate(R.layout.item_banner_indicator_top_unselected, indicatorLayout, false)
                        }
                        indicatorLayout.addView(selectView)
                    }


                    val bannerDataBean = adapter.banners[position % adapter.banners.size]
                    val jsonObject = JSONObject()
                    try {
                        LogUtil.log("ScrollBannerView", " onPageSelected")
                        jsonObject.put("banner_id", bannerDataBean.id.toString() + "")
                        jsonObject.put("position", bannerDataBean.position)
                        StatUtil.onEvent("banner_exp", jsonObject)
                    } catch (e: JSONException) {
                        LogUtil.e(e)
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
            // Draws the first dot row here with the first dot selected, so the row exists before
            // any page change happens.
            indicatorLayout.removeAllViews()
            for (i in 0 until imgCount) {
                val selectView: View = if (i == 0 % imgCount) {
                    LayoutInflater.from(getContext()).inflate(R.layout.item_banner_indicator_top_selected, indicatorLayout, false)
                } else {
                    LayoutInflater.from(getContext()).inflate(R.layout.item_banner_indicator_top_unselected, indicatorLayout, false)
                }
                indicatorLayout.addView(selectView)
            }


            // Applies the stored flag, so a pager rebuilt with new data keeps the earlier scroll
            // setting.
            setViewPagerScrollStatus(autoScroll)
        } else
            indicatorLayout.visibility = View.GONE

        // Reports exposure of the first banner on every call with a non-empty list, whether it has
        // one banner or several.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("banner_id", bannerList[0].id.toString() + "")
            jsonObject.put("position", bannerList[0].position)
            StatUtil.onEvent("banner_exp", jsonObject)
        } catch (e: JSONException) {
            LogUtil.e(e)
        }

        return true
    }


    /**
     * Also stores the flag, so the next showBannerView applies it again.
     */
    fun setViewPagerScrollStatus(autoScroll: Boolean) {
        this.autoScroll = autoScroll
        if (autoScroll) {
            viewPager?.startAutoScroll(2000)
        } else {
            viewPager?.stopAutoScroll()
        }
    }


    /**
     * Each page shows one banner image; the list is held as given and read by the page listener
     * through banners.
     */
    class BannerPagerAdapter(val context: Context, val banners: List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean>) : PagerAdapter() {

        private val itemWidth: Int

        init {
            itemWidth = DisplayUtils.getScreenWidth(MyApplication.getAppContext()) - DisplayUtils.dp2px(MyApplication.getAppContext(), 32f)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // One banner gives one page. Otherwise Integer.MAX_VALUE pages make the pager look
            // endless, and every position is mapped back onto the list with modulo.
            return if (banners.size == 1) {
                1
            } else {
                Integer.MAX_VALUE
            }

        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // For example, with 4 banners, position 10 maps to index 2. Each call inflates a new
            // page with the application context and adds it to the container; destroyItem removes
            // it again.
            val bannerBean = banners[position % banners.size]
            val view = View.inflate(MyApplication.getAppContext(), R.layout.item_main_floor2_banner, null)
            val ivLogo = view.findViewById<ImageView>(R.id.iv_logo)
            // A click opens the banner's route with the adapter's context, then reports a click
            // event with the same id and position fields as the exposure event.
            ivLogo.setOnClickListener { v ->
                UnifyJumpHandler.INS.jump(context, bannerBean.route, false)
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("banner_id", bannerBean.id.toString() + "")
                    jsonObject.put("position", bannerBean.position)
                    StatUtil.onEvent("banner_click", jsonObject)
                } catch (e: JSONException) {
                    LogUtil.e(e)
                }
            }
            ImageLoader.loadImageNoPlaceholder(MyApplication.getAppContext(), bannerBean.logo_url, R.drawable.appmain_img_source_default, ivLogo)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its key.
            return arg0 === arg1
        }
    }
}

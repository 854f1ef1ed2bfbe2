/*
 * Builds the header of a group discovery screen from one page entity: a looping, auto-scrolling
 * banner with dot indicators, a horizontal icon strip, a topic strip, a pair of activity images,
 * and two lists of up to three groups. init inflates the layout once and caches the pager, the two
 * recyclers and the two "more" views. bind then passes each part of the entity to its own bind
 * method, and each of these hides its section when its data is null or empty. Clicks open the
 * item's route through UnifyJumpHandler, and the banner and topic views report events to StatUtil
 * and DataStatUtil. Page listeners and the topic scroll listener are removed before new ones are
 * added, so bind can run again on the same view.
 */
package cn.galvivo.modules.main.ui.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import analytics2.StatUtil

import app.stat.DataStatUtil
import app.util2.ImageLoader
import app.richtext.DisplayUtils

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.FindBannerBeanV3
import cn.galvivo.bean.FindGroupBeanV3
import cn.galvivo.bean.FindIconBean
import cn.galvivo.bean.FindPageEntityV3
import cn.galvivo.bean.FindTopicBeanV3
import cn.galvivo.bean.FindWonderfulActivityBean
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.ui.adapter.FindPageIconAdapter
import cn.galvivo.modules.main.ui.adapter.FindPageTopicAdapter
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.GroupItemView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.CountFormatter
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager

import org.json.JSONException
import org.json.JSONObject

/**
 * Every constructor calls init, so the child views and mContext are ready before any bind method
 * runs.
 */
class GroupHeaderView : RelativeLayout {

    companion object

    private var autoScrolling = false
    private lateinit var mContext:Context
    /**
     * Found once in init and used through safe calls, so the bind methods do nothing to the pager
     * if the layout lacks it.
     */
    private var viewPager: AutoScrollViewPager? = null

    private var iconRecycler: RecyclerView? = null
    private var topicRecycler:RecyclerView? = null
    /**
     * Holds the listener added by the last bindTopic so that the next call can remove it.
     */
    private var topicScrollListener: RecyclerView.OnScrollListener? = null

    private var myGroupMoreView:TextView?=null
    private var hotGroupMoreView:TextView?=null

    /**
     * Builds one clickable banner image per page; pages are the inflated views themselves, which
     * is why isViewFromObject compares by identity.
     */
    class BannerPagerAdapter (var context:Context, var banners:List<FindBannerBeanV3.BannerData>):PagerAdapter(){

        val  bannerWidth = DisplayUtils.getScreenWidth(MyApplication.getAppContext())- DisplayUtils.dp2px(MyApplication.getAppContext(),32f)

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view===item
        }

        override fun getCount(): Int {
            // With two or more banners the count is effectively endless so paging keeps going
            // forward, and every position is folded back with modulo; one banner gives a single,
            // non-looping page.
            return if(banners.size==1)1 else Int.MAX_VALUE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // For example, with 3 banners, position 7 shows banners[1], since 7 % 3 = 1.
            val data = banners[position%banners.size]
            val view = View.inflate(MyApplication.getAppContext(), R.layout.item_library_banner_item,null)
            val ivBanner = view.findViewById<ImageView>(R.id.ivBanner)
            ivBanner.setOnClickListener {
                UnifyJumpHandler.INS.jump(context,data.route,false)

                try {
                    val json = JSONObject()
                    json.put("route", data.route)
                    // The logged position is the folded index into banners, not the raw pager
                    // position.
                    json.put("position", (position % banners.size))
                    StatUtil.onEvent(53301002,json)
                    DataStatUtil.onDataFinderBannerEvent("banner_click","group",data.id,data.route)
                } catch (e: JSONException) {
                    LogUtil.e(e)
                }
            }
            // The loader is given R.mipmap.banner_default together with the logo URL.
            ImageLoader.loadImageNoPlaceholder(MyApplication.getAppContext(),data.logoUrl,R.mipmap.banner_default,ivBanner)
            container.addView(view)
            return view
        }

    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Lets the owner drop the banner page listener, which would otherwise keep rebuilding dots and
     * sending exposure events on page changes.
     */
    fun clearPageListeners(){
        viewPager?.clearOnPageChangeListeners()
    }

    /**
     * Must run before any bind method, because mContext is lateinit and the cached views are only
     * assigned here.
     */
    fun init(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.group_header_view, this, true)
        viewPager = findViewById(R.id.view_pager)

        myGroupMoreView = findViewById(R.id.tvLibraryMyGroupMore)

        hotGroupMoreView = findViewById(R.id.tvLibraryHotGroupMore)

        //功能入口
        iconRecycler = findViewById<RecyclerView>(R.id.rvLibraryIcon)
        // Horizontal spacing for the icon strip: the first item gets 16 dp on the left (8 dp
        // shifted left by one) and 11 dp on the right, middle items get 11 dp on the right, and
        // the last item gets 16 dp on the right. A lone item counts as last, so it gets only the
        // right padding.
        iconRecycler?.addItemDecoration(object:RecyclerView.ItemDecoration(){
            val edgePadding = AppUtil.dp2px(8f)
            val itemSpacing = AppUtil.dp2px(11f)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // parent.adapter is force-unwrapped, so offsets must only be asked for after an
                // adapter is set, as bindIcons does.
                if(childAdapterPosition==parent.adapter!!.itemCount-1){
                    outRect.right = edgePadding shl 1
                }else{
                    if(childAdapterPosition==0){
                        outRect.left = edgePadding shl 1
                    }
                    outRect.right = itemSpacing
                }
            }
        })

        //话题活动
        topicRecycler = findViewById(R.id.rvLibraryTopic)
        // Same spacing rule as the icon strip, applied to the topic strip.
        topicRecycler?.addItemDecoration(object:RecyclerView.ItemDecoration(){
            val edgePadding = AppUtil.dp2px(8f)
            val itemSpacing = AppUtil.dp2px(11f)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                if(childAdapterPosition==parent.adapter!!.itemCount-1){
                    outRect.right = edgePadding shl 1
                }else{
                    if(childAdapterPosition==0){
                        outRect.left = edgePadding shl 1
                    }
                    outRect.right = itemSpacing
                }
            }
        })

    }


    /**
     * Calls the six section binders in a fixed order; their Boolean results are not used here.
     */
    fun bind(findPageEntityV3: FindPageEntityV3) {
        bindBanner(findPageEntityV3.getBannerData())
        bindIcons(findPageEntityV3.getIconData())
        bindTopic(findPageEntityV3.getTopicBean())
        bindActivity(findPageEntityV3.getWonderfulActivityData())
        bindMyGroup(findPageEntityV3.getMyGroupData())
        bindHotGroup(findPageEntityV3.getHotGroupData())
    }



    /**
     * Returns true only when the banner is shown; a null bean or an empty list hides the frame and
     * returns false.
     */
    fun bindBanner(v: FindBannerBeanV3?): Boolean {
        val feedHeaderRoot = findViewById<FrameLayout>(R.id.find_header_banner)
        if(v==null)feedHeaderRoot.visibility = View.GONE else{
            val bannerList = v.getBannerList()
            if(bannerList==null||bannerList.size==0){
                feedHeaderRoot.visibility = View.GONE
            }else {
                val  bannerSize = bannerList.size
                // A rebind creates a new adapter, so old listeners are dropped first; otherwise
                // each bind would add another listener and repeat dot rebuilds and exposure
                // events.
                viewPager?.clearOnPageChangeListeners()

                feedHeaderRoot.visibility = View.VISIBLE

                //小圆点
                val bannerCursor = findViewById<LinearLayout>(R.id.ll_indicator)

                val layoutParams = feedHeaderRoot.layoutParams

                // Keeps the frame at a 343:116 width-to-height ratio; for example, a 686 px wide
                // frame gets 686 * 116 / 343 = 232 px.
                layoutParams.height = (feedHeaderRoot.width * 116.0 / 343.0).toInt()

                feedHeaderRoot.layoutParams = layoutParams


                // The offscreen limit, the 4000 interval, the 4.0 scroll duration factor and
                // stopping on touch are set again on every bind before the new adapter is
                // attached.
                viewPager?.setOffscreenPageLimit(10)
                viewPager?.setInterval(4000)
                viewPager?.setScrollDurationFactor(4.0)
                viewPager?.setStopScrollWhenTouch(true)
                val bannerAdapter = BannerPagerAdapter(this.mContext,bannerList)

                viewPager?.adapter = bannerAdapter

                // Dots, the page listener and auto-scroll are used only with more than one banner;
                // a single banner hides the dot row.
                if(bannerSize>1){
                    bannerCursor.visibility = View.VISIBLE

                    viewPager?.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        // Rebuilds the whole dot row on each selection, then logs a banner_exp
                        // event for the banner now shown.
                        override fun onPageSelected(position: Int) {
                            bannerCursor.removeAllViews()
                            for(i in 0 until bannerSize){
                                val inflate: View
                                // The folded position picks the highlighted dot; with 3 banners
                                // and position 7, dot 1 uses banner_cursor_zero and the rest use
                                // banner_cursor_normal.
                                if (i == (position % bannerSize)) {
                                    inflate = LayoutInflater.from(context).inflate(R.layout.banner_cursor_zero, bannerCursor, false)

                                } else {
                                    inflate = LayoutInflater.from(context).inflate(R.layout.banner_cursor_normal, bannerCursor, false)
                                }
                                bannerCursor.addView(inflate)
                            }

                            val bannerData = bannerAdapter.banners[position%bannerAdapter.banners.size]

                            val json = JSONObject()
                            try {
                                json.put("route", bannerData.route)
                                json.put("position",(position % bannerSize))
                                StatUtil.onEvent(53301001,json)
                                DataStatUtil.onDataFinderBannerEvent("banner_exp","group",bannerData.id,bannerData.route)
                            } catch (e: JSONException) {
                                LogUtil.e(e)
                            }
                        }

                    })

                    //小圆点的初始化
                    bannerCursor.removeAllViews()
                    // Initial dots match page 0, which is selected before any listener callback
                    // fires.
                    for(i in 0 until bannerSize){
                        val inflate: View
                        if (i == (0 % bannerSize)) {
                            inflate = LayoutInflater.from(context).inflate(R.layout.banner_cursor_zero, bannerCursor, false)
                        } else {
                            inflate = LayoutInflater.from(context).inflate(R.layout.banner_cursor_normal, bannerCursor, false)
                        }
                        bannerCursor.addView(inflate)
                    }

                    //开始自动轮播
                    autoScrolling = true
                    // autoScrolling is set here, and setViewPagerScrollStatus can later stop or
                    // restart the scroll.
                    viewPager?.startAutoScroll(4000)
                }else{
                    //禁用小圆点
                    bannerCursor.visibility = View.GONE
                }
                // Logs exposure of the first banner on every successful bind, with one or many
                // banners; position is put as the string "0", while onPageSelected puts an Int.
                val json = JSONObject()
                try {
                    json.put("route", bannerList[0].route)
                    json.put("position", "0")
                    StatUtil.onEvent(53301001,json)
                    DataStatUtil.onDataFinderBannerEvent("banner_exp","group",bannerList[0].id,bannerList[0].route)
                } catch (e: JSONException) {
                    LogUtil.e(e)
                }
                return true
            }
        }
        return false
    }

    /**
     * The horizontal layout manager is replaced on every call, even when the strip ends up hidden.
     */
    fun bindIcons(bean: FindIconBean?) {
        iconRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if(bean==null)iconRecycler?.visibility = View.GONE else{
            val iconList = bean.getIconList()
            if(iconList==null||iconList.size==0){
                iconRecycler?.visibility = View.GONE
            }else{
                iconRecycler?.visibility = View.VISIBLE
                iconRecycler?.adapter = FindPageIconAdapter(mContext,iconList)

            }
        }
    }


    /**
     * Shows only the first topic in the list; returns false whenever the topic section ends up
     * hidden.
     */
    fun bindTopic(v: FindTopicBeanV3?): Boolean {
        val topicHeaderLayout = findViewById<RelativeLayout>(R.id.hot_topic_rl)
        if (v == null) {
            topicHeaderLayout.visibility = View.GONE
            return false
        }else{
            val topicList = v.getTopicList()
            if(topicList==null||topicList.size==0){
                topicHeaderLayout.visibility = View.GONE
                return false
            }else{
                // This event is sent as soon as the list is non-empty, even if the first topic's
                // contents are empty and the section is hidden again below.
                StatUtil.onEvent(53301012)
                topicHeaderLayout.visibility = View.VISIBLE
                val tvMore = findViewById<TextView>(R.id.topic_more_tv)
                tvMore.setOnClickListener {
                    UnifyJumpHandler.INS.jump(this.mContext,v.route,false)
                    StatUtil.onEvent(53301014)
                }
                val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                topicRecycler?.layoutManager = manager
                // The first topic's contents decide whether the name row and strip appear, and the
                // adapter is built from that topic alone.
                val contents = topicList[0].contents

                val flFeedHeaderTopicName  = findViewById<RelativeLayout>(R.id.topic_name_rl)
                if(contents.isNotEmpty()){

                    topicRecycler?.visibility = View.VISIBLE
                    flFeedHeaderTopicName.visibility = View.VISIBLE

                    val tvName = findViewById<TextView>(R.id.topic_name_tv)
                    val tvNum = findViewById<TextView>(R.id.topic_num_tv)
                    tvName.text = topicList[0].topicSummary.name

                    tvName.setOnClickListener{
                        val map = HashMap<String,String>()
                        map["topicId"] = topicList[0].topicSummary.id
                        UnifyJumpHandler.INS.jump(this.mContext,topicList[0].topicSummary.route,false)
                        StatUtil.onEvent(53301015,map)

                    }

                    tvNum.text = mContext.getString(R.string.toref_participant_count_s,
                            CountFormatter.format(Integer.valueOf(topicList[0].topicSummary.participant_count)))

                    val topicAdapter = FindPageTopicAdapter(mContext, topicList[0])

                    topicRecycler?.adapter = topicAdapter
                    // The scroll listener from an earlier bind is removed before the new one is
                    // added, so only one listener stays on the RecyclerView.
                    topicScrollListener?.let { topicRecycler?.removeOnScrollListener(it) }
                    val scrollListener = topicAdapter.TopicRecyclerViewScrollListener(manager)
                    topicScrollListener = scrollListener
                    topicRecycler?.addOnScrollListener(scrollListener)

                }else{
                    flFeedHeaderTopicName.visibility = View.GONE
                    topicRecycler?.visibility = View.GONE
                }
                // If the strip was hidden because contents were empty, the whole topic header is
                // hidden too, so no header shows without items.
                return if(topicRecycler?.visibility==View.GONE){
                    topicHeaderLayout.visibility = View.GONE
                    false
                }else{
                    true
                }
            }
        }
    }

    /**
     * Needs exactly two activities for the two fixed logo slots; any other count hides the box. A
     * null bean also hides it and falls through to return false.
     */
    fun bindActivity(bean: FindWonderfulActivityBean?):Boolean {
        val rlActivityHeaderBox = findViewById<LinearLayout>(R.id.ll_activity_box)
        if(bean==null)
            rlActivityHeaderBox.visibility = View.GONE
        else{
            val activityList = bean.wonderfulActivityDataList
            if(activityList==null||activityList.size!=2){
                rlActivityHeaderBox.visibility = View.GONE
                return false
            }else{
                rlActivityHeaderBox.visibility = View.VISIBLE
                val activity1Logo = findViewById<RoundRectImageView>(R.id.rriv_activity_logo1)
                val activity2Logo = findViewById<RoundRectImageView>(R.id.rriv_activity_logo2)

                ImageLoader.loadImageSimple(context,activityList[0].logo_url,activity1Logo)
                ImageLoader.loadImageSimple(context,activityList[1].logo_url,activity2Logo)

                // Height follows a 332:95 ratio of the screen width minus 43 dp; for example, a
                // 1080 px screen at density 3 gives (1080 - 129) * 95 / 332 = 272 px with integer
                // division.
                activity1Logo.layoutParams.height = (AppUtil.getScreenWidth(context)-AppUtil.dp2px(43f)) * 95 / 332
                activity2Logo.layoutParams.height = (AppUtil.getScreenWidth(context)-AppUtil.dp2px(43f)) * 95 / 332

                activity1Logo.setOnClickListener { UnifyJumpHandler.INS.jump(context,activityList[0].route,false) }
                activity2Logo.setOnClickListener { UnifyJumpHandler.INS.jump(context,activityList[1].route,false) }

                return true
            }
        }
        return false
    }

    /**
     * Fills up to three fixed slots from groupList; items beyond the third are not shown, and
     * unused slots are hidden.
     */
    fun bindMyGroup(v: FindGroupBeanV3?):Boolean {
        val myGroupLayout = findViewById<LinearLayout>(R.id.ll_my_group)
        if(v==null)
            myGroupLayout.visibility = View.GONE
        else{
            val groupList = v.groupList
            if(groupList==null||groupList.size==0){
                myGroupLayout.visibility = View.GONE
                return false
            }else{

                myGroupLayout.visibility = View.VISIBLE

                myGroupMoreView?.setOnClickListener {
                    UnifyJumpHandler.INS.jump(this.mContext,v.route,false)
                }

                val myGroupItem1 = findViewById<GroupItemView>(R.id.giv_my_group)
                val myGroupItem2 = findViewById<GroupItemView>(R.id.giv_my_group1)
                val myGroupItem3 = findViewById<GroupItemView>(R.id.giv_my_group2)

                val tvMyGroupNum = findViewById<TextView>(R.id.tv_my_group)

                // The title is the my_group string, a space, then user_joined_count.
                tvMyGroupNum.text = MyApplication.getAppContext().getString(R.string.my_group)+" ${v.user_joined_count}"

                // The first slot is filled without a size check because the empty case has already
                // returned.
                myGroupItem1.setGroupData(groupList[0])

                if(groupList.size>1){
                    myGroupItem2.visibility = View.VISIBLE
                    myGroupItem2.setGroupData(groupList[1])
                }else{
                    myGroupItem2.visibility = View.GONE
                }

                if(groupList.size>2){
                    myGroupItem3.visibility = View.VISIBLE
                    myGroupItem3.setGroupData(groupList[2])
                }else{
                    myGroupItem3.visibility = View.GONE
                }

                return true
            }
        }
        return false
    }

    /**
     * Same slot rule as bindMyGroup, but without a count title; the "more" click opens the hot
     * group route.
     */
    fun bindHotGroup(v: FindGroupBeanV3?):Boolean {
        val hotGroupLayout = findViewById<LinearLayout>(R.id.ll_hot_group)
        if(v==null)
            hotGroupLayout.visibility = View.GONE
        else{
            val groupList = v.groupList
            if(groupList==null||groupList.size==0){
                hotGroupLayout.visibility = View.GONE
                return false
            }else{

                hotGroupMoreView?.setOnClickListener {
                    UnifyJumpHandler.INS.jump(this.mContext,v.route,false)
                }

                hotGroupLayout.visibility = View.VISIBLE
                val hotGroupItem1 = findViewById<GroupItemView>(R.id.giv_hot_group)
                val hotGroupItem2 = findViewById<GroupItemView>(R.id.giv_hot_group1)
                val hotGroupItem3 = findViewById<GroupItemView>(R.id.giv_hot_group2)

                hotGroupItem1.setGroupData(groupList[0])

                if(groupList.size>1){
                    hotGroupItem2.visibility = View.VISIBLE
                    hotGroupItem2.setGroupData(groupList[1])
                }else{
                    hotGroupItem2.visibility = View.GONE
                }

                if(groupList.size>2){
                    hotGroupItem3.visibility = View.VISIBLE
                    hotGroupItem3.setGroupData(groupList[2])
                }else{
                    hotGroupItem3.visibility = View.GONE
                }

                return true
            }
        }
        return false
    }

    /**
     * Lets the owner pause or resume the banner, for example when the header scrolls out of view;
     * resuming passes 2000 to startAutoScroll, whereas bindBanner passes 4000.
     */
    fun setViewPagerScrollStatus(scroll: Boolean) {
        if (scroll) {
            viewPager?.startAutoScroll(2000)
        } else {
            viewPager?.stopAutoScroll()
        }
    }

}

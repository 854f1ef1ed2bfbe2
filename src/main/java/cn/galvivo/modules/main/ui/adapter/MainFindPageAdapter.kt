/*
 * Binds the sections of one discovery-style page in a single multi-type RecyclerView adapter. Each
 * row's view type picks a layout registered in init and a setup method chosen in convert. Every
 * setup fills the row header (logo, title and usually tips) from the FindPageEntity.Layout item,
 * while the row body comes from the shared Datas object given at construction. Two rows host
 * looping auto-scrolling pagers and four host nested lists with their own click listeners. Only
 * the hot-activity pager is kept in banner, so setBannerScrolling can pause or resume it once that
 * row has been bound with activities.
 */
package cn.galvivo.modules.main.ui.adapter

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.bean.Datas
import cn.galvivo.bean.FindPageEntity
import cn.galvivo.ui.adapter.MainFindAcademyAdapter
import cn.galvivo.ui.adapter.MainFindGroupAdapter
import cn.galvivo.ui.adapter.MainFindNewUserAdapter
import cn.galvivo.ui.adapter.MainFindSameCityAdapter
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.util.LogUtil
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

import org.jetbrains.anko.support.v4.onPageChangeListener

/**
 * The item list is copied with toMutableList, so later changes to the caller's list are not seen
 * here, while info is read again each time a row is bound.
 */
class MainFindPageAdapter(
    data: List<MultiItemEntity>,
    private val info: Datas
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(
    data.toMutableList()) {
  // BRVAH 2's inflater and tag, and its child click registration, on BRVAH 3
  private val mLayoutInflater get() = LayoutInflater.from(context)
  private val TAG = "MainFindPageAdapter"

  /**
   * The adapter position is read when the view is clicked, not when it is bound, so a row that has
   * moved still reports its current position; each rebind replaces the previous listener on that
   * view.
   */
  private fun BaseViewHolder.addOnClickListener(viewId: Int) {
    getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
  }

  /**
   * Assigned only when a hot-activity row is bound with a non-empty activity list; if such a row
   * is bound more than once, the pager bound last is the one held here.
   */
  lateinit var banner: AutoScrollViewPager

  /**
   * Each number must equal the itemType reported by the entries in data, and convert dispatches on
   * the same numbers.
   */
  init {
    // 热门活动
    addItemType(
        1, R.layout.item_main_find_hot_activity)

    // 热门话题
    addItemType(0, R.layout.item_main_find_topic)

    // 创所群组
    addItemType(2, R.layout.item_main_find_group)

    // 学院
    addItemType(
        3, R.layout.item_main_find_academy)

    // 同城热门
    addItemType(4, R.layout.item_main_find_same_city)

    // 更多栏目
    addItemType(5, R.layout.item_main_find_more)
  }

  override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
    // There is no else branch, so a view type outside 0 to 5 is left unbound.
    when (helper.itemViewType) {
      1 -> setupHotActivityItem(helper, item)

      0 -> setupTopicItem(helper, item)

      2 -> setupGroupItem(item, helper)
      3 -> setupAcademyItem(item, helper)

      4 -> setupSameCityItem(item, helper)

      5 -> setupMoreItem(item, helper)
    }
  }

  /**
   * 热门活动
   */
  private fun setupHotActivityItem(
      helper: BaseViewHolder,
      item: MultiItemEntity
  ) {
    // A failed cast throws ClassCastException, so every entry of types 0 to 5 must be a
    // FindPageEntity.Layout.
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)
    val tips = helper.getView<TextView>(R.id.tv_tips)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title
    tips.text = item.tips

    helper.addOnClickListener(R.id.ll_see_all)

    val activityList = info.activityList
    // Returning here leaves banner untouched and keeps the modulo below from dividing by zero.
    if (activityList.isEmpty()) {
      return
    }

    // Starts near the middle of the endless range on a multiple of the list size, so the first
    // page shows item 0 and the user can swipe far either way. With 4 activities, 1073741823 % 4 =
    // 3, so the start is 1073741820, which maps to index 0.
    var currentPageIndex = (Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % activityList.size
    val ll_dots = helper.getView<LinearLayout>(R.id.ll_dots)
    banner = helper.getView<AutoScrollViewPager>(R.id.vp_content)
    banner.offscreenPageLimit = 10
    banner.setInterval(4000)
    banner.setScrollDurationFactor(4.0)
    banner.setStopScrollWhenTouch(true)

    // View holders are reused, so without this clear each rebind would add another listener, and
    // tracking and dot redraws would run more than once per page change.
    banner.clearOnPageChangeListeners()
    banner.adapter = MainFindHotActivityPagerAdapter(activityList)
    banner.currentItem = currentPageIndex
    // The listener is attached only after currentItem is set, so the page shown at bind time is
    // tracked here.
    StatUtil.trackEvent(53009001, mapOf("bannerId" to "${activityList[0].id}"))

    banner.onPageChangeListener {
      onPageSelected {
        currentPageIndex = it
        Log.d("current_position", "$it")

        StatUtil.trackEvent(
            53009001,
            mapOf("bannerId" to "${activityList[it % activityList.size].id}"))

        // All dots are rebuilt on each selection, and only the dot at it % size uses the selected
        // layout.
        ll_dots.removeAllViews()
        for (i in 0..activityList.size - 1) {
          val view = if (i == it % activityList.size) {
            mLayoutInflater.inflate(R.layout.view_four_dots_selected,
                ll_dots, false)
          } else {
            mLayoutInflater.inflate(R.layout.view_four_dots_unselected,
                ll_dots, false)
          }

          ll_dots.addView(view)
        }
      }
    }

    // draw the indicator for the initial page
    ll_dots.removeAllViews()
    for (i in 0..activityList.size - 1) {
      // At this point currentItem equals currentPageIndex, so the dot at index 0 is the one marked
      // selected.
      val view = if (i == banner.currentItem % activityList.size) {
        mLayoutInflater.inflate(R.layout.view_four_dots_selected,
            ll_dots, false)
      } else {
        mLayoutInflater.inflate(R.layout.view_four_dots_unselected,
            ll_dots, false)
      }

      ll_dots.addView(view)
    }

    banner.startAutoScroll(4000)
  }

  /**
   * 热门话题
   */
  private fun setupTopicItem(
      helper: BaseViewHolder,
      item: MultiItemEntity
  ) {
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)
    val tips = helper.getView<TextView>(R.id.tv_tips)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title
    tips.text = item.tips

    helper.addOnClickListener(R.id.ll_see_all)

    val topicList = info.topicList
    if (topicList.isEmpty()) {
      return
    }

    var currentPageIndex = (Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % topicList.size
    // This local shadows the banner field, so setBannerScrolling never pauses or resumes the topic
    // pager.
    val banner = helper.getView<AutoScrollViewPager>(R.id.vp_content)
    banner.offscreenPageLimit = 10
    banner.setInterval(3000)
    banner.setScrollDurationFactor(4.0)
    banner.setStopScrollWhenTouch(true)

    banner.clearOnPageChangeListeners()
    banner.adapter = MainFindTopicPagerAdapter(topicList)
    banner.currentItem = currentPageIndex

    // This listener only records the page index: it draws no dots and tracks nothing.
    banner.onPageChangeListener {
      onPageSelected {
        currentPageIndex = it
      }
    }

    banner.startAutoScroll(4000)
  }

  /**
   * 同城热门
   */
  private fun setupSameCityItem(
      item: MultiItemEntity,
      helper: BaseViewHolder
  ) {
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)
    val tips = helper.getView<TextView>(R.id.tv_tips)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title
    tips.text = item.tips

    helper.addOnClickListener(R.id.ll_see_all)

    val recycleView = helper.getView<RecyclerView>(R.id.rv)
    val context = helper.itemView.context
    recycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    // A new nested adapter is built from a fresh copy of info.userList on every bind, so recycled
    // rows never share list state.
    val sameCityAdapter = MainFindSameCityAdapter(info.userList.toMutableList())
    sameCityAdapter.setOnItemChildClickListener(SameCityItemClickListener(context))

    recycleView.adapter = sameCityAdapter
  }

  /**
   * 创作群组
   */
  private fun setupGroupItem(
      item: MultiItemEntity,
      helper: BaseViewHolder
  ) {
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)
    val tips = helper.getView<TextView>(R.id.tv_tips)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title
    tips.text = item.tips

    helper.addOnClickListener(R.id.ll_see_all)

    val recycleView = helper.getView<RecyclerView>(R.id.rv)
    val context = helper.itemView.context
    recycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    // Same pattern as the same-city row, but the list snaps each fling to the start edge.
    val groupAdapter = MainFindGroupAdapter(info.groupList.toMutableList())

    GravitySnapHelper(Gravity.START).attachToRecyclerView(recycleView)

    groupAdapter.setOnItemChildClickListener(GroupItemClickListener(context))

    recycleView.adapter = groupAdapter
  }

  /**
   * 学院
   */
  private fun setupAcademyItem(
      item: MultiItemEntity,
      helper: BaseViewHolder
  ) {
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)
    val tips = helper.getView<TextView>(R.id.tv_tips)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title
    tips.text = item.tips

    helper.addOnClickListener(R.id.ll_see_all)

    val recycleView = helper.getView<RecyclerView>(R.id.rv)
    val context = helper.itemView.context
    recycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val academyAdapter = MainFindAcademyAdapter(info.collegeList.toMutableList())
    academyAdapter.setOnItemChildClickListener(AcademyItemClickListener(context))

    recycleView.adapter = academyAdapter
  }

  /**
   * 更多内容
   */
  private fun setupMoreItem(
      item: MultiItemEntity,
      helper: BaseViewHolder
  ) {
    // This layout has no tips text and registers no see-all click, unlike the other five rows.
    item as FindPageEntity.Layout
    val logo = helper.getView<ImageView>(R.id.iv_logo)
    val title = helper.getView<TextView>(R.id.tv_title)

    ImageLoader.loadImage(helper.itemView.context, item.logoUrl, logo)
    title.text = item.title

    val recycleView = helper.getView<RecyclerView>(R.id.rv)
    val context = helper.itemView.context
    // Lays out the more-list entries three per row.
    recycleView.layoutManager = GridLayoutManager(context, 3)
    val newUserItemAdapter = MainFindNewUserAdapter(info.moreList.toMutableList())
    newUserItemAdapter.setOnItemChildClickListener(NewUserItemClickListener(context))

    recycleView.adapter = newUserItemAdapter
  }

  fun setBannerScrolling(isScroll: Boolean) {

    // This is a no-op until a hot-activity row has been bound with a non-empty list, so callers
    // may invoke it at any time.
    if (::banner.isInitialized) {
      LogUtil.log(
          TAG,
          "setViewPagerScrollStatus, isScroll = $isScroll, banner = $banner"
      )
      if (isScroll) {
        // Resuming waits 4000 ms before the first scroll, the same delay used when the row is
        // bound.
        banner.startAutoScroll(4000)
      } else {
        banner.stopAutoScroll()
      }
    }
  }
}

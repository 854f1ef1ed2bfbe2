/*
 * Runs the live-room panel of animal activity cards: a ViewPager with one inflated card per list
 * entry plus a dot indicator, and the whole panel can be shown or hidden. initView looks up the
 * container, pager and indicator. onCreateWithBundle creates an AnimalListPresenter with the
 * callback object and pushes the initial list, and updateList forwards later lists to that same
 * presenter. The presenter answers through the callback, which rebuilds every page for each list
 * it delivers and toggles the container. shownLocations is kept across reloads, so each page
 * position sends its exposure stat at most once per instance.
 */
package cn.galvivo.modules.song_room.ui.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean
import cn.galvivo.modules.live_trtc.presenter.AnimalListPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveAnimalCallback
import cn.galvivo.modules.live_trtc.ui.views.NewCircleNavigator
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils

import app.util2.ImageLoader

import app.base.mvp.BaseViewModel

import net.lucode.hackware.magicindicator.MagicIndicator

import helper.ViewPagerHelper

/**
 *
 * 直播间 动物活动
 */
class KTVModelViewAnimalActivities(activity: Activity,
                                   rootView: View?,
                                   roomId: Int,
                                   animalList: List<LiveAnimalListItemBean>?) : BaseViewModel(){
    var activity: Activity
    private var rootView: View? = null
    var roomId: Int = 0
    private var animalList: List<LiveAnimalListItemBean>? = null

    private var animalContainer: View? = null   //  动画layout父容器
    private var viewPager: ViewPager? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var indicator: MagicIndicator? = null
    private var presenter: AnimalListPresenter? = null

    private val TAG = KTVModelViewAnimalActivities::class.java.simpleName

    init{
        this.activity = activity
        this.rootView = rootView
        this.roomId = roomId
        this.animalList = animalList
    }

    /**
     * Keys are page positions; the stored 0 is only a marker. Because it tracks positions rather
     * than activities, a reload that places a different activity at an already reported position
     * sends no new stat for it.
     */
    var shownLocations = HashMap<Int, Int>()
    /**
     * Card views for the current list; replaced on every reload and handed to the pager adapter.
     */
    private var pageViews = ArrayList<View>()

    /**
     * Handed to the presenter; each method checks the views found by initView and does nothing
     * when they are missing.
     */
    private val liveAnimalView: LiveAnimalCallback  = object : LiveAnimalCallback {
        override fun onStateChanged(animalVisibility: Boolean) {
            if (animalContainer != null) {
                animalContainer?.visibility = if (animalVisibility) View.VISIBLE else View.GONE
            }
        }

        // Locks on the callback object, so two list deliveries cannot interleave while pageViews
        // is rebuilt.
        @Synchronized
        override fun onAnimalListLoaded(liveAnimalList: List<LiveAnimalListItemBean>) {
            if (viewPager != null) {
                // The adapter is detached first so the pager lets go of the old cards before the
                // list is cleared.
                viewPager?.adapter = null
                pageViews.clear()
                pageViews = ArrayList<View>()
                for (i in 0 until liveAnimalList.size) {
                    // Inflated with no parent; PageViewAdapter.instantiateItem attaches it when
                    // the page is needed.
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_live_animal_des, null)
                    val icon = view.findViewById<View>(R.id.iv_icon) as ImageView
                    val progressBar = view.findViewById<View>(R.id.ps_love) as ProgressBar
                    val container = view.findViewById<View>(R.id.ps_container)
                    val tvNum = view.findViewById<View>(R.id.tv_num) as TextView
                    val animal = liveAnimalList[i]
                    // With action 1 the card shows a progress bar, using 0 when progress is null;
                    // otherwise it shows a text badge.
                    if (animal.action != null && animal.action == 1) {
                        progressBar.visibility = View.VISIBLE
                        container.visibility = View.GONE
                        progressBar.progress = animal.progress?: 0
                    } else {
                        progressBar.visibility = View.GONE
                        container.visibility = View.VISIBLE
                        tvNum.text = animal.desText
                        // A malformed or null color string makes Color.parseColor throw, and a
                        // non-gradient background makes the cast throw; either is logged and the
                        // card keeps whatever styling was applied before the failure.
                        try {
                            tvNum.setTextColor(Color.parseColor(animal.desTextColor))
                            val background = container.background
                            (background as GradientDrawable).setColor(Color.parseColor(animal.desTextBgColor))
                        } catch (e: Exception) {
                            LogUtil.e(e)
                        }
                    }

                    if (animal.icon_url != null) {
                        ImageLoader.loadImageDefault(activity, animal.icon_url, R.drawable.live_default_image, icon)
                    }
                    // A non-empty h5_url opens the half-screen page; otherwise a non-null h5_route
                    // goes through UnifyJumpHandler; with neither, the tap does nothing.
                    view.setOnClickListener {
                        if (ValidationUtils.isStringNotEmpty(animal.h5_url)) {
                            // 打开半透窗口H5页面
                            HalfH5Activity.showActivity(activity, animal.h5_url, false, true, false)
                        } else {
                            if (animal.h5_route != null) {
                                UnifyJumpHandler.INS.jump(activity, animal.h5_route, false)
                            }
                        }
                    }

                    pageViews?.add(view)
                }

                val pagerAdapter = PageViewAdapter(pageViews)
                viewPager?.adapter = (pagerAdapter)
                // Each reload replaces the previous page-change listener, so only one stays attached.
                val listener = object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    // Sends the exposure stat only the first time a position is selected; a null
                    // act_id is sent as the text "null".
                    override fun onPageSelected(position: Int) {
                        if (shownLocations.containsKey(position)) {
                            return
                        }
                        val hashMap = HashMap<String, String>()
                        hashMap.put("activity", (liveAnimalList.get(position)?.act_id).toString())
                        hashMap.put("location", position.toString())
                        hashMap.put("roomId", roomId.toString())
                        StatUtil.onEvent(53812009, hashMap)
                        shownLocations.put(position, 0)
                    }
                }
                // Removing the old listener first keeps its stale liveAnimalList from sending
                // stats after the reload.
                pageChangeListener?.let { viewPager?.removeOnPageChangeListener(it) }
                pageChangeListener = listener
                viewPager?.addOnPageChangeListener(listener)
                viewPager?.setCurrentItem(0)
                // Page 0 is visible as soon as the pager is reloaded, without any swipe, so its
                // exposure is reported here, and the shared map stops the listener from reporting
                // it again.
                if (!liveAnimalList.isEmpty() && !shownLocations.containsKey(0)) {
                    val hashMap = HashMap<String, String>()
                    hashMap.put("activity", (liveAnimalList.get(0)?.act_id).toString())
                    hashMap.put("location", "0")
                    hashMap.put("roomId", roomId.toString())
                    StatUtil.onEvent(53812009, hashMap)
                    shownLocations.put(0, 0)
                }
                // Dots are shown only for more than one page; a new navigator with the current
                // count is rebound on every reload.
                if (indicator != null) {
                    if (pageViews.size > 1) {
                        indicator?.visibility = View.VISIBLE
                    } else {
                        indicator?.visibility = View.GONE
                    }
                    val navigator = NewCircleNavigator(activity)
                    navigator.setCircleCount(pageViews.size)
                    navigator.setNormalColor(Color.parseColor("#66ffffff"))
                    navigator.setCircleColor(Color.parseColor("#ffff6f69"))
                    navigator.setRadius(activity, 4)
                    indicator?.setNavigator(navigator)
                    ViewPagerHelper.bind(indicator, viewPager)
                }

            }
        }
    }

    override fun initView() {
        LogUtil.log(TAG, "initView")
        animalContainer = rootView?.findViewById(R.id.animal_container)
        viewPager = rootView?.findViewById(R.id.view_pager) as ViewPager?
        indicator = rootView?.findViewById(R.id.indicator) as MagicIndicator?
    }


    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(TAG, "onCreate")
        // The presenter gets the callback and the initial list, then is asked to update with that
        // same list.
        presenter = AnimalListPresenter(activity, liveAnimalView, animalList)
        presenter?.updateAnimalList(animalList)
    }

    /**
     * Clearing the reference makes later updateList calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(TAG, "onDestroy")
        if (presenter != null) {
            presenter?.release()
        }
        presenter = null
    }

    /**
     * Does nothing before onCreateWithBundle or after onDestroy, since presenter is null then.
     */
    fun updateList(list: List<LiveAnimalListItemBean>?) {
        presenter?.updateAnimalList(list)
    }


    /**
     * Serves the prebuilt card views: instantiateItem attaches the view for a position,
     * destroyItem detaches it, and isViewFromObject matches by identity.
     */
    class PageViewAdapter(private val vpAnimalViews: List<View>) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return vpAnimalViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // An out-of-range position gets a plain object that is never added to the container,
            // so it matches no view.
            if (position < 0 || position >= vpAnimalViews.size) {
                return Any()
            }

            val view = vpAnimalViews[position]
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

}

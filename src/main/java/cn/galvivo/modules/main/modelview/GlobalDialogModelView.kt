/*
 * Decides whether to open RecommendUserActivity as a popup over the page the user is viewing in
 * MainActivity. A recommendation bean is stored through updateRecommendBean. showRecommendDialog
 * then works on an io thread: it finds the visible inner fragment, reads the place names from the
 * bean's first item, maps each name to a fragment class and checks for a match. Back on the main
 * thread, a match starts the activity with the bean and the matched place, then clears the bean so
 * it is shown once. The same check runs again from the activity callback, which is registered in
 * onCreateWithBundle and removed in onDestroy.
 */
package cn.galvivo.modules.main.modelview

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.base.mvp.BaseViewModel

import cn.galvivo.consts.Settings
import cn.galvivo.ui.activity.MainActivity
import cn.galvivo.modules.main.ui.fragment.BottomLiveFragment
import cn.galvivo.modules.main.ui.fragment.Create2Fragment
import cn.galvivo.modules.main.ui.fragment.GroupFragmentV3
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment
import cn.galvivo.modules.main.ui.fragment.LiveHallFragment
import cn.galvivo.modules.main.ui.fragment.MainHot3Fragment
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment
import cn.galvivo.modules.main.ui.fragment.DoubleRowFlowFragment
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment
import cn.galvivo.ui.activity.RecommendUserActivity
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.AppContextProvider

import json.JsonUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONObject

/**
 *  描述：全局弹窗model view
 */
class GlobalDialogModelView(var activity: Activity?) : BaseViewModel() {
    val tag = GlobalDialogModelView::class.java.simpleName
    /**
     * Whenever AppContextProvider reports an event for a live MainActivity, the pending bean is
     * checked again. A bean that did not match the earlier page can therefore still show once the
     * user reaches a listed page.
     */
    private val lifecycleCallback: AppContextProvider.ActivityCallback = object : AppContextProvider.ActivityCallback() {
        override fun onActivityEvent(activity: Activity) {
            super.onActivityEvent(activity)
            if (isActivityDestroyed(activity)) {
                return
            }

            if (activity is MainActivity) {
                showRecommendDialog(activity)
            }
        }
    }
    /**
     * Pending recommendation; while it is null, dataList is null and the check yields false, so no
     * popup opens.
     */
    private var recommendBean: RecommendUserActivity.RecommendBean? = null
    /**
     * Written inside map on the io thread and read in onNext on the main thread.
     */
    private var place:String?=null
    private fun showRecommendDialog(mainActivity: MainActivity) {
        // The emitted 0 is ignored; the chain only moves the lookup onto the io thread and brings
        // the Boolean result back to the main thread.
        Observable.just(0)
                .map {
                    var fragment: Fragment? = null
                    try {
                        // Only the NewHomeFragment and BottomLiveFragment containers are looked
                        // into, and their inner current or top fragment is used. Any other top
                        // fragment leaves fragment null, which makes the check false.
                        val mainTopFragment = mainActivity.topFragment
                        val mainTopFragmentClass: Class<out Fragment?>? = mainTopFragment?.javaClass
                        if (mainTopFragmentClass === NewHomeFragment::class.java) {
                            fragment = (mainTopFragment as NewHomeFragment).getCurrentFragment()
                        } else if (mainTopFragmentClass === BottomLiveFragment::class.java) {
                            fragment = (mainTopFragment as BottomLiveFragment).getTopFragment()
                        }
                        LogUtil.log(tag, "showRecommendDialog,mainTopFragment=$mainTopFragment,fragment=$fragment")
                    } catch (e: Exception) {
                        LogUtil.logException(e)
                    }

                    val dataList = recommendBean?.list
                    LogUtil.log(tag, "showRecommendDialog,fragment=$fragment,dataList=$dataList")

                    var isContainPage = false
                    // Only the first list item is consulted. It is serialised to JSON, and its
                    // "place" value is read as text and parsed into a list of strings. A missing
                    // key or bad text throws, is logged, and leaves the result false.
                    if (dataList != null && !dataList.isEmpty()) {
                        val s = JsonUtil.fromObjectToString(dataList[0])
                        try {
                            val jsonObject = JSONObject(s)
                            val placeString = jsonObject.getString("place")
                            val list: List<String>? = JsonUtil.fromStringToList(placeString, String::class.java)
                            val paramList = transformPlaces(list)
                            // Example: place text ["live","create"] becomes (live,
                            // LiveHallFragment) and (create, Create2Fragment). With
                            // LiveHallFragment visible, the result is true and place becomes
                            // "live".
                            isContainPage = isContainPage(paramList, fragment)

                            LogUtil.log(tag, "showRecommendDialog,list=$paramList,isContain=$isContainPage,fragmentClass=${fragment?.javaClass}")

                            place = findPlace(paramList, fragment)
                        } catch (e: Exception) {
                            LogUtil.logException(e)
                        }
                    }
                    isContainPage
                }
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(isCanShowDialog: Boolean) {
                        if (isCanShowDialog) {
                            if (!isActivityDestroyed(activity)) {
                                val intent = Intent(activity, RecommendUserActivity::class.java)
                                intent.putExtra("bean", recommendBean)
                                if (place != null) {
                                    intent.putExtra("place", place)
                                }
                                activity?.startActivity(intent)
                            }
                            // The bean is cleared whenever a match was found, even if the activity
                            // was destroyed and nothing started. When there is no match it stays
                            // pending for the next callback.
                            recommendBean = null
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Returns the name of the first entry whose class is identical to the fragment's class.
     * "follow" and "quan" both map to Quan5Fragment, so whichever comes first in the list wins.
     */
    private fun findPlace(paramList: List<GlobalDialogModelViewParamBean>?, currFragment: Fragment?): String? {
        if (paramList == null || paramList.isEmpty()) {
            return null
        }
        if (currFragment == null) {
            return null
        }
        val fragmentClass = currFragment.javaClass
        for (i in paramList.indices) {
            if (paramList.get(i).fragmentClass === fragmentClass) {
                return paramList.get(i).place
            }
        }
        return null
    }

    /**
     * 把位置名转换成对应页面的Fragment类
     */
    private fun transformPlaces(oriPlaceList: List<String>?): List<GlobalDialogModelViewParamBean> {
        LogUtil.log(tag, "transformPlaces,place=$oriPlaceList")
        val transList = arrayListOf<String>()
        transList.add("discoverNew")

        var paramList = arrayListOf<GlobalDialogModelViewParamBean>()

        // A null or empty input gives an empty list, which isContainPage treats as no match.
        if (oriPlaceList == null || oriPlaceList.size == 0) {
            return paramList
        }

        for (place in oriPlaceList) {
            val bean = GlobalDialogModelViewParamBean()
            bean.place = place
            when (place) {
                "recommendNew" -> if (Settings.getInstance().homePageSetting === 1) {
                    bean.fragmentClass = MainHot4Fragment::class.java
                } else {
                    bean.fragmentClass = MainHot3Fragment::class.java
                }
                "live" -> bean.fragmentClass = LiveHallFragment::class.java
                "follow",
                "quan" -> bean.fragmentClass = Quan5Fragment::class.java
                "schoolHomepage",
                "health" -> bean.fragmentClass = H5CommonFragment::class.java
                "create" -> bean.fragmentClass = Create2Fragment::class.java
                "discoverNew" -> bean.fragmentClass = GroupFragmentV3::class.java
                "old_friend" -> bean.fragmentClass = DoubleRowFlowFragment::class.java
                else -> {
                }
            }
            // Unknown names are still added, with fragmentClass left null. They can never match,
            // because a real fragment's class is never null.
            paramList.add(bean)
        }

        return paramList
    }

    /**
     * The comparison is by class identity, so a subclass of a listed fragment does not count as a
     * match.
     */
    private fun isContainPage(paramList: List<GlobalDialogModelViewParamBean>?, currFragment: Fragment?): Boolean {
        LogUtil.log(tag, "isContainPage,list=$paramList,fragmentClass=${currFragment?.javaClass}")

        if (currFragment == null) {
            return false
        }
        if (paramList == null || paramList.isEmpty()) {
            return false
        }
        val fragmentClass: Class<*> = currFragment.javaClass
        for (bean in paramList) {
            if (fragmentClass === bean.fragmentClass) {
                return true
            }
        }
        return false

    }

    override fun initView() {
        LogUtil.log(tag, "initView")
    }

    /**
     * The activity must be a MainActivity here, because the cast is unchecked. If the activity is
     * already destroyed, the bean is still stored and can be shown later from the callback.
     */
    fun updateRecommendBean(recommendBean: RecommendUserActivity.RecommendBean?) {
        LogUtil.log(tag, "updateRecommendBean,recommendBean=$recommendBean")
        this.recommendBean = recommendBean
        if (isActivityDestroyed(activity)) {
            return
        }
        showRecommendDialog(activity as MainActivity)
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(tag, "onCreate")
        // Must run before the callback can fire; it is paired with the removal in onDestroy.
        ActivityUtils.addActivityLifecycleCallbacks(activity, lifecycleCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
        ActivityUtils.removeActivityLifecycleCallbacks(activity)
        // Drops any pending bean so a later callback cannot show it.
        recommendBean = null
    }


}

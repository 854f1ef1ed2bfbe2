/*
 * Builds the home pager's tabs and their fragments. At creation the tab list is read from the
 * homeTabs JSON setting, or built from defaults when that is absent or has no tabs. Before the
 * user has agreed to the policy, a channel containing xiaomi loses its web tabs. getItem picks a
 * fragment by the tab's kind and then by its name. The follow, create, recommend, group,
 * old_friend and hot tabs, and every web tab name, reuse one instance held in a field or map,
 * while the other tabs are created anew.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.bean.HomeTabsInfo
import cn.galvivo.consts.Settings
import cn.galvivo.modules.main.ui.fragment.Create2Fragment
import cn.galvivo.modules.main.ui.fragment.GroupFragmentV3
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment
import cn.galvivo.modules.main.ui.fragment.HomeLiveHotFragment
import cn.galvivo.modules.main.ui.fragment.HomeLiveNewFragment
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment
import cn.galvivo.modules.main.ui.fragment.MainHot2Fragment
import cn.galvivo.modules.main.ui.fragment.DoubleRowFlowFragment
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ValidationUtils
import app.util2.JsonUtils

/**
 * 广场首页 Fragment
 */
class NewHomeFragmentPagerAdapter(fm: FragmentManager,
                                  var context: Context,
                                  private var showMainTabs: Boolean) : FragmentStatePagerAdapter(fm) {
    /**
     * Created lazily by the get methods and kept for the adapter's life, so repeated getItem calls
     * for these tabs return the same fragment.
     */
    private var quan5Fragment: Quan5Fragment? = null
    private var create2Fragment: Create2Fragment? = null
    private var mainHot4Fragment: MainHot4Fragment? = null
    private var groupFragment: GroupFragmentV3? = null
    private var oldFriendFragment: DoubleRowFlowFragment? = null

    /**
     * Only the web kind has its own branch in getItem; native and any other non-empty kind are
     * dispatched by tab name.
     */
    private val kindNative = "native"
    private val kindWeb = "web"
    private val tabFollow = "follow"
    private val tabCreate = "create"
    private val tabRecommend = "recommend"
    private val tabGroup = "group"
    private val tabOldFriend = "old_friend"
    private val tabHealth = "health"
    private val tabSchool = "school"
    private val tabProfit = "profit"
    // The topic page (MainTopicFragmentNew, 话题 in HomeFragmentPagerAdapter)
    private val tabTopic = "topic"
    // The live pages (those of HomeLiveFragmentPagerAdapter)
    private val tabLive = "live"
    private val tabLiveNew = "live_new"
    // The hot page of HomeFragmentPagerAdapter
    private val tabHot = "hot"
    private var mainHot2Fragment: MainHot2Fragment? = null
    // The live digest page (直播 of HomeFragmentPagerAdapter when the live tab mode is not 1)
    private val tabLiveDigest = "live_digest"
    // The live channel page (直播 of HomeFragmentPagerAdapter when the live tab mode is 1)
    private val tabLiveTabs = "live_tabs"

    /**
     * Keyed by tab name, so two web tabs with the same name share the fragment built for whichever
     * one was requested first.
     */
    private var webFragments = HashMap<String, H5CommonFragment>()
    var homeTabsInfo: HomeTabsInfo = HomeTabsInfo()
        private set

    init {
        val strHomeTabs = Settings.getInstance().homeTabs
        if (ValidationUtils.isStringNotEmpty(strHomeTabs)) {
            homeTabsInfo = JsonUtils.fromJsonString(strHomeTabs, HomeTabsInfo::class.java)
        }
        // Falls back when the parsed info is null or its tab list is empty; the defaults replace
        // the whole object.
        if (homeTabsInfo == null || ValidationUtils.isCollectionEmpty(homeTabsInfo.tabs)) {
            initDefaultTabs()
        }
        if (!MyPreference.isAgreePolicy()) {
            val appChannel = AppInfoUtil.getChannel()
            //小米渠道，去除web类型的tab
            if (appChannel.contains("xiaomi")){
                // Runs after the fallback, and the default tabs are all native, so this only trims
                // a tab list read from settings.
                homeTabsInfo?.tabs?.removeAll {it.kind == kindWeb}
            }
        }
    }

    fun indexOfTabName(name: String?): Int {
        // Returns the first index whose name equals the given one, or -1 if none does; a null name
        // matches a tab whose name is null.
        for (i in 0 until count) {
            val tabName = homeTabsInfo?.tabs?.get(i)?.name
            if (tabName == name) return i
        }
        return -1
    }

    fun refreshHotFragment(type: String, tab: String?, hiddenTabs: Boolean) {
        // When the recommend fragment has not been built yet it is created here. Its style then
        // comes from the tab at index 0, not from the recommend tab's own position.
        var hotFrg = mainHot4Fragment
        if (hotFrg == null) {
            hotFrg = getMainHot4Fragment(0)
        }
        hotFrg!!.selectTabAndRefresh(type, tab, hiddenTabs)
    }

    fun getTabName(position:Int):String{
        // Positions past the end give an empty name. A failing lookup, such as a negative
        // position, is logged and also gives an empty name.
        if (position>=count){
            return ""
        }
        var tabName = ""
        try{
            tabName = homeTabsInfo?.tabs?.get(position)?.name ?: ""
        }catch (e:Exception){
            LogUtil.e(e)
            return ""
        }
        return tabName
    }

    override fun getPageTitle(position:Int):CharSequence{
        // Uses the same bounds and failure handling as getTabName, but returns the display title
        // instead of the name.
        if (position>=count){
            return ""
        }
        var tabName = ""
        try{
            tabName = homeTabsInfo?.tabs?.get(position)?.title ?: ""
        }catch (e:Exception){
            LogUtil.e(e)
            return ""
        }
        return tabName
    }

    override fun getCount(): Int {
        return homeTabsInfo?.tabs?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // Out-of-range, missing or kindless tabs each get a fresh, uncached Quan5Fragment rather
        // than an empty page.
        if (position >= count) {
            return Quan5Fragment()
        }
        val tabItem = homeTabsInfo?.tabs?.get(position)
        if (tabItem == null || TextUtils.isEmpty(tabItem.kind)) {
            return Quan5Fragment() // 类型不存在，显示广场，不显示空fragment
        }
        return when (tabItem.kind) {
            kindWeb -> getH5CommonFragment(position)
            else -> {
                // Topic and the four live names build a new fragment on each call, and hot is
                // cached in mainHot2Fragment. Unknown names get a new Quan5Fragment.
                when (tabItem.name) {
                    tabFollow -> getQuan5Fragment(position)
                    tabCreate -> getCreate2Fragment(position)
                    tabRecommend -> getMainHot4Fragment(position)
                    tabGroup -> getGroupFragment(position)
                    tabOldFriend -> getOldFriendFragment(position)
                    tabTopic -> cn.galvivo.modules.main.ui.fragment.MainTopicFragmentNew()
                    tabLive -> HomeLiveHotFragment.newInstance("8890", "直播", true)
                    tabLiveNew -> HomeLiveNewFragment.newInstance("8890", "直播", true)
                    tabHot -> mainHot2Fragment ?: MainHot2Fragment().also { mainHot2Fragment = it }
                    tabLiveDigest -> cn.galvivo.modules.main.ui.fragment.SubLiveDigestFragment.newInstance("8890", "直播", true)
                    tabLiveTabs -> cn.galvivo.modules.main.ui.fragment.NewLiveFragment()
                    else -> {
                        Quan5Fragment()
                    }
                }
            }
        }
    }

    fun getQuan5Fragment(index: Int): Quan5Fragment {
        if (quan5Fragment == null) {
            quan5Fragment = Quan5Fragment()
        }
        // The style is reapplied on every call, so the cached fragment picks up the style of
        // whatever position requests it.
        quan5Fragment!!.setTabStyle(homeTabsInfo.tabs?.get(index)?.style ?: 0)
        return quan5Fragment!!
    }

    fun getCreate2Fragment(index: Int): Create2Fragment {
        if (create2Fragment == null) {
            create2Fragment = Create2Fragment()
            // Unlike the other getters, style and banner auto scroll are set only when the
            // fragment is first built; later calls return it unchanged.
            create2Fragment!!.setTabStyle(homeTabsInfo.tabs?.get(index)?.style ?: 0)
            // showMainTabs is read only here: when it is false, the banner does not auto scroll.
            if (!showMainTabs) {
                create2Fragment!!.setBannerAutoScrollAllowed(false)
            }
        }
        return create2Fragment!!
    }

    fun getMainHot4Fragment(index: Int): MainHot4Fragment {
        if (mainHot4Fragment == null) {
            mainHot4Fragment = MainHot4Fragment()
        }
        mainHot4Fragment!!.setTabStyle(homeTabsInfo.tabs?.get(index)?.style ?: 0)
        return mainHot4Fragment!!
    }

    fun getGroupFragment(index: Int): GroupFragmentV3 {
        if (groupFragment == null) {
            groupFragment = GroupFragmentV3()
        }
        groupFragment!!.setTabStyle(homeTabsInfo.tabs?.get(index)?.style ?: 0)
        return groupFragment!!
    }

    fun getOldFriendFragment(index: Int): DoubleRowFlowFragment {
        if (oldFriendFragment == null) {
            // Arguments are attached once, before the fragment is returned: type old_friend, place
            // home and paddingTop 44.
            val oldFriendBundle = Bundle()
            oldFriendBundle.putString("type", tabOldFriend)
            oldFriendBundle.putString("place", "home")
            oldFriendBundle.putInt("paddingTop", 44)
            oldFriendFragment = DoubleRowFlowFragment()
            oldFriendFragment!!.arguments = oldFriendBundle
        }
        oldFriendFragment!!.setTabStyle(homeTabsInfo.tabs?.get(index)?.style ?: 0)

        return oldFriendFragment!!
    }

    fun getH5CommonFragment(index: Int): H5CommonFragment {
        // A missing name becomes the empty-string key. The cache is checked by name before the URL
        // is read, so a later URL for the same name is ignored.
        val name = homeTabsInfo?.tabs?.get(index)?.name ?: ""
        val fragment = webFragments[name]
        if (fragment != null) {
            return fragment
        }
        val webUrl = homeTabsInfo?.tabs?.get(index)?.web_url ?: ""
        val newFragment = H5CommonFragment.newInstance(webUrl)
        newFragment.setTabStyle(homeTabsInfo?.tabs?.get(index)?.style ?: 0)
        newFragment.setSubTabName(name)
        webFragments[name] = newFragment // put 容器
        return newFragment
    }

    /**
     * Replaces homeTabsInfo with native, style-0 tabs: create, recommend, group and old_friend.
     * These are preceded by follow only when the user is logged in, giving four or five tabs.
     */
    fun initDefaultTabs() {
        val defaultTabs = java.util.ArrayList<HomeTabsInfo.HomeTabsItem>()
        // 关注
        if (ServerHandler.isLoggedIn()) {
            defaultTabs.add(HomeTabsInfo.HomeTabsItem().apply {
                title = "关注"
                name = tabFollow
                kind = kindNative
                style = 0
            })
        }
        // 创作
        defaultTabs.add(HomeTabsInfo.HomeTabsItem().apply {
            title = "创作"
            name = tabCreate
            kind = kindNative
            style = 0
        })
        // 推荐
        defaultTabs.add(HomeTabsInfo.HomeTabsItem().apply {
            title = "推荐"
            name = tabRecommend
            kind = kindNative
            style = 0
        })
        // 群组
        defaultTabs.add(HomeTabsInfo.HomeTabsItem().apply {
            title = "群组"
            name = tabGroup
            kind = kindNative
            style = 0
        })
        // 老友记
        defaultTabs.add(HomeTabsInfo.HomeTabsItem().apply {
            title = "老友记"
            name = tabOldFriend
            kind = kindNative
            style = 0
        })

        homeTabsInfo = HomeTabsInfo().apply {
            tabs = defaultTabs
        }
    }
}

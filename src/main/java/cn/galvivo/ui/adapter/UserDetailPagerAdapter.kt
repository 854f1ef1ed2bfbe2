/*
 * Builds the user detail pager's tabs once, at construction, as three parallel lists: titles,
 * stable keys and fragments. courseMode yields exactly two course tabs. Otherwise an optional
 * honor tab comes first, then profile and feed, then video, live and post, each added only when
 * its count is not 0. getTabIndex turns a key into a position in that order, and the pager
 * callbacks read the lists by position.
 */
package cn.galvivo.ui.adapter

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.modules.main.ui.fragment.NewUserDynamicFragment
import cn.galvivo.modules.main.ui.fragment.NewUserTopicFragment
import cn.galvivo.modules.main.ui.fragment.UserCourseFragment
import cn.galvivo.modules.main.ui.fragment.UserHonorFragment
import cn.galvivo.modules.main.ui.fragment.UserRecommendCourseFragment
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment
import cn.galvivo.ui.fragment.UserDataFragment
import cn.galvivo.ui.fragment.UserPlayBackFragment
import cn.galvivo.util.LogUtil

class UserDetailPagerAdapter(private val fm: FragmentManager,
                             val context: Context,
                             private val userId: Int,
                             // 非0时显示视频tab
                             private val videoCount: Int,
                             // 非0时显示直播tab
                             private val liveCount: Int,
                             // 非0时显示帖子tab
                             private val postCount: Int,
                             // 课程tab开启
                             private val courseMode: Boolean,
                             // 荣誉tab开启
                             private val showHonor : Boolean,
) : FragmentStatePagerAdapter(fm) {

    /**
     * The three lists must keep the same order and length. Index i is one tab's fragment, title
     * and key, and getCount trusts that mTypeArray matches mFragmentList.
     */
    val mFragmentList = ArrayList<Fragment>()
    val mTypeArray = ArrayList<String>()
    val private_tabKey = ArrayList<String>()

    /**
     * The order of the adds is the tab order. For example, without courseMode, with showHonor set
     * and videoCount 3, the tabs are honor, profile, feed, video.
     */
    init {
        if(courseMode){
            mTypeArray.add("教程")
            private_tabKey.add("course")
            mFragmentList.add(UserCourseFragment.newInstance(userId))

            mTypeArray.add("学堂课程")
            private_tabKey.add("rec_course")
            mFragmentList.add(UserRecommendCourseFragment.newInstance(userId))
        }else{
            if(showHonor){
                mTypeArray.add("荣誉")
                private_tabKey.add("honor")
                mFragmentList.add(UserHonorFragment.newInstance(userId))
            }

            // 资料、动态、视频、直播、帖子
            mTypeArray.add("资料")
            private_tabKey.add("profile")

            mTypeArray.add("动态")
            private_tabKey.add("feed")

            // The two fragments are added after both titles, in the same order, so profile and
            // feed stay aligned with their fragments.
            mFragmentList.add(UserDataFragment.create(userId))
            mFragmentList.add(NewUserDynamicFragment.newInstance(userId))

            if(videoCount != 0){  // show video tab
                mTypeArray.add("视频")
                private_tabKey.add("video")
                mFragmentList.add(UserVideoFragment.newInstance(userId))
            }

            if(liveCount != 0){ //  show live tab
                mTypeArray.add("直播")
                private_tabKey.add("live")
                mFragmentList.add(UserPlayBackFragment.newInstance(userId))
            }

            if(postCount != 0){ // show post tab
                mTypeArray.add("帖子")
                private_tabKey.add("post")
                mFragmentList.add(NewUserTopicFragment.newInstance(userId))
            }
        }
    }

    /**
     * For a known key, this returns that key's position among the built tabs. A key that is known
     * but not built returns -1: "video" returns -1 when videoCount was 0. An unknown or empty name
     * gives 0 in courseMode and defaultIndex otherwise.
     */
    fun getTabIndex(tabName : String?, defaultIndex : Int) : Int {
        LogUtil.d("UserDetailPagerAdapter","tabName: $tabName")
        if(!TextUtils.isEmpty(tabName)) {
            val tabKeys = arrayOf("honor", "profile", "feed", "video", "live", "post", "course", "rec_course")
            tabKeys.forEach {
                if(it == tabName){
                    return private_tabKey.indexOf(tabName)
                }
            }
        }
        //为空或未匹配时，课程模式指定第一个tab
        return if(courseMode) 0 else defaultIndex
    }

    /**
     * The fragments are created once in init, and the same instance is returned for its position
     * every time.
     */
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTypeArray[position]
    }

    override fun getCount(): Int {
        return mTypeArray.size
    }

    /**
     * Returning null means the adapter supplies no saved page state for the pager to restore.
     */
    override fun saveState(): Parcelable? {
        return null
    }

}

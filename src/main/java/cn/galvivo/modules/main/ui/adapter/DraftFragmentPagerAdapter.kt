/*
 * Supplies the draft pager's pages: an unpublished tab, a published tab and, when enabled at
 * construction, a local-works tab. Titles are fixed once in init, and their order matches the
 * positions getItem maps. Each page's DraftFragment is created on first access through its getter
 * and cached, so repeated getItem calls and outside callers share one instance per tab.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.modules.main.ui.fragment.DraftFragment

internal class DraftFragmentPagerAdapter(fm: FragmentManager, val context: Context, private var hasLocal: Boolean) : FragmentStatePagerAdapter(fm) {
    /**
     * Read once here. The tab list is built in init from this value, so the page count is fixed
     * for the adapter's lifetime.
     */
    private var showLocal = hasLocal
    /**
     * The index of each title is the pager position that getItem maps to the matching fragment.
     */
    private val mTypeArray = ArrayList<String>()

    private lateinit var mUnPublishFragment: DraftFragment
    private lateinit var mPublishFragment: DraftFragment
    private lateinit var mLocalFragment: DraftFragment

    init {
        mTypeArray.add("未发布")
        mTypeArray.add("已发布")

        if (showLocal) {
            mTypeArray.add("本地作品")
        }
    }

    /**
     * Created with 2 on first read and cached in the lateinit field, so later reads return the
     * same fragment.
     */
    val localFragment: DraftFragment
        get() {
            if (!::mLocalFragment.isInitialized) {
                // LocalSlideOptionPresenter.TYPE_UNPUBLISHED_WORKS
                mLocalFragment = DraftFragment.newInstance(2)
            }
            return mLocalFragment
        }

    val publishFragment: DraftFragment
        get() {
            if (!::mPublishFragment.isInitialized) {
                // LocalSlideOptionPresenter.TYPE_PUBLISHED_WORKS
                mPublishFragment = DraftFragment.newInstance(1)
            }
            return mPublishFragment
        }

    val draftFragment: DraftFragment
        get() {
            if (!::mUnPublishFragment.isInitialized) {
                // LocalSlideOptionPresenter.TYPE_DRAFT
                mUnPublishFragment = DraftFragment.newInstance(0)
            }
            return mUnPublishFragment
        }

    override fun getCount(): Int {
        return mTypeArray.size
    }

    /**
     * Positions beyond the known tabs fall back to the draft fragment instead of failing.
     */
    override fun getItem(position: Int): Fragment {
        return if (showLocal) {
            when (position) {
                0 -> draftFragment
                1 -> publishFragment
                2 -> localFragment
                else -> draftFragment
            }
        } else {
            when (position) {
                0 -> draftFragment
                1 -> publishFragment
                else -> draftFragment
            }
        }
    }

    /**
     * Indexes the title list directly, so a position at or past getCount would throw
     * IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return mTypeArray[position]
    }
}

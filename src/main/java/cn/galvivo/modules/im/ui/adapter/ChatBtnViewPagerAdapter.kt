/*
 * Spreads chat buttons over ViewPager pages, each page being a four-column grid backed by its own
 * ChatBtnAdapter. updatePages stores the page lists and otherInfo, and instantiateItem reads them
 * when it builds a page. getItemPosition is not overridden, so pages that are already built keep
 * their old adapter data and otherInfo after an update.
 */
package cn.galvivo.modules.im.ui.adapter

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.ChatdetailBean.ChatRoomButtonsBean
import cn.galvivo.modules.im.model.bean.ChatdetailBean.OtherInfoBean
import cn.galvivo.utilcode.util.DensityUtils

class ChatBtnViewPagerAdapter(val context: Activity): PagerAdapter() {
    private var pages: List<List<ChatRoomButtonsBean>>? = null
    private var otherInfo: OtherInfoBean? = null
    /**
     * Holds only the adapter of the page built most recently, which, because of offscreen
     * preloading, need not be the visible page.
     */
    private var currentAdapter: ChatBtnAdapter? = null

    fun updatePages(pages: List<List<ChatRoomButtonsBean>>?, otherInfo: OtherInfoBean?) {
        this.pages = pages
        this.otherInfo = otherInfo
        this.notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The page key is the inflated view itself, which matches the identity check in
        // isViewFromObject.
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return pages?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.viewpager_chat_btn, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_btn)
        // There are four buttons per row, and 15dp above and below each cell gives 30dp between
        // rows.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = DensityUtils.dp2px(15f)
                outRect.bottom = DensityUtils.dp2px(15f)
            }
        })
        currentAdapter = ChatBtnAdapter(context, otherInfo)
        recyclerView.adapter = currentAdapter
        // pages!! holds because getCount returns 0 while pages is null.
        currentAdapter?.data = pages!![position]

        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }


}

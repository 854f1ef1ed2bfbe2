/*
 * Shows one page of a gift wall as a 4-column grid. Room id, page position and gift tag come from
 * the arguments. The page asks a GiftWallPresenter for the tag's gift list unless its position is
 * 0 or a response has already arrived. Callers can also push lists in through updateGifts and
 * updateGiftItem. Selection is shared through EventBus: a click posts the page position and item
 * index, every registered page clears its own selection, and only the page with the matching
 * position marks the item. setupAdapter does nothing while giftList is null or empty, so the grid
 * appears only once a list exists.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.galvivo.bean.SendGiftRes
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.event.EventClickGiftItemBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveGiftGridViewAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import app.live.ui.GiftWallPresenter
import app.live.ui.GiftWallView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LiveTrtcGiftWallFragment() : BaseFragment(), GiftWallView {


    private var recyclerView: RecyclerView? = null
    private val logTag = "LiveTrtcGiftWallFragment--"
    private var giftAdapter: LiveGiftGridViewAdapter? = null
    var giftList: List<GiftInfos.GiftItem>? = null
        private set
    private var selectMode: Boolean = false
    private var presenter: GiftWallPresenter? = null
    private var loaded: Boolean = false

    private var roomId = 0
    private var position = 0
    private var giftTag = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(cn.galvivo.R.layout.fragment_live_gift_wall, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)


        // Registers in onViewCreated and unregisters in onDestroy. The isRegistered check stops a
        // recreated view from registering again, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // getInt returns 0 for a missing key, so a page without "position" behaves like page 0.
        roomId = arguments?.getInt("room_id") ?: 0
        position = arguments?.getInt("position") ?: 0
        giftTag = arguments?.getString("gift_tag") ?: ""

        setupAdapter()

        loadGifts();
    }

    fun loadGifts() {
        // Page 0 never fetches its own list and depends on updateGifts or updateGiftItem. loaded
        // becomes true only when a response arrives, so a call made before that creates a new
        // presenter and fetches again.
        if (loaded || position == 0) {
            return
        }
        presenter = GiftWallPresenter(this, roomId)
        presenter?.fetchGiftList(giftTag)

    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(logTag, "onDestroy")
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateGifts(gifts: List<GiftInfos.GiftItem>) {
        // When a list is already shown, only the adapter's data is replaced and fully redrawn.
        // Otherwise the list is stored and the adapter is built from it.
        if (ValidationUtils.isNotEmpty(this.giftList)) {
            giftAdapter?.setList(gifts)
            giftAdapter?.notifyDataSetChanged()
        } else {
            this.giftList = gifts
            setupAdapter()
        }
    }

    fun updateGiftItem(gifts: List<GiftInfos.GiftItem>, position: Int) {
        if (ValidationUtils.isNotEmpty(this.giftList)) {
            giftAdapter?.setList(gifts)
            // Redraws only the row at the given index, which here is a row index and not the page
            // position field.
            giftAdapter?.notifyItemChanged(position)
        } else {
            this.giftList = gifts
            setupAdapter()
        }
    }

    fun refreshAdapter() {
        giftAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe
    fun onEventClickGiftItemBean(event: EventClickGiftItemBean) {
        // Clears isSelect on this page's list before marking anything. For example, an event (2,
        // 5) leaves page 1 with nothing selected, while page 2 marks adapter item 5.
        if (ValidationUtils.isNotEmpty(giftList)) {
            giftList!!.forEachIndexed { index, it ->
                it.isSelect = false
            }
            if (event.fragmentPosition == position) {
                val item = giftAdapter?.data?.get(event.itemPosition)
                item!!.isSelect = true
            }
            giftAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setupAdapter() {
        if (ValidationUtils.isEmpty(giftList)) {
            return
        }

        // Each call builds a new layout manager and a new adapter over giftList, with the click
        // listener attached to that adapter.
        val layoutManager = StaggeredGridLayoutManager(
            4, StaggeredGridLayoutManager.VERTICAL)
        recyclerView?.layoutManager = layoutManager
        giftAdapter = LiveGiftGridViewAdapter(giftList, selectMode)
        recyclerView?.adapter = giftAdapter

        // In this lambda, position is the item index and this.position is the page index. The
        // event carries both.
        giftAdapter?.setOnItemClickListener { adapter, view, position ->
            val giftItem = adapter.data[position] as GiftInfos.GiftItem
            EventBus.getDefault().post(EventClickGiftItemBean(this.position, position, giftItem))
        }

    }

    /**
     * This page does not act on this callback or on the other empty GiftWallView callbacks below.
     */
    override fun onGiftWallConfigLoaded(success: Boolean, result: GiftWallConfig?) {

    }

    override fun onGiftListLoaded(
        success: Boolean,
        bean: GiftWallGiftListBean?,
        giftTag: String
    ) {
        // Sets loaded even when success is false or bean is null, so loadGifts will not fetch
        // again. A null list leaves the grid unbuilt.
        loaded = true
        giftList = bean?.gift_list
        setupAdapter()

    }

    override fun onGiftSent(success: Boolean, res: SendGiftRes?, size: Int) {

    }

    override fun showDialog(dialogBean: LiveDialogBean) {

    }

    override fun onLoginExpired() {

    }

    override fun onLoginRequired() {

    }

    companion object

}

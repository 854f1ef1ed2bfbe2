/*
 * Shows incoming red-packet notices as a rotating ViewFlipper strip inside the live room layout,
 * one page per distinct redpack_id. receiveRedPackageMsg keeps a list of LiveIMRedPackageMsgItem
 * entries: a repeated redpack_id replaces the older entry, and each entry starts its own timer.
 * When an entry times out, its callback removes it and asks for a redraw. Every change goes
 * through scheduleRefresh, which runs refreshUi on the UI thread. refreshUi brings the flipper's
 * children in line with the list, matching views to items through the item stored in each view's
 * tag. initView must run first, because it creates the inflater and finds the flipper.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIMRedPackageMsg
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ThreadUtils2
import app.base.mvp.BaseViewModel
import java.util.concurrent.CopyOnWriteArrayList

class LiveModelViewReceiveRedPackageMsgV610(var activity: Activity?, private var rootView: View?) : BaseViewModel() {
    private val TAG = this.javaClass.simpleName
    private var inflater: LayoutInflater? = null
    private var container: RelativeLayout? = null
    private var flipper: ViewFlipper? = null
    /**
     * Created by the first received message. Entries are added and removed from item time-out
     * callbacks while refreshUi and checkIsExist iterate, which a copy-on-write list allows.
     */
    private var items: CopyOnWriteArrayList<LiveIMRedPackageMsgItem>? = null

    override fun initView() {
        super.initView()
        LogUtil.d(TAG, "initView")
        // If the activity is gone, inflater, container and flipper stay null, so later refreshes
        // do nothing to the screen.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        this.inflater = LayoutInflater.from(this.activity)
        this.container = this.rootView?.findViewById(R.id.live_model_red_package_notice_2)
        // Inflating with no parent gives no layout params, so addView assigns the container's
        // defaults first. Those params are then widened to fill the container.
        val itemView = this.inflater?.inflate(R.layout.live_item_model_red_package_notice_2_container, null)
        container?.addView(itemView)
        val lp = itemView?.layoutParams
        lp?.width = FrameLayout.LayoutParams.MATCH_PARENT
        lp?.height = FrameLayout.LayoutParams.MATCH_PARENT
        itemView?.layoutParams = lp
        this.flipper = itemView?.findViewById(R.id.live_model_red_package_notice_2_flipper)
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        // Every pending item is disposed and the list emptied, but views already in the flipper
        // are left as they are.
        items?.forEach { item -> item.dispose() }
        items?.clear()
    }

    /**
     * 检查是否已经收到过此消息
     */
    fun checkIsExist(msg: LiveIMRedPackageMsg?): Boolean {
        LogUtil.d(TAG, "checkIsExist,msg=$msg")
        if (msg == null) {
            return false
        }
        // A null list means no message has arrived yet.
        val items = this.items ?: return false
        if (items.isEmpty()) {
            return false
        }
        // Duplicates are detected by redpack_id alone. The rest of the message is not compared.
        return items.any { item -> item.msg?.redpack_id == msg.redpack_id }
    }

    /**
     * Returns the first flipper child whose tag is an item with the same redpack_id, or null when
     * there is no match.
     */
    fun findItemView(item: LiveIMRedPackageMsgItem?, flipper: ViewFlipper?): ViewGroup? {
        if (item == null) {
            return null
        }
        if (flipper == null) {
            return null
        }
        val childList = ScreenUtil.getChildViews(flipper)
        if (childList == null || childList.isEmpty()) {
            return null
        }
        for (child in childList) {
            val tag = child?.tag
            if (tag == null || tag !is LiveIMRedPackageMsgItem) {
                continue
            }
            if (item.msg?.redpack_id == tag.msg?.redpack_id) {
                // The cast assumes every tagged child is a ViewGroup.
                return child as ViewGroup
            }
        }
        return null
    }

    /**
     * Synchronized so that concurrent messages cannot both miss the duplicate check and add two
     * entries for one redpack_id.
     */
    @Synchronized
    fun receiveRedPackageMsg(msg: LiveIMRedPackageMsg?) {
        LogUtil.d(TAG, "receiveRedPackageMsg,msg=$msg")
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        if (msg == null) {
            return
        }
        if (this.items == null) {
            this.items = CopyOnWriteArrayList()
        }
        // Example: the list is [A(id 1), B(id 2)] and id 1 arrives again. A is disposed and
        // removed, and the new entry is appended, giving [B, A']. Both branches end by adding a
        // fresh item with its own timer.
        if (this.checkIsExist(msg)) {
            val foundList = this.items?.filter { item -> item.msg?.redpack_id == msg.redpack_id }

            if (!foundList.isNullOrEmpty()) {
                val found = foundList[0]
                found.dispose()
                this.items?.remove(found)
            }

            // On time-out the item removes itself and triggers a redraw, which removes its page
            // from the flipper.
            val newItem = LiveIMRedPackageMsgItem(msg, funOnOverTime = { item ->
                item.dispose()
                this.items?.remove(item)
                this.scheduleRefresh()
            })
            this.items?.add(newItem)
            newItem.dispose()
            newItem.startTimer()
        } else {
            val newItem = LiveIMRedPackageMsgItem(msg, funOnOverTime = { item ->
                item.dispose()
                this.items?.remove(item)
                this.scheduleRefresh()
            })
            this.items?.add(newItem)
            newItem.dispose()
            newItem.startTimer()
        }
        // The UI is rebuilt through ThreadUtils2.runOnUiThread rather than directly, including from item callbacks.
        this.scheduleRefresh()
    }

    fun scheduleRefresh () {
        ThreadUtils2.runOnUiThread {
            this.refreshUi()
        }
    }

    /**
     * Must run on the UI thread. It removes stale pages, adds missing ones, rewrites the text of
     * existing ones, and keeps the flipper running.
     */
    fun refreshUi() {
        LogUtil.d(TAG, "refreshUi")
        if (isActivityDestroyed(activity)) {
            return
        }
        // With no entries the strip is stopped, emptied and hidden.
        if (this.items == null || this.items!!.isEmpty()) {
            this.flipper?.stopFlipping()
            this.flipper?.removeAllViews()
            this.container?.visibility = View.GONE
            return
        }
        this.container?.visibility = View.VISIBLE
        // Children whose item is no longer in the list are removed from the flipper.
        val liveItems = this.items!!
        // Stale pages are removed before the loop, so findItemView only ever matches pages of live
        // items.
        this.flipper?.let { ScreenUtil.getChildViews(it) }
                ?.filter { child -> val tag = child?.tag; tag is LiveIMRedPackageMsgItem && liveItems.none { it.msg?.redpack_id == tag.msg?.redpack_id } }
                ?.forEach { child -> this.flipper?.removeView(child) }
        for (item in this.items!!) {
            val itemView = this.findItemView(item, this.flipper)
            if (itemView == null) {
                // A new page is built from the item's coloured text segments and tagged with the
                // item, so findItemView can find it later.
                val newView = this.inflater?.inflate(R.layout.live_item_model_red_package_notice_2_item_v610, null)
                val span = SpanUtils.with(newView?.findViewById<TextView>(R.id.live_model_red_package_notice_2_item_text))
                val list = item.msg?.list
                if (list != null && list.isNotEmpty()) {
                    for (color in list) {
                        // A segment whose colour cannot be parsed is logged, and the loop goes on
                        // to the next segment.
                        try {
                            span.append(if (color.content != null) color.content!! else "")
                                    .setForegroundColor(Color.parseColor(if (color.color != null) color.color!! else ""))
                        } catch (e: Exception) {
                            LogUtil.e(e)
                        }

                    }
                }
                span.create()
                newView?.tag = item
                this.flipper?.addView(newView)
            } else {
                val span = SpanUtils.with(itemView.findViewById<TextView>(R.id.live_model_red_package_notice_2_item_text))
                val list = item.msg?.list
                if (list != null && list.isNotEmpty()) {
                    for (color in list) {
                        try {
                            span.append(if (color.content != null) color.content!! else "")
                                    .setForegroundColor(Color.parseColor(if (color.color != null) color.color!! else ""))
                        } catch (e: Exception) {
                            LogUtil.e(e)
                        }

                    }
                }
                // The existing page gets its text rebuilt from the current message's segments.
                span.create()
            }
        }
        // Flipping restarts only when stopped, so a redraw does not reset the rotation timer.
        if (this.flipper?.isFlipping != true) {
            this.flipper?.startFlipping()
        }
    }
}

/*
 * Shows chat-room shortcut buttons in a grid, binding each ChatRoomButtonsBean's title, logo and
 * red-dot badge into a ContentHolder. Replacing data rebinds everything, and each bind reports an
 * exposure event through StatUtil. A tap clears the badge and posts RedpointEvent. It then jumps
 * straight to the item's route when check_shutup is false. Otherwise it either jumps to
 * otherInfo's shutup_alert_route or posts a ShowSilenceEvent whose callback jumps only if the user
 * is not silenced. Every tap path ends with SensorsDataAutoTrackHelper.trackViewOnClick.
 */
package cn.galvivo.modules.im.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.im.chat.ToggleState
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.bean.eventbus.RedpointEvent
import cn.galvivo.modules.im.model.bean.ChatdetailBean
import cn.galvivo.modules.im.model.bean.ChatdetailBean.ChatRoomButtonsBean
import cn.galvivo.modules.im.model.bean.ShowSilenceEvent
import cn.galvivo.modules.im.model.bean.ShowSilenceListener
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.getContext
import cn.galvivo.util.inflater
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus

class ChatBtnAdapter (
        val context: Activity, val otherInfo: ChatdetailBean.OtherInfoBean?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null entries stay in the list and render with an empty title, an empty logo URL and a hidden
     * badge.
     */
    var data: List<ChatRoomButtonsBean?>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ContentHolder

        // The data!! calls rely on getItemCount returning 0 while data is null, so binding only
        // happens once a list is set.
        viewHolder.titleView.text = data!![position]?.btn_text ?: ""

        ImageLoader.loadImageWithDefaults(context, data!![position]?.logo_url ?: "", 0, viewHolder.logoView)

        if (data!![position]?.is_notify ?: false) {
            viewHolder.redPoint.visibility = View.VISIBLE
        } else {
            viewHolder.redPoint.visibility = View.GONE
        }
        // Exposure is reported on every bind, so an item that is rebound or scrolled back into
        // view is counted again.
        trackExpose(position)
    }
    fun trackExpose(position: Int) {
        // Skips null items and items whose expose_id is 0. extra is sent as its toString() text
        // only when it is non-null.
        if(data!![position] != null && data!![position]?.expose_id != 0 ) {
            val event = mutableMapOf<String, String>()
            if (data!![position]?.extra != null) {
                event["extra"] = data!![position]?.extra.toString()
            }
            StatUtil.onEvent(data!![position]!!.expose_id, event)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(R.layout.item_chat_btn, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: ImageView = itemView.findViewById(R.id.im_btn_logo)
        val titleView: TextView = itemView.findViewById(R.id.im_btn_title)
        val clickLayout: ConstraintLayout = itemView.findViewById(R.id.im_chat_btn_item_layout)
        val redPoint: ImageView = itemView.findViewById(R.id.red_point)

        init {
            clickLayout.setOnClickListener {
                    onItemClick(it)
            }
        }

        private fun onItemClick(view: View){
            if (ClickUtil.isFastClick()) {  //频繁点击过滤
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // The position is negative when the holder is no longer bound to a live item, for
            // example during a removal, so the tap is dropped after analytics.
            if (adapterPosition < 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            if (data!![adapterPosition] == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // The badge is cleared before any routing decision, so this happens even when the
            // silence check later withholds the jump.
            if (data!![adapterPosition]?.is_notify ?: false) {
                EventBus.getDefault().post(RedpointEvent(data!![adapterPosition]!!.id ?: ""))
                // Only the view changes and is_notify stays set on the bean, so a later bind of
                // this item shows the badge again.
                redPoint.visibility = View.GONE
            }

            // Only an explicit false takes the direct path. A check_shutup of true or null goes
            // through the silence branch.
            if (data!![adapterPosition]?.check_shutup == false) {
                if (data!![adapterPosition]?.route != null) {
                    UnifyJumpHandler.INS.jump(getContext(), data!![adapterPosition]!!.route, false)
                    trackClick(adapterPosition)
                }
            } else {
                // This path ignores the item's own route and tracks no click event.
                if (ToggleState.enabled && otherInfo != null) {
                    UnifyJumpHandler.INS.jump(getContext(), otherInfo.shutup_alert_route, false)
                } else {
                    // The listener acts on the item captured when the tap happened, so a rebind
                    // before the callback does not redirect it to a different item.
                    val clickedItem = data!![adapterPosition]
                    EventBus.getDefault().post(ShowSilenceEvent(object : ShowSilenceListener {
                        override fun showSilence(isSilense: Boolean) {
                            if (!isSilense) {
                                if (clickedItem?.route != null) {
                                    UnifyJumpHandler.INS.jump(this@ContentHolder.getContext(), clickedItem.route, false)
                                    // The index is looked up again because the list may have
                                    // changed before the callback ran. indexOf matches by equals,
                                    // and -1 skips tracking.
                                    val clickedIndex = data?.indexOf(clickedItem) ?: -1
                                    if (clickedIndex >= 0) {
                                        trackClick(clickedIndex)
                                    }

                                    if (clickedItem.is_notify ?: false) {
                                        EventBus.getDefault().post(RedpointEvent(clickedItem.id
                                                ?: ""))
                                        // The badge is hidden only if this holder still sits at
                                        // the clicked item's index, so a recycled holder showing
                                        // another item keeps its badge.
                                        if (clickedIndex >= 0 && clickedIndex == adapterPosition) {
                                            redPoint.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                    }))
                }
            }
            // Runs on every path that did not return early, including when the silence callback is
            // still pending.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Uses the same rules as trackExpose but sends click_id. i must be a valid index into
         * data.
         */
        private fun trackClick(i: Int){
            if (data!![i] != null && data!![i]?.click_id != 0) {
                val event = mutableMapOf<String, String>()
                if (data!![i]?.extra != null) {
                    event["extra"] = data!![i]?.extra.toString()
                }
                StatUtil.onEvent(data!![i]!!.click_id, event)
            }
        }
    }
}

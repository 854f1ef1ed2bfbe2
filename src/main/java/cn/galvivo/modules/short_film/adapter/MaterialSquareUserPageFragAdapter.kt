/*
 * Binds material items into two-column cards showing a cover sized to its aspect ratio, name,
 * duration, author, favorite count and hot badge. Tapping the favorite icon sends signed-out users
 * to login; otherwise addFavorite or cancelFavorite starts a thread that sends the request
 * synchronously through ApiClient. On HTTP 200 the result is posted to the UI handler, which shows
 * a toast, broadcasts a MaterialfaveStateChangedEvent on EventBus, flips the item's faved flag and
 * redraws the list. Tapping the avatar or user name jumps to the author's route.
 */
package cn.galvivo.modules.short_film.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import api.ApiClient

import app.util2.ImageLoader

import org.greenrobot.eventbus.EventBus

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

import java.io.IOException
import java.util.Locale

class MaterialSquareUserPageFragAdapter(themes: MutableList<MaterialSquareInfo.MaterialItem>) :
        BaseQuickAdapter<MaterialSquareInfo.MaterialItem, BaseViewHolder>(
                R.layout.item_material_square_user_fragment, themes
        ), LoadMoreModule {

    /**
     * Card width in pixels, recalculated on every bind from the screen width; it stays zero until
     * the first item is bound.
     */
    var itemWidth = 0

    /**
     * Delegates straight to the LoadMoreModule default.
     */
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    override fun convert(holder: BaseViewHolder, item: MaterialSquareInfo.MaterialItem) {
        // Screen width minus 44dp, halved for two columns. For example, 1080px minus 132px (44dp
        // at density 3) gives 948, so each card is 474px wide.
        itemWidth = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(44f)) / 2
        val rrivVideoCover = holder.getView<RoundRectImageView>(R.id.rriv_video_cover)
        val tvName = holder.getView<TextView>(R.id.tv_video_name)
        val rrivAvatar = holder.getView<RoundRectImageView>(R.id.rriv_avatar)
        val ivFavorite = holder.getView<ImageView>(R.id.iv_favorite)
        val tvUserName = holder.getView<TextView>(R.id.tv_user_name)
        val tvFavCount = holder.getView<TextView>(R.id.tv_favorite_count)
        val tvHot = holder.getView<TextView>(R.id.tv_material_hot)
        val tvDuration = holder.getView<TextView>(R.id.tv_material_duration)

        //封面图
        val layoutParams = rrivVideoCover.layoutParams
        layoutParams.width = itemWidth
        // Height keeps the logo's aspect ratio in integer arithmetic: a 474px card with a 600x900
        // logo gets 474*900/600 = 711px. A zero logo width falls back to a square, so the division
        // never sees zero.
        if (item.logo_width != 0) {
            layoutParams.height = itemWidth * item.logo_height / item.logo_width
        } else {
            layoutParams.height = itemWidth
        }
        rrivVideoCover.layoutParams = layoutParams

        ImageLoader.loadImageWithCrossFade(context, item.logo_url, 0, rrivVideoCover)

        //视频主题
        tvName.text = item.name
        ImageLoader.loadImageWithCrossFade(context, item?.user?.iconUrl, 0, rrivAvatar)

        //name
        if (ValidationUtils.isStringNotEmpty(item.name)) {
            tvName.text = item.name
            tvName.visibility = View.VISIBLE
        } else {
            // An empty name hides the title view, so no blank row is left.
            tvName.visibility = View.GONE
        }

        //视频时长
        val duration = item.duration
        // Duration is in seconds and shown as minutes:seconds, so 125 gives 02:05. Minutes are not
        // capped, so 3700 gives 61:40. Zero or negative hides the label.
        if (duration > 0) {
            val text = String.format(Locale.CHINA, "%02d:%02d", duration / 60, item.duration % 60)
            tvDuration.text = text
            tvDuration.visibility = View.VISIBLE
        } else {
            tvDuration.visibility = View.GONE
        }
        tvUserName.text = item.user?.name

        // The icon is chosen from faved on every bind; this is how notifyDataSetChanged makes a
        // flipped flag visible.
        if (item.faved) {
            ivFavorite.setBackgroundResource(R.drawable.icon_square_theme_faved)
        } else {
            ivFavorite.setBackgroundResource(R.drawable.icon_square_theme_favorite)
        }

        tvFavCount.text = item.fav_count.toString()

        if (item.hot_flag) {
            tvHot.visibility = View.VISIBLE
        }else{
            tvHot.visibility = View.GONE
        }

        // Listeners are replaced on each bind, so a recycled holder acts on the item its closure
        // now captures.
        ivFavorite.setOnClickListener(
                //收藏
                object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        // Signed-out users are sent to login and no request is made; the tap is
                        // still reported to analytics before returning.
                        if (!ServerHandler.isLoggedIn()) {
                            DefaultWechatLoginActivity.showActivity(
                                    context,
                                    "",
                                    false
                            )
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            return
                        }
                        // The current flag decides the direction, so each tap toggles the
                        // favorite.
                        if (item.faved) {
                            cancelFavorite(item)
                        } else {
                            addFavorite(item)
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                }
        )

        // 点头像 点名字 进入主页
        rrivAvatar.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // The avatar and the name both open the same route, taken from the item's user.
                UnifyJumpHandler.INS.jump(context, item.user.route, false)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        tvUserName.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                UnifyJumpHandler.INS.jump(context, item.user.route, false)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * 取消收藏
     */
    fun cancelFavorite(item: MaterialSquareInfo.MaterialItem) {
        // If the item is already unfavorited, only a toast shows and no request is sent.
        if (!item.faved) {
            ToastUtil.showShortToast("已取消收藏")
            return
        }
        // A separate thread is needed because the request below runs synchronously with execute,
        // which Android does not allow on the main thread.
        Thread(
                Runnable { sendCancelFavorite(item, this) }
        ).start()
    }

    /**
     * 收藏
     */
    fun addFavorite(data: MaterialSquareInfo.MaterialItem) {
        // Same guard as in cancelFavorite, here for an item that is already favorited.
        if (data.faved) {
            ToastUtil.showShortToast("已收藏")
            return
        }
        //收藏请求
        Thread(
                Runnable { sendFavorite(data, this) }
        ).start()
    }

    /**
     * The request and result handlers receive the adapter as a parameter, so the worker thread and
     * the UI callback both act on the same adapter and item object.
     */
    companion object {
        /**
         * 取消收藏
         */
        private fun sendCancelFavorite(
                data: MaterialSquareInfo.MaterialItem,
                adapter: MaterialSquareUserPageFragAdapter
        ) {
            // The body is built by hand as a one-field object with the id quoted as a string; for
            // example, id 42 gives {"id":"42"}.
            val json = "{\"id\":\"" + data.id + "\"}"
            val body: RequestBody = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json)
            val call: Call<BaseResponse<EmptyResponse>> =
                    ApiClient.getInstance().getApiService().unfavWorkroomMaterial(body)
            try {
                val response: Response<BaseResponse<EmptyResponse>> = call.execute()
                // Only status 200 counts as success; any other status shows a failure toast, and
                // the response body is never read.
                if (response.code() == 200) {
                    // The success step changes item state and redraws the adapter, so it is posted
                    // to the UI handler to run there.
                    MyApplication.getUiHandler().post(
                            Runnable
                            { onCancelFavoriteSuccess(data, adapter) }
                    )
                } else {
                    ToastUtil.showShortToast("取消收藏失败，请重试")
                }
            } catch (e: IOException) {
                // A network failure is only logged; the user sees no toast and the item keeps its
                // state.
                LogUtil.logException(e)
            }
        }

        private fun onCancelFavoriteSuccess(
                data: MaterialSquareInfo.MaterialItem,
                adapter: MaterialSquareUserPageFragAdapter
        ) {
            ToastUtil.showShortToast("取消收藏成功")
            // Listeners receive a deep copy of the item along with the explicit new state false,
            // not this list's own entry.
            EventBus.getDefault().post(
                    MaterialfaveStateChangedEvent("", data.deepCopy(), false)
            )
            //刷新数据
            if (data.faved) {
                data.faved = false
            }
            // Redraws every row rather than just this one; convert runs again and picks the icon
            // from the updated flag.
            adapter.notifyDataSetChanged()
        }

        //===============================  收藏  ===========================

        private fun sendFavorite(
                data: MaterialSquareInfo.MaterialItem,
                adapter: MaterialSquareUserPageFragAdapter
        ) {
            // Same body shape as the cancel request; only the endpoint differs.
            val json = "{\"id\":\"" + data.id + "\"}"
            val body: RequestBody = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json)
            val call: Call<BaseResponse<EmptyResponse>> =
                    ApiClient.getInstance().getApiService().favWorkroomMaterial(body)
            try {
                val response: Response<BaseResponse<EmptyResponse>> = call.execute()
                if (response.code() == 200) {
                    MyApplication.getUiHandler().post(
                            Runnable
                            { onFavoriteSuccess(data, adapter) }
                    )
                } else {
                    ToastUtil.showShortToast("收藏失败，请重试")
                }
            } catch (e: IOException) {
                // As on the cancel path, a network failure is only logged and faved is left
                // unchanged.
                LogUtil.logException(e)
            }
        }

        private fun onFavoriteSuccess(
                data: MaterialSquareInfo.MaterialItem,
                adapter: MaterialSquareUserPageFragAdapter
        ) {
            ToastUtil.showShortToast("收藏成功")
            // Mirrors onCancelFavoriteSuccess, but broadcasts the new state true and sets faved.
            EventBus.getDefault().post(
                    MaterialfaveStateChangedEvent("", data.deepCopy(), true)
            )

            //刷新数据
            if (!data.faved) {
                data.faved = true
            }
            adapter.notifyDataSetChanged()
        }
    }
}

/*
 * Turns the chat entries of a live-room barrage item into one styled, clickable span string and
 * shows it in list rows. loadTagImages collects the entries that need an image. It reuses PNGs
 * already cached under externalDir/live/tag/ and downloads the rest through SaveBitmapTarget. All
 * of these share one counter, and when the counter reaches the number of image entries,
 * getChatEntityText630 builds the text. That build runs in an Rx chain whose subscriptions sit in
 * one CompositeDisposable until destroy releases them, and the finished item goes back through the
 * caller's callback.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.SpanUtils
import app.config.AppConfig
import app.util2.ImageLoader
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import target.BitmapLoadTarget
import transition.ImageTransition
import widget2.BaseListAdapter
import widget2.ListItemHolder

/**
 * Binding only shows the span string already stored in item.ssb, so a row shows empty text until
 * the text has been built for its item.
 */
class LiveBarragesAdapterV3(val activity: Activity) : BaseListAdapter<LiveBarrageAdapterItemV3>(activity, R.layout.item_live_message_list_v3) {
    /**
     * Log tag for every LogUtil.d call in this adapter.
     */
    private val tag:String = LiveBarragesAdapterV3::class.java.simpleName
    /**
     * Created lazily by the first subscription, and set back to null by destroy, so a later build
     * starts a fresh container.
     */
    private var disposable: CompositeDisposable? = null

    /**
     * Does nothing for a dead activity or for an item with a null or empty entry list; in those
     * cases the callback is never called.
     */
    fun loadTagImages(activity: Activity?, itemBean: LiveBarrageAdapterItemV3, function: ((LiveBarrageAdapterItemV3)->Unit)?) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        val list = itemBean.bean?.list
        val imgBeans = mutableListOf<ChatEntityV630ListBean>()
        // Boxed so the loop below and every SaveBitmapTarget can count finished images against the
        // same total.
        val downloadCount = Ref.IntRef()
        if (list != null && list.isNotEmpty()) {
            list.forEach {
                if (it.kind == "img" || it.kind == "img_text") {
                    imgBeans.add(it)
                }
            }
        } else {
            return
        }
        // With no image entries there is nothing to wait for, so the text is built at once.
        if (imgBeans.size != 0) {
            imgBeans.forEach {
                val path = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(it.img_url) + ".png"
                val bitmap = ImageUtil.INS.decodeFile(path, 0, 0)
                if (bitmap != null && !bitmap.isRecycled) {
                    downloadCount.element += 1
                    // For example, with three image entries of which two are cached and one is
                    // downloaded, the loop leaves the count at 2, and the download's callback
                    // raises it to 3 and starts the build. If all three are cached, the build
                    // starts here instead.
                    if (downloadCount.element == imgBeans.size) {
                        getChatEntityText630(activity, itemBean, function)
                        // forEach is inline, so this return leaves loadTagImages itself, not just
                        // this iteration.
                        return
                    }
                } else if (activity != null) {
                    // An image that is not cached starts a download. Its target saves the result
                    // to path and increments the shared count.
                    ImageLoader.loadBitmapWithOptions(activity, it.img_url, 0, null,
                            SaveBitmapTarget(path, downloadCount, imgBeans, this, activity, itemBean, function))
                }
            }
        } else {
            getChatEntityText630(activity, itemBean, function)
        }
    }

    // Scales and caches a downloaded tag image; builds the text once every tag image is ready.
    class SaveBitmapTarget(private val path: String, private val ref: Ref.IntRef,
                                   private val tagItems: MutableList<ChatEntityV630ListBean>,
                                   private val adapter: LiveBarragesAdapterV3, private val activity: Activity?,
                                   private val itemBean: LiveBarrageAdapterItemV3, private val callback: ((LiveBarrageAdapterItemV3)->Unit)?) : BitmapLoadTarget<Bitmap>() {

        override fun onResourceReady(bitmap: Bitmap, transition: ImageTransition<in Bitmap>?) {
            // Every saved tag image is 20dp high, and its width keeps the source aspect ratio. For
            // example, a 100x50 source at 60px per 20dp becomes 120x60.
            val dp = DensityUtils.dp2px(20f)
            val width = bitmap.width * 1f / bitmap.height * dp

            if (!bitmap.isRecycled) {
                val resizeBitmap = ImageUtils.scale(bitmap, width.toInt(), dp, false)
                ImageUtil.INS.saveBitmapToFile(resizeBitmap, path, 100, Bitmap.CompressFormat.PNG)
            }

            // Counted even when the bitmap was recycled and nothing was saved. In that case the
            // build finds no file and leaves this image out.
            ref.element += 1
            if (ref.element == tagItems.size) {
                adapter.getChatEntityText630(activity, itemBean, callback)
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // A failed download still counts, so the text is built without that image.
            ref.element += 1
            if (ref.element == tagItems.size) {
                adapter.getChatEntityText630(activity, itemBean, callback)
            }
        }

    }

    /**
     * Works on the item in place: it sets itemBean.ssb and passes the same object to the callback.
     * Does nothing for a dead activity.
     */
    fun getChatEntityText630(activity: Activity?, itemBean: LiveBarrageAdapterItemV3, callback: ((LiveBarrageAdapterItemV3)->Unit)?) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        // The just(0) value is unused. It only gives the span building a place to run inside the
        // chain composed with RxSchedulers.ioToMainTransformer().
        Observable.just(0).map {
            val ssb = SpanUtils()
            ssb.append("")
            var color = Color.WHITE
            val list = itemBean.bean?.list
            if (list != null && list.isNotEmpty()) {
                list.forEach {
                    // An entry with a non-empty white_list is shown only to users whose id is in
                    // that list. An entry with a null or empty white_list is shown to everyone.
                    if (!it.white_list.isNullOrEmpty()) {
                        if (!isCurrentUserInWhiteList(it.white_list)) {
                            return@forEach
                        }
                    }
                    // Entries of any other kind add nothing.
                    when (it.kind) {
                        "img" -> {
                            val path = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(it.img_url) + ".png"
                            val bitmap = ImageUtil.INS.decodeFile(path, 0, 0)
                            // A missing cache file leaves the image out, but the trailing space
                            // below is still added.
                            if (bitmap != null && !bitmap.isRecycled) {
                                val imgHeight = DensityUtils.dp2px(20f);
                                val imgWidth = bitmap.width * 1f / bitmap.height * imgHeight
                                val resizeBitmap = ImageUtils.scale(bitmap, imgWidth.toInt(), imgHeight, true)
                                ssb.appendImage(resizeBitmap, 2)
                            }

                            try {
                                ssb.append(" ")
                            } catch (e: Exception) {
                                LogUtil.e(e)
                            }

                        }

                        "text" -> {
                            try {
                                // A missing or unparsable color falls back to white. The style
                                // value is passed straight to StyleSpan.
                                color = if (ValidationUtils.isStringNotEmpty(it.color)) {
                                    try {
                                        Color.parseColor(it.color)
                                    } catch (e: Exception) {
                                        LogUtil.e(e)
                                        Color.WHITE
                                    }

                                } else {
                                    Color.WHITE
                                }
                                ssb.append(it.content ?: "").setForegroundColor(color).setSpans(StyleSpan(it.style))

                            } catch (e: Exception) {
                                LogUtil.e(e)
                            }

                            // The click span is chained right after this entry's text was
                            // appended. A profile entry opens the sender's user info. Otherwise,
                            // if the whole message is an audio message, a tap plays the audio bean
                            // that the message provides.
                            if (it.option == "profile") {
                                ssb.setClickSpan(UserNameClickSpan(itemBean))
                            } else if (itemBean.bean?.isAudioMsg() == true) {
                                ssb.setClickSpan(AudioClickSpan(itemBean, itemBean.bean?.getAudioMsgBean()))
                            }
                        }
                        "img_text" -> {
                            val path = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(it.img_url) + ".png"
                            val bitmap = ImageUtil.INS.decodeFile(path, 0, 0)
                            var resizeBitmap: Bitmap? = null
                            // An img_text entry with no cached image adds nothing, not even its
                            // text, because the text is drawn onto the image.
                            if (bitmap != null && !bitmap.isRecycled) {
                                val imgHeight = DensityUtils.dp2px(24f)
                                val imgWidth = bitmap.width * 1f / bitmap.height * imgHeight
                                resizeBitmap = ImageUtils.scale(bitmap, imgWidth.toInt(), imgHeight, true)
                            }
                            val content = it.content ?: ""
                            val textSize = DensityUtils.dp2px(13f).toFloat()
                            // Unlike the text branch, a null or empty color is not checked first.
                            // It goes straight to parseColor, and an exception falls back to
                            // white.
                            color = try {
                                Color.parseColor(it.color)
                            } catch (e: Exception) {
                                LogUtil.e(e)
                                Color.WHITE
                            }
                            // The text starts 24dp from the left edge of the 24dp-high image and
                            // 3dp from its top, at 13dp size.
                            val paddingLeft = DensityUtils.dp2px(24f).toFloat()
                            val paddingTop = DensityUtils.dp2px(3f).toFloat()
                            if (resizeBitmap != null) {
                                val addText = ImageUtils.addTextWatermark(resizeBitmap, content, textSize, color, paddingLeft, paddingTop, true)
                                ssb.appendImage(addText, 2)
                            }
                        }
                        "audio" -> {
                            LogUtil.d(tag, "getChatEntityText630,audio")
                            // Audio entries show a fixed 36x11dp freeview icon. Tapping it passes
                            // this entry to AudioClickSpan.
                            val freeViewBitmap = ImageUtils.getBitmap(R.mipmap.freeview)
                            ssb.appendImage(ImageUtils.scale(freeViewBitmap, DensityUtils.dp2px(36f), DensityUtils.dp2px(11f), true), 2)
                            ssb.setClickSpan(AudioClickSpan(itemBean, it))
                        }
                    }
                }
            }

            itemBean.ssb = ssb.create()
            itemBean
        }.compose(RxSchedulers.ioToMainTransformer()).subscribe(object : Observer<LiveBarrageAdapterItemV3> {
            private var sub: Disposable? = null

            // delete only removes the finished subscription from the container; it does not
            // dispose it. Errors are otherwise ignored, so a failed build never calls the
            // callback.
            override fun onComplete() {
                sub?.let { disposable?.delete(it) }
            }

            override fun onError(e: Throwable) {
                sub?.let { disposable?.delete(it) }
            }

            override fun onSubscribe(d: Disposable) {
                sub = d
                if (disposable == null) {
                    disposable = CompositeDisposable()
                }
                disposable?.apply {
                    add(d)
                }
            }

            override fun onNext(message: LiveBarrageAdapterItemV3) {
                // The activity is checked again because it may have died while the text was being
                // built. An empty result is also dropped, so the callback never gets a blank item.
                if (ActivityUtils.isActivityAlive(activity) &&
                        message.ssb != null && ValidationUtils.isStringNotEmpty(message.ssb!!.toString())) {
                    callback?.invoke(message)
                }
            }
        })
    }

    /**
     * An empty or null list returns false. The caller checks emptiness first, so such entries are
     * shown to everyone anyway.
     */
    private fun isCurrentUserInWhiteList(whitelist: List<Int>?): Boolean {
        LogUtil.d(tag, "isCurrentUserInWhiteList,white_list=$whitelist")
        if (whitelist == null || whitelist.isEmpty()) {
            return false
        }
        for (integer in whitelist) {
            val serverId = ServerHandler.getCurrentUserId()
            if(serverId != null && integer == serverId) {
                return true
            }
        }
        return false
    }

    /**
     * Cancels every build still in progress, so their callbacks never run. Downloads already
     * started through SaveBitmapTarget are not part of this container.
     */
    fun destroy() {
        LogUtil.d(tag, "onDestroy")
        disposable?.dispose()
        disposable = null
    }

    override fun onUpdate(holder: ListItemHolder?, item: LiveBarrageAdapterItemV3?, position: Int) {
        item ?: return
        holder ?: return

        val tv = holder.getView(R.id.live_barrage_text_v3) as TextView?
        tv?.movementMethod = LinkMovementMethod.getInstance()
        tv?.text = item.ssb ?: ""
        val ivPlaying = holder.getView<View>(R.id.freeView)
        // The freeView icon is hidden once the item's voice message has been played.
        val visibility = if (item.voiceMsgPlayed) View.GONE else View.VISIBLE
        ivPlaying?.visibility = visibility

        val audioMessages = item.bean?.list?.filter {
            it.kind == "audio"
        }.orEmpty().toMutableList()
        // Sends the stat event on every bind of an item with audio entries, not only the first
        // time it is shown.
        if (audioMessages.isNotEmpty()) {
            val data = mutableMapOf<String, String>().apply {
                put("current_user_id", "" + ServerHandler.getCurrentUserId())
                put("room_id", "" + LiveUserInfoCache.getLiveParam()?.room_id)
            }
            val textMessages = mutableListOf<ChatEntityV630ListBean>()
            item.bean?.list?.filter {
                it.kind == "text"
            }?.let {
                it.forEach {
                    textMessages.add(it)
                }
            }
            val dataMsg = StringBuilder()
            if (textMessages.isNotEmpty()) {
                for (t in textMessages) {
                    // Each text content ends with a colon. For example, "Ann" and "hi" give
                    // "Ann:hi:". A null content adds "null:", because String?.plus turns null into
                    // text.
                    dataMsg.append(t.content + ":")
                }
            }
            data.put("msg", "" + dataMsg)
            StatUtil.onEvent(65004003, data)
        }
    }


    class UserNameClickSpan(val item: LiveBarrageAdapterItemV3) : ClickableSpan(){

        override fun onClick(widget: View) {
            // Nothing happens when senderId is null. The user-info callback and the stat event
            // both run only when a sender id exists.
            item.bean?.senderId?.apply {
                item.funShowUserInfoDialog?.invoke(this)

                StatUtil.onEvent(52003010)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            var color:Int
            try {
                // Colors the span with the bean's user_name_color, and uses a fixed hex color when
                // that value is missing or cannot be parsed.
                color = Color.parseColor(item.bean?.user_name_color)
            } catch (e: Exception) {
                if (AppConfig.enableStats) {
                    LogUtil.e(e)
                }
                color = Color.parseColor("#EFDA4B")
            }
            ds.color = color
            // Turns off the link underline that ClickableSpan draws by default.
            ds.isUnderlineText = false
        }
    }


    class AudioClickSpan(val item: LiveBarrageAdapterItemV3, val audioBean: ChatEntityV630ListBean?) : ClickableSpan(){

        override fun onClick(widget: View) {
            // A tap needs the item's bean, an audio bean and its audio_url. If any of them is
            // null, the tap is ignored silently, and no stat event is sent.
            item.bean ?: return
            val a = audioBean ?: return
            var url = a.audio_url ?: return
            item.funOnAudioClick?.invoke(item, url)

            val data = mutableMapOf<String, String>().apply {
                put("current_user_id", "" + ServerHandler.getCurrentUserId())
                put("room_id", "" + LiveUserInfoCache.getLiveParam()?.room_id)
            }
            val textMessages = mutableListOf<ChatEntityV630ListBean>()
            item.bean?.list?.filter {
                it.kind == "text"
            }?.let {
                it.forEach {
                    textMessages.add(it)
                }
            }
            val dataMsg = StringBuilder()
            if (textMessages.isNotEmpty()) {
                for (t in textMessages) {
                    dataMsg.append(t.content + ":")
                }
            }
            data.put("msg", "" + dataMsg)
            StatUtil.onEvent(65004004, data)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            var color:Int
            try {
                // A null or invalid color makes parseColor throw, and the catch falls back to
                // white.
                color = Color.parseColor(audioBean?.color)
            } catch (e: Exception) {
                LogUtil.e(e)
                color = Color.parseColor("#ffffff")
            }
            ds.color = color
            ds.isUnderlineText = false
        }
    }

}

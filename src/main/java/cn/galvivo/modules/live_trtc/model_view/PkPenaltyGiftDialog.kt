/*
 * Shows a PK penalty gift picker in a Dialog built from the hosting activity. showDialog stores
 * the joke data and callback, inflates the layout, and then calls initDialogViews and
 * bindDialogViews in that order, because binding fills the views that init looks up. It then sizes
 * the window to 302 by 289 dp, centres it, shows it and starts a 30-second auto-close timer.
 * Choosing a gift in the three-column grid calls giftCallback and then dismisses the dialog; the
 * close button dismisses it and logs a stat event. While a dialog is showing, showDialog does
 * nothing; dismissDialog clears the field so the next call builds a new dialog, and onDestroy
 * dismisses any dialog still open.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LivePkInfoResultJokeData
import cn.galvivo.modules.live_trtc.bean.LivePkInfoResultJokeDataGift
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PkPenaltyGiftDialog(val activity: Activity?) : BaseViewModel() {

    private val tag = PkPenaltyGiftDialog::class.java.simpleName

    private var dialog: Dialog? = null
    private var dialogView: View? = null

    private var titleText: TextView? = null
    private var closeButton: ImageView? = null
    private var giftList: RecyclerView? = null
    private var descText: TextView? = null
    private var iconView: ImageView? = null

    /**
     * Assigned only by showDialog; it can be read from outside.
     */
    var giftCallback: ((gift: LivePkInfoResultJokeDataGift) -> Unit)? =
        null
        private set
    private var jokeData: LivePkInfoResultJokeData? = null

    /**
     * The dialog is dismissed and the field cleared only while isDialogShowing is true; otherwise
     * the reference is kept.
     */
    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")
        if (isDialogShowing(
                dialog
            )
        ) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override fun initView() {
        LogUtil.log(tag, "initView")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.log(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
        dismissDialog()
    }

    /**
     * Does nothing until showDialog has inflated dialogView.
     */
    fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")
        if (dialogView == null) {
            return
        }
        titleText = dialogView!!.findViewById(R.id.title_text)
        closeButton = dialogView!!.findViewById(R.id.close_button)
        giftList = dialogView!!.findViewById(R.id.gift_list)
        descText = dialogView!!.findViewById(R.id.desc_text)
        iconView = dialogView!!.findViewById(R.id.title_icon)
    }

    /**
     * Reads jokeData, so it relies on showDialog having stored the data first.
     */
    fun bindDialogViews() {
        LogUtil.log(tag, "setDialogViews")

        iconView?.run {
            ImageLoader.loadImageWithDefaults(
                MyApplication.getAppContext(), jokeData?.title_icon, 0, this
            )
        }

        this.titleText?.run {
            this.setText(this@PkPenaltyGiftDialog.jokeData?.title_text)
        }
        this.descText?.run {
            this.setText(this@PkPenaltyGiftDialog.jokeData?.desc_text)
        }

        this.closeButton?.run {
            this.setOnClickListener(::onCloseClick)
        }

        this.giftList?.run {
            this.layoutManager = GridLayoutManager(this@PkPenaltyGiftDialog.activity, 3)
        }
        // A new adapter is built on every bind; if gifts is null, the grid stays empty.
        GiftAdapter(
            activity,
            object : OnGiftClickListener {
                override fun onGiftSelected(gift: LivePkInfoResultJokeDataGift) {
                    giftCallback?.invoke(gift)
                    // The callback runs before the dismiss, while the dialog is still showing.
                    dismissDialog()
                }
            }
        ).also { adapter ->
            jokeData?.gifts?.run {
                adapter.addData(this)
            }
        }.let { adapter ->
            this.giftList?.run {
                this.adapter = adapter
            }
        }
    }

    fun showDialog(
        joke_data: LivePkInfoResultJokeData, callback: ((gift: LivePkInfoResultJokeDataGift) -> Unit)?
    ) {
        LogUtil.log(tag, "showDialog,joke_data=$joke_data")
        // Returns early for a destroyed activity and for an already-visible dialog; in both cases
        // the earlier callback and data are kept.
        if (isActivityDestroyed(
                activity
            )
        ) return
        if (isDialogShowing(
                dialog
            )
        ) {
            return
        }
        // Both values are stored before binding, because bindDialogViews and the gift listener
        // read these fields.
        this.giftCallback = callback
        this.jokeData = joke_data
        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        // The layout is inflated with a null parent, so its root layout params are dropped and the
        // window attributes set below decide the size.
        dialogView = inflater.inflate(R.layout.live_model_view_pk_penalty_send_dialog, null)
        this.dialog?.run {
            this.setContentView(this@PkPenaltyGiftDialog.dialogView!!)
        }
        initDialogViews()
        bindDialogViews()
        dialog?.window.also { window ->
            var params = window?.attributes
            params?.width = ScreenUtil.dp2px(activity, 302F)
            params?.height = ScreenUtil.dp2px(activity, 289F)
            window?.setGravity(Gravity.CENTER)
            window?.setAttributes(params)
            params = window?.attributes
            params?.dimAmount = 0F

            window?.setBackgroundDrawableResource(2131100647)
        }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.show()
        // Close the dialog automatically after 30 seconds
        val shownDialog = dialog
        Observable.timer(30000, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to the view model through addSubscribe.
                    addSubscribe(d)
                }

                override fun onNext(aLong: Long) {
                    onTimeout(aLong)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}

                fun onTimeout(aLong: Long) {
                    if (dialog === shownDialog) dismissDialog()
                }
            })
        StatUtil.onEvent(
            53414001,
            LinkedHashMap<String, String>().also {
                // String concatenation makes a null liveParam or null user id into the text
                // "null".
                it["userId"] = "" + LiveUserInfoCache.liveParam?.selfUserId()
            }
        )
    }


    @SensorsDataInstrumented
    fun onCloseClick(view: View?) {
        dismissDialog()
        StatUtil.onEvent(
            53414002, LinkedHashMap<String, String>().also {
                it["userId"] = "" + LiveUserInfoCache.liveParam?.selfUserId()
            }
        )
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    interface OnGiftClickListener {
        fun onGiftSelected(gift: LivePkInfoResultJokeDataGift)
    }

    /**
     * Binds each gift's name and icon and reports taps to the listener before logging the tap with
     * the gift's id and index.
     */
    class GiftAdapter(val activity: Activity?, private val listener: OnGiftClickListener?) :
        BaseQuickAdapter<LivePkInfoResultJokeDataGift, BaseViewHolder>(
            R.layout.live_model_view_pk_penalty_gift_list_item
        ) {

        override fun convert(helper: BaseViewHolder, item: LivePkInfoResultJokeDataGift) {
            LogUtil.log("LiveModelViewPkPenaltySendDialog", "RvAdapter,convert,item=$item")


            val clickView = helper.getView<View>(R.id.click_view)
            val nameView = helper.getView<TextView>(R.id.name)
            val iconView = helper.getView<ImageView>(R.id.icon)
            // Concatenating with an empty string turns a null name into the visible text "null".
            nameView?.setText("" + item.name)


            ImageLoader.loadImageWithDefaults(
                MyApplication.getAppContext(), item.icon, 0, iconView
            )


            // The listener is set again on every bind because view holders are reused for other
            // gifts.
            clickView.setOnClickListener(fun(view: View?) {
                this@GiftAdapter.onItemClick(item, view)
            })
        }

        @SensorsDataInstrumented
        fun onItemClick(item: LivePkInfoResultJokeDataGift, view: View?) {
            // In this file the listener dismisses the dialog before the stat event below is sent.
            this@GiftAdapter.listener?.onGiftSelected(item)
            // indexOf returns the first equal item, or -1 if the item is no longer in data.
            val index = data.indexOf(item)
            StatUtil.onEvent(
                53414003,
                LinkedHashMap<String, String>().also {
                    it["userId"] = "" + LiveUserInfoCache.liveParam?.selfUserId()
                    it["giftId"] = "" + item.id
                    it["giftIndex"] = "" + index
                }
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}

/*
 * Runs a full-screen lottery wheel dialog for discount gifts in a live room. Once the view exists
 * it fetches the draw configuration and fills eight icon and name slots. Tapping start plays an
 * optional SVGA animation, spins the wheel layout without end, and one second later requests the
 * draw result. A successful result is posted on EventBus with the room id and the dialog dismisses
 * itself. Both requests share one CompositeDisposable, which onDestroy disposes after cancelling
 * the spin.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import api.ApiClient
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean
import cn.galvivo.modules.live_trtc.bean.LiveGiftDrawConfigBean
import cn.galvivo.modules.live_trtc.event.OpenLiveLotteryResultDialogEvent
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxTransformers
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils

import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

@SensorsDataFragmentTitle(title = "折扣礼物弹窗")
class LiveDiscountLotteryDialog: DialogFragment() {

    companion object {

        /**
         * Stores the room id in the fragment arguments under "room_id", so it outlives fragment
         * recreation; the lazy roomId property reads it back with the same key.
         */
        fun newInstance(roomId: Int): LiveDiscountLotteryDialog {
            val args = Bundle()
            args.putInt("room_id", roomId)
            val dialog = LiveDiscountLotteryDialog()
            dialog.arguments = args
            return dialog
        }
    }
    /**
     * Built anew on every startSpin call and cancelled in onDestroy; it stays null until the first
     * tap.
     */
    private var rotateAnimator: ObjectAnimator? = null
    /**
     * Created on first use by addDisposable and holds every request subscription made by this
     * dialog.
     */
    private var disposables: CompositeDisposable? = null
    private var closeButton: ImageView? = null
    private var startButton: ImageView? = null
    private var pressHighlightView: ImageView? = null
    private var svgaView: SVGAImageView? = null
    private var rotatingLayout: ConstraintLayout? = null
    /**
     * Slot N (1 to 8) of the wheel; bindGifts fills it from drawGifts[N - 1], so the order of the
     * list sets the order around the wheel.
     */
    private var giftIconView1: ImageView? = null
    private var giftIconView2: ImageView? = null
    private var giftIconView3: ImageView? = null
    private var giftIconView4: ImageView? = null
    private var giftIconView5: ImageView? = null
    private var giftIconView6: ImageView? = null
    private var giftIconView7: ImageView? = null
    private var giftIconView8: ImageView? = null

    private var giftNameView1: TextView? = null
    private var giftNameView2: TextView? = null
    private var giftNameView3: TextView? = null
    private var giftNameView4: TextView? = null
    private var giftNameView5: TextView? = null
    private var giftNameView6: TextView? = null
    private var giftNameView7: TextView? = null
    private var giftNameView8: TextView? = null

    private val TAG = "LiveDiscountLotteryDialog"
    /**
     * Filled from the config's draw_svga in bindGifts; startSpin plays the animation only when
     * this is non-empty.
     */
    private var svgaUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A no-title fullscreen theme lets the wheel layout use the whole screen instead of a
        // framed dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Falls back to 0 when the fragment was created without arguments, for example without
     * newInstance.
     */
    private val roomId by lazy { arguments?.getInt("room_id") ?: 0 }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_lottery_dialog_layout, container, false)
    }

    /**
     * Disposing the composite stops any pending config or draw callback from running bindGifts or
     * dismiss on a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        rotateAnimator?.cancel()
        clearDisposables()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.CENTER_VERTICAL)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.color_000000_0a)));
        dialog?.window?.setWindowAnimations(R.style.animate_dialog_fragment)
        // Outside taps are ignored, so the dialog closes only through the close button, back, a
        // failed config, or a delivered draw result.
        dialog?.setCanceledOnTouchOutside(false)
        closeButton = view.findViewById(R.id.iv_close)
        startButton = view.findViewById(R.id.iv_start_button)
        pressHighlightView = view.findViewById(R.id.iv_press_highlight)
        svgaView = view.findViewById(R.id.svga_svga)
        rotatingLayout = view.findViewById(R.id.layout_content)

        giftIconView1 = view.findViewById(R.id.iv_icon_item_1)
        giftIconView2 = view.findViewById(R.id.iv_icon_item_2)
        giftIconView3 = view.findViewById(R.id.iv_icon_item_3)
        giftIconView4 = view.findViewById(R.id.iv_icon_item_4)
        giftIconView5 = view.findViewById(R.id.iv_icon_item_5)
        giftIconView6 = view.findViewById(R.id.iv_icon_item_6)
        giftIconView7 = view.findViewById(R.id.iv_icon_item_7)
        giftIconView8 = view.findViewById(R.id.iv_icon_item_8)

        giftNameView1 = view.findViewById(R.id.tv_gift_name_1)
        giftNameView2 = view.findViewById(R.id.tv_gift_name_2)
        giftNameView3 = view.findViewById(R.id.tv_gift_name_3)
        giftNameView4 = view.findViewById(R.id.tv_gift_name_4)
        giftNameView5 = view.findViewById(R.id.tv_gift_name_5)
        giftNameView6 = view.findViewById(R.id.tv_gift_name_6)
        giftNameView7 = view.findViewById(R.id.tv_gift_name_7)
        giftNameView8 = view.findViewById(R.id.tv_gift_name_8)

        closeButton?.setOnClickListener {
            dismiss()
        }

        // Every tap calls startSpin again, which builds a new animator and schedules another draw
        // request.
        startButton?.setOnClickListener {
            startSpin()
        }
        // Shows the pressed overlay while the start button is held down
        startButton?.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                pressHighlightView?.visibility = View.VISIBLE
            } else if (event?.action == MotionEvent.ACTION_UP) {
                pressHighlightView?.visibility = View.GONE
            }
            // Returning false leaves the event unconsumed, so the click listener above still
            // fires; returning true would block startSpin.
            return@setOnTouchListener false
        }
        // Called after all views are bound, because a successful response goes straight into
        // bindGifts, which writes to them.
        requestConfig()
    }


    /**
     * Builds the composite on demand, so subscriptions made before any other setup are still
     * tracked.
     */
    fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun clearDisposables() {
        // After dispose, the RxJava composite also disposes anything added to it later at once, so
        // a request that starts after destroy never delivers.
        disposables?.dispose()
        disposables?.clear()
    }

    private fun bindGifts(data: LiveGiftDrawConfigBean) {
        val drawGifts = data.draw_gifs
        // Stored before the size check, so the URL is kept even when the dialog then dismisses for
        // bad data.
        svgaUrl = data.draw_svga
        // The wheel needs eight gifts
        if (!ValidationUtils.isCollectionNotEmpty(drawGifts) || drawGifts!!.size < 8) {
            // Fewer than eight gifts (for example a list of 7) cannot fill the wheel, so the user
            // sees an error toast and the dialog closes.
            ToastUtil.showShortToast("数据错误")
            dismiss()
            return
        }
        // Only the first eight entries are shown; a list of 10 drops the last two.
        giftNameView1?.text = drawGifts!![0].name
        giftIconView1?.let { ImageLoader.loadImageSimple(context, drawGifts[0].icon, it) }
        giftNameView2?.text = drawGifts[1].name
        giftIconView2?.let { ImageLoader.loadImageSimple(context, drawGifts[1].icon, it) }
        giftNameView3?.text = drawGifts[2].name
        giftIconView3?.let { ImageLoader.loadImageSimple(context, drawGifts[2].icon, it) }
        giftNameView4?.text = drawGifts[3].name
        giftIconView4?.let { ImageLoader.loadImageSimple(context, drawGifts[3].icon, it) }
        giftNameView5?.text = drawGifts[4].name
        giftIconView5?.let { ImageLoader.loadImageSimple(context, drawGifts[4].icon, it) }
        giftNameView6?.text = drawGifts[5].name
        giftIconView6?.let { ImageLoader.loadImageSimple(context, drawGifts[5].icon, it) }
        giftNameView7?.text = drawGifts[6].name
        giftIconView7?.let { ImageLoader.loadImageSimple(context, drawGifts[6].icon, it) }
        giftNameView8?.text = drawGifts[7].name
        giftIconView8?.let { ImageLoader.loadImageSimple(context, drawGifts[7].icon, it) }
    }

    /**
     * The "rotation" property is resolved by name through reflection, which the lint suppression
     * covers.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startSpin() {
        if (ValidationUtils.isStringNotEmpty(svgaUrl)) {
            svgaView?.let { SvgaUtil.showSvga(svgaUrl!!, it, null) }
        }
        rotatingLayout?.let {
            // A 0 to 360 degree linear sweep in 500 ms with infinite repeats gives two full turns
            // per second at constant speed.
            rotateAnimator = ObjectAnimator.ofFloat(it, "rotation", 0f, 360f)
            rotateAnimator?.interpolator = LinearInterpolator()
        }
        rotateAnimator?.repeatCount = ObjectAnimator.INFINITE
        rotateAnimator?.duration = 500
        // The spin has no stop condition of its own and keeps going until onDestroy cancels it.
        rotateAnimator?.start()

        // The one-second delay means the wheel makes about two turns before the draw request is
        // sent.
        MyApplication.getUiHandler().postDelayed({
            requestDraw()
        }, 1000)
    }

    @SuppressLint("AutoDispose")
    private fun requestDraw() {
        val apiService = ApiClient.getInstance().orCreateApiService
        apiService.getDiscountGiftDrawResult()
            .compose(RxTransformers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveDiscountGiftDrawBean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BaseResponse<LiveDiscountGiftDrawBean>) {
                    // Success needs both state 200 and non-null data; the result goes out as an
                    // event carrying roomId, so another component opens the result dialog.
                    if (t.state == 200 && t.data !== null) {
                        EventBus.getDefault().post(OpenLiveLotteryResultDialogEvent(roomId, true, t.data))
                    } else {
                        ToastUtil.showShortToast(t.msg)
                    }
                    // Runs on both success and a non-200 reply, so the wheel closes after the
                    // toast or the event.
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    // A transport error is only logged; the dialog stays open and the wheel keeps
                    // spinning.
                    LogUtil.error(e)
                }

                override fun onComplete() {
                }
            })
    }

    @SuppressLint("AutoDispose")
    private fun requestConfig() {
        val apiService = ApiClient.getInstance().orCreateApiService
        apiService.getDiscountGiftDrawConfig()
            .compose(RxTransformers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveGiftDrawConfigBean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BaseResponse<LiveGiftDrawConfigBean>) {
                    LogUtil.debug(TAG, "initData, t.data = " + t.data)
                    // Unlike requestDraw, a successful config keeps the dialog open; only a failed
                    // reply dismisses it.
                    if (t.state == 200 && t.data !== null) {
                        bindGifts(t.data!!)
                    } else {
                        ToastUtil.showShortToast(t.msg)
                        dismiss()
                    }
                }

                override fun onError(e: Throwable) {
                    // On a transport error the slots stay empty and svgaUrl keeps its initial
                    // empty value, so a spin plays no SVGA.
                    LogUtil.error(e)
                }

                override fun onComplete() {
                }
            })
    }
}

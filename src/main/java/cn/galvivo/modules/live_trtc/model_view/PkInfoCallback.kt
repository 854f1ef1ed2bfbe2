/*
 * Applies a new PK info snapshot to the PK views held by a LiveModelViewPkV2. It first forwards
 * the info to the presenter callback, then sets badge or glow visibility by pk_type, and, once the
 * PK is finished, picks result drawables from result_code. It ends by pushing the same info to the
 * bottom dialog. Only pk_type 1 (star view) and 2 (screen view) change views; other types only
 * reach the callback and the dialog. Every view access is null-safe, so a missing view or a null
 * activity silently skips that step.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.graphics.drawable.Drawable
import android.view.View
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2CallBack
import cn.galvivo.modules.live_trtc.ui.dialog.LivePkBottomDialogUtilV2

/**
 * PK数据改变回调
 */
class PkInfoCallback(private val pkCallBack: PkPresenterV2CallBack, private val that: LiveModelViewPkV2) : ((LivePkInfoV2) -> Unit) {
    override operator fun invoke(pkInfo: LivePkInfoV2) {
        pkCallBack.onShowPkView?.invoke(pkInfo)
        when (pkInfo.pk_type) {
            1 -> {
                that.pkViewStar?.leftBadge?.visibility = View.VISIBLE
                that.pkViewStar?.rightBadge?.visibility = View.VISIBLE
            }
            // Type 2 hides the animated effect views and shows the static glow images in their
            // place.
            2 -> {
                that.pkViewScreen?.leftEffectView?.visibility = View.GONE
                that.pkViewScreen?.rightEffectView?.visibility = View.GONE
                that.pkViewScreen?.leftEffectGlow?.visibility = View.VISIBLE
                that.pkViewScreen?.rightEffectGlow?.visibility = View.VISIBLE
            }
            else -> {}
        }
        if (pkInfo.isPkFinish()) {
            when (pkInfo.pk_type) {
                1 -> {
                    // Codes 0 and 2 mirror each other by swapping the two drawables between sides,
                    // and code 1 gives both badges the same drawable. Any other code leaves the
                    // badges unchanged.
                    when (pkInfo.pk_result?.result_code) {
                        0 -> {
                            that.pkViewStar?.leftBadge?.setImageDrawable(that.activity?.getDrawable(2131233907))
                            that.pkViewStar?.rightBadge?.setImageDrawable(that.activity?.getDrawable(2131233896))
                        }
                        1 -> {
                            that.pkViewStar?.leftBadge?.setImageDrawable(that.activity?.getDrawable(2131233898))
                            that.pkViewStar?.rightBadge?.setImageDrawable(that.activity?.getDrawable(2131233898))
                        }
                        2 -> {
                            that.pkViewStar?.leftBadge?.setImageDrawable(that.activity?.getDrawable(2131233896))
                            that.pkViewStar?.rightBadge?.setImageDrawable(that.activity?.getDrawable(2131233907))
                        }
                        else -> {}
                    }
                }
                2 -> {
                    // The other-PK listener fires for every finished type 2 PK, before any
                    // drawable is chosen.
                    that.pkListener?.onOtherPk?.invoke()
                    var leftScreen: Drawable? = null
                    var rightScreen: Drawable? = null
                    when (pkInfo.pk_result?.result_code) {
                        0 -> {
                            leftScreen = that.activity?.getDrawable(2131233314)
                        }
                        1 -> {
                            leftScreen = that.activity?.getDrawable(2131233312)
                        }
                        2 -> {
                            leftScreen = that.activity?.getDrawable(2131233310)
                        }
                    }
                    leftScreen?.let {
                        that.pkViewScreen?.leftEffectGlow?.setImageDrawable(leftScreen)
                    }

                    // The right side mirrors the left: code 0 here uses the drawable that code 2
                    // used on the left, and the reverse. An unknown code leaves the variable null,
                    // so the glow keeps its current image.
                    when (pkInfo.pk_result?.result_code) {
                        0 -> {
                            rightScreen = that.activity?.getDrawable(2131233310)
                        }
                        1 -> {
                            rightScreen = that.activity?.getDrawable(2131233312)
                        }
                        2 -> {
                            rightScreen = that.activity?.getDrawable(2131233314)
                        }
                    }
                    rightScreen?.let {
                        that.pkViewScreen?.rightEffectGlow?.setImageDrawable(it)
                    }
                }
                else -> {}
            }
        }
        // Runs for every type and finish state, so the dialog is updated with the same info as the
        // views.
        LivePkBottomDialogUtilV2.updatePkInfo(pkInfo)
    }
}

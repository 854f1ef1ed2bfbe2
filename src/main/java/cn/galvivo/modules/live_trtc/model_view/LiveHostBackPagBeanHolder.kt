/*
 * Holds a gift item together with a selection flag and an optional animator.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.ValueAnimator
import cn.galvivo.modules.live_trtc.bean.GiftInfos

data class LiveHostBackPagBeanHolder(var item: GiftInfos.GiftItem? = null, var isSelect: Boolean = false, var valueAnimator: ValueAnimator? = null)

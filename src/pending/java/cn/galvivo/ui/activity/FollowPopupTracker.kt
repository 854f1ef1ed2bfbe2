/*
 * Timer callback that shows one follow bubble when the header data's popup flag is 1. It uses the
 * follow-down bubble for a collapsed header and the follow-up bubble otherwise.
 */
package cn.galvivo.ui.activity

import android.view.View

import analytics2.StatUtil

import cn.galvivo.bean.UserDetailHeadEntity

class FollowPopupTracker(
    private val data: UserDetailHeadEntity,
    private val activity: UserDetailActivity
) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        if (data.follow_popup_flag == 1) {
            if (activity.isHeaderCollapsed) {
                activity.mTvFollow?.let {
                    if (it.visibility == View.VISIBLE) {
                        activity.showFollowDownBubble()
                    }
                }
            }
            if (!activity.isHeaderCollapsed) {
                activity.mTvState?.let {
                    if (it.visibility == View.VISIBLE) {
                        activity.showFollowUpBubble()
                    }
                }
            }
            // Logged whenever the flag is 1, even when neither view was visible and no bubble
            // appeared.
            StatUtil.onEvent(52205002, mapOf("Uid" to activity.getMUserId().toString()))
        }
    }
}

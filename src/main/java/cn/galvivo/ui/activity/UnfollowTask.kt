/*
 * Unfollows the topic of the given activity in the background and is started from unfollow's
 * confirm action. It dismisses the given progress dialog, and on a result of 0 resets both follow
 * buttons and sets mData.is_follow to 0.
 */
package cn.galvivo.ui.activity

import android.os.AsyncTask
import cn.galvivo.net.ServerApi
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil

class UnfollowTask(val activity: TopicAllDetailActivity,
                   val dialog: CustomProgressDialog) : AsyncTask<String, Void, Int>() {
    override fun doInBackground(vararg params: String): Int? {
        return ServerApi.unfollowTarget("topic", activity.topicId)
    }

    /**
     * A null result or any non-zero result leaves the buttons and mData unchanged.
     */
    override fun onPostExecute(result: Int?) {
        AppUtil.safeDismiss(dialog)

        if (null != result)
            if (0 == result) {
                activity.followButton?.text = activity.resources.getString(2131886883)
                activity.followButton?.setTextColor(activity.resources.getColor(2131099812))
                activity.bottomFollowButton?.text = activity.resources.getString(2131886883)
                activity.bottomFollowButton?.setTextColor(activity.resources.getColor(2131099889))
                activity.bottomFollowButton?.setBackgroundResource(2131235376)
                ToastUtil.show("已取消关注")
                activity.mData.is_follow = 0
            }
    }
}

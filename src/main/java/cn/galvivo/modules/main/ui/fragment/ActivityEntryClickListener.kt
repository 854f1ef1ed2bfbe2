package cn.galvivo.modules.main.ui.fragment

import android.view.View
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler

/**
 * The floating activity entry opens the activity's route (signed in first when it needs a login);
 * with click_remove it goes away after the tap for the rest of the page's life.
 */
class ActivityEntryClickListener(private val fragment: MainHot2Fragment, private val entity: MainHotNewEntity) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = entity.activity
        if (activity.need_login == 1 && !ServerHandler.isLoggedIn()) {
            fragment.checkLogin("activity")
            return
        }
        UnifyJumpHandler.INS.jump(v.context, activity.route, false)
        if (activity.click_remove == 1) {
            fragment.setActivityDismissed(true)
            fragment.updateActivityEntry(entity)
        }
    }
}

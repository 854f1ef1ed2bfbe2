package cn.galvivo.modules.main.ui.fragment

import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.bean.PopupItem
import cn.galvivo.modules.topic.activity.TopicReportActivity
import cn.galvivo.ui.dialog.OptionsDialog

/**
 * The work's more menu. 不感兴趣 takes the work off the list, 举报 opens the report page for it, 取消
 * only closes.
 */
class MoreMenuListener(private val fragment: MainHot2Fragment, private val item: MainHotNewEntity.Ob) : OptionsDialog.OnItemClickListener {
    override fun onItemClick(popupItem: PopupItem) {
        when (popupItem.key) {
            "not_interested" -> {
                val adapter = fragment.mAdapter ?: return
                val index = adapter.data.indexOf(item)
                if (index >= 0) adapter.removeAt(index)
            }
            "report" -> TopicReportActivity.showActivity(fragment.context, "video", item.target.id.toString())
        }
    }
}

package material

import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import material.album.TaskCallback

/** A group's material feed (GroupDynamicDetailFragment) as its presenter (FeedPresenter) sees it. */
interface DynamicView {
    fun onDataLoaded(data: GroupDynamicSpaceBean, success: Boolean)

    fun onLoadEmpty()

    fun onFollowSuccess(data: MaterialAttentionBean)

    fun onTaskRequest(listener: TaskCallback)

    fun onMessage(msg: String)
}

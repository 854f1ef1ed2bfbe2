package app.material.view

import cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean

/**
 * What a material author's feed page shows (from UserPageFeedPresenter and
 * MaterialSquareUserPageFragment): a loaded page, or the failure message.
 */
interface UserFeedView {
    fun showFeed(data: MaterialUserPageFeedBean)

    fun showFailureView(msg: String)
}

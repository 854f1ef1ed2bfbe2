/*
 * Date header row for a multi-item list, with video and play counts.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserDetailVideoDateTitleItemEntity(
        var date: String = ""
        , var videoCount: Int = -1
        , var playCount: Int = -1
) : AutoPlayEntity(), MultiItemEntity {

    /**
     * Computed on each read, so every instance reports type -1.
     */
    override val itemType: Int get() {
        return -1// 固定的默认类型
    }
}

package cn.galvivo.modules.material.bean

/**
 * Comment block shows a sample server response for this bean.
 */
class CreatAlbumResponseBean {
    /**
     * id : 12345
     * name : 测试图集#3
     * group_id: 5eeb0fdb12b30e2e85f6ad51
     */

    var id: Int = 0
    var name: String? = null
    var group_id: String? = null
}

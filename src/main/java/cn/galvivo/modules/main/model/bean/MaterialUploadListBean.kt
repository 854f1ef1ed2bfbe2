/*
 * Nested data classes model a material upload list: the outer bean holds titled groups, and each
 * group holds items carrying logo, photo, mp4 and audio media fields.
 */
package cn.galvivo.modules.main.model.bean

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.ormlite.model.User

/**
 * The outer list is nullable, so readers must treat null separately from an empty list.
 */
data class MaterialUploadListBean(var material_list : List<MaterialListBean>?) {
    data class MaterialListBean(var list: List<ListBean>, var title: String?) {
        /**
         * Every parameter has a default, so ListBean() builds with no arguments, and audit_status
         * starts at -2 rather than 0. Logo and photo widths are nullable while their heights
         * default to 0. Because the fields are vars in a data class, mutating an item changes its
         * equals and hashCode, so it cannot be relied on as a hash key afterwards.
         */
        data class ListBean(var code: String? = null, var created_at: String? = null, var duration: Int = 0,
                            var kind: Int = 0, var logo_etag: String? = null,
                            var logo_path: String? = null, var logo_url: String? = null, var logo_width: Int? = null, var logo_height: Int = 0,
                            var photo_etag: String? = null, var photo_path: String? = null, var photo_url: String? = null, var photo_width: Int? = null , var photo_height: Int = 0,
                            var mp4_etag: String? = null, var state: Int = 0, var route: Map<*, *>? = null, var dateTitle: String? = null,
                            var type: Int = 0, var selectStatus: Int = 0, var isSelect: Boolean = false, var audit_status: Int = -2 ,
                            var id: Long = 0L, var fav_count: Int = 0, var faved: Boolean = false, var name: String? = null,
                            var user: User? = null, var mp4_path: String? = null, var mp4_url: String? = null , var mp4_width: Int = 0 , var mp4_height: Int = 0,
                            var share_route: Map<*, *>? = null, var share_count: Int = 0, var cat_list: List<MaterialSquareInfo.Cat>? = null,
                            var audio_path: String? = null, var audio_url: String? = null, var audio_etag: String? = null)
    }
}

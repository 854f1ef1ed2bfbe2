/*
 * Mutable tree of nested beans: the top level holds album-wide values and a nullable list of
 * groups, each group holds created_at and a list of feeds, and each feed holds an optional user,
 * whose route holds a page and a DataBean, plus a list of materials. Every field defaults to null,
 * 0 or false, so absent values read as those defaults.
 */
package cn.galvivo.modules.material.bean

import java.io.Serializable

/**
 * Serializable so the bean can go into an Intent or Bundle; the outer class and all nested beans
 * implement it.
 */
class PhotoAlbumDetialBean : Serializable {
    /**
     * album_name : 测试图集#3
     * role : 1
     * material_count : 5
     * can_update : false
     */

    var album_name: String? = null
    var role: Int = 0
    var material_count: Int = 0
    var can_update: Boolean = false
    /**
     * Java serialization needs the runtime list object itself to be serializable, such as an
     * ArrayList; the declared List type does not guarantee this.
     */
    var groups: List<GroupsBean>? = null

    /**
     * GroupsBean is Serializable, so a detail bean whose groups list is non-empty can be
     * serialized.
     */
    class GroupsBean : Serializable {

        var created_at: String? = null
        var feeds: List<FeedsBean>? = null

        class FeedsBean : Serializable {
            /**
             * name : Tibet
             * feed_id : 3071
             * seq : 1
             * liked_count : 0
             * is_liked : 0
             * is_admin : 0
             */

            var name: String? = null
            var feed_id: Int = 0
            var user: UserBean? = null
            var seq: Int = 0
            var liked_count: Int = 0
            var created_at: String? = null
            /**
             * is_liked and is_admin are kept as integers, not booleans, so callers compare them
             * against numbers.
             */
            var is_liked: Int = 0
            var is_admin: Int = 0
            var materials: List<MaterialsBean>? = null

            class UserBean : Serializable {
                /**
                 * follow_state : 0
                 * vip : 0
                 */

                var cert_icon_url: String? = null
                var route: RouteBean? = null
                var id: Int = 0
                var follow_state: Int = 0
                var icon_url: String? = null
                var name: String? = null
                var vip: Int = 0
                var icon: String? = null
                var signature: String? = null
                var pendant_path: String? = null

                class RouteBean : Serializable {
                    /**
                     * page : User
                     */

                    var data: DataBean? = null
                    var page: String? = null

                    class DataBean : Serializable {

                        var id: Int = 0
                        var tab_index: String? = null
                    }
                }
            }

            /**
             * No class here declares serialVersionUID, so the JVM derives one from each class's
             * shape; adding or removing a field changes it and breaks reading back data serialized
             * before the change.
             */
            class MaterialsBean : Serializable {
                /**
                 * width : 1440
                 * display_path : d1d1d1d1
                 * type : photo
                 * height : 1080
                 * material_id : 28810
                 * duration : 157
                 */

                var logo_url: String? = null
                var display_url: String? = null
                /**
                 * width and height default to 0, so a material whose dimensions were never set
                 * reads as zero-sized.
                 */
                var width: Int = 0
                var display_path: String? = null
                var type: String? = null
                var height: Int = 0
                var material_id: Int = 0
                var selectNum: Int = 0
                var duration: Int = 0
                var logo_path: String? = null
                var video_url: String? = null
                var video_path: String? = null
                var video_etag: String? = null
                var video_size: Int = 0
                var logo_size: Int = 0
                var logo_etag: String? = null
            }
        }
    }
}

/*
 * Builds a nested message payload in which datas holds content, content holds data, and data holds
 * a list of text items. Most fields start with fixed defaults, so a caller only fills in the
 * changing parts, such as info, the item list and user_id.
 */
package cn.galvivo.modules.im.model.bean

class SilenceSendBean {

    var datas: DatasBean? = null

    class DatasBean {
        var content: ContentBean? = null
        var userAction: Int = 114

        class ContentBean {
            var info: String? = ""
            var data: DataBean? = null
            var kind: String? = "[系统通知]"
            var type: String? = "system_tips"
            var desc: String? = "downgrade"

            class DataBean {
                var list: List<ListBean>? = null
                var route: RouteBean? = null
                var type: String? = null
                var user_id: Int = 0

                class ListBean {
                    var route: RouteBeanX? = null
                    var content: String? = ""
                    /**
                     * Each list item starts with empty content and the grey colour #8F8F8F.
                     */
                    var color: String = "#8F8F8F"

                    /**
                     * Declares no members, so a route set here carries no data.
                     */
                    class RouteBeanX
                }

                /**
                 * Declares no members, like RouteBeanX.
                 */
                class RouteBean
            }
        }
    }
}

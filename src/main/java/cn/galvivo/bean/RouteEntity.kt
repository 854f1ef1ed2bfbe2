/*
 * Every level has a default, so RouteEntity() gives an empty page and name, with user_id 0.
 */
package cn.galvivo.bean

data class RouteEntity(
    var data: Data = Data(),
    var page: String = ""
) {
    data class Data(
        var name: String = "",
        var param: Param = Param()
    ) {
        data class Param(
            var user_id: Int = 0
        )
    }
}

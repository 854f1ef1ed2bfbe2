/*
 * Carries just a page string, without the RouteData that Route holds.
 */
package cn.galvivo.modules.main.model.bean

data class OlderRoute(
    val page: String,
)

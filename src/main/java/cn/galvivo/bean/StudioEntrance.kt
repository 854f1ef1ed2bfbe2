package cn.galvivo.bean

/**
 * Description: 首页 工作室 入口整合
 */
data class StudioEntrance(
        val grid_items: List<GridItem>,
        val icon_items: List<IconItem>,
        val vip: Int)

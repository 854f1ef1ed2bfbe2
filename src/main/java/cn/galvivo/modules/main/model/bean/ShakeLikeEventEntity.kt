/*
 * Mutable holder for one integer position; data-class equality compares only that position.
 */
package cn.galvivo.modules.main.model.bean

data class ShakeLikeEventEntity(
    var position: Int
)

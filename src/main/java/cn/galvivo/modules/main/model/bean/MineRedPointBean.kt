/*
 * Plain class, not a data class, holding one immutable name string.
 */
package cn.galvivo.modules.main.model.bean

class MineRedPointBean(
        val name: String)

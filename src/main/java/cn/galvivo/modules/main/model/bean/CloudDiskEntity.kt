/*
 * Holds a mutable list of Work items, empty by default.
 */
package cn.galvivo.modules.main.model.bean

data class CloudDiskEntity(
        var work_list: ArrayList<Work> = ArrayList()
)

/*
 * Holds an Int batch_all plus collect_ids and exclude_ids lists, empty by default.
 */
package cn.galvivo.modules.main.model.bean

class CollectionBatchCancelBody(
        var batch_all: Int = 0,
        var collect_ids: List<Int> = ArrayList(),
        var exclude_ids: List<Int> = ArrayList()
) {

}

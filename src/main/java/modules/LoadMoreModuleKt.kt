/*
 * Extension that returns a new BaseLoadMoreModule for the adapter on each call; JvmName sets the
 * Java class name.
 */
@file:JvmName("LoadMoreModuleKt")

package modules

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule

fun LoadMoreModule.createLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule{
    return BaseLoadMoreModule(baseQuickAdapter)
}

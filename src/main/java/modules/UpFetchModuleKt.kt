/*
 * Extension returning a new BaseUpFetchModule each call; without JvmName its Java class is
 * UpFetchModuleKtKt.
 */
package modules

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseUpFetchModule
import com.chad.library.adapter.base.module.UpFetchModule

fun UpFetchModule.createUpFetchModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseUpFetchModule{
    return BaseUpFetchModule(baseQuickAdapter)
}

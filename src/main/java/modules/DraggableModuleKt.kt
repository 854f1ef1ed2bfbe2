/*
 * Kotlin extension that returns a new BaseDraggableModule for the given adapter; JvmName fixes the
 * Java class name.
 */
@file:JvmName("DraggableModuleKt")

package modules

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule

fun DraggableModule.createDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule{
    return BaseDraggableModule(baseQuickAdapter)
}

/*
 * Keeps one shared, mutable in-memory list of redpack child beans for the process.
 */
package app.im.chat

import cn.galvivo.modules.im.model.bean.RedpackBean

object RedpackCache {
    val redpacks = mutableListOf<RedpackBean.RedpackChildBean>()
}

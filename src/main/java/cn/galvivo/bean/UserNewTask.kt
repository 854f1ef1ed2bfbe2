/*
 * Task progress as total and done counts, and total cannot be reassigned after construction.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserNewTask(val total: Int? = null, var done: Int? = null) {

    override fun toString(): String {
        return JsonUtils.fromObjectToString(this)
    }
}

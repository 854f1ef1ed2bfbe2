/*
 * Mutable holder for a follow_state integer, defaulting to 0, and a nullable followed_at string.
 */
package cn.galvivo.modules.material.bean

class MaterialAttentionBean {
    /**
     * follow_state : 0
     */

    var follow_state: Int = 0
    var followed_at: String? = null
}

/*
 * Mutable holder for one feed_id integer, which stays 0 until assigned.
 */
package cn.galvivo.modules.material.bean

class DeleteFeedBean {
    /**
     * feed_id : 12345
     */

    var feed_id: Int = 0
}

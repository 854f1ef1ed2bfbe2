/*
 * Mutable holder for one apply_id, which is -1 until assigned.
 */
package cn.galvivo.bean

class GroupAbandonBean {
    var apply_id = -1
}

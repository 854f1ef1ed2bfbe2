/*
 * Mutable holder for one album_id integer, which stays 0 until assigned.
 */
package cn.galvivo.modules.material.bean

class AlbumDeleteBean {
        var album_id: Int = 0
}

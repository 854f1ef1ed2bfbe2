/*
 * Two-level holder that pairs an outer role with a nullable list of nested AlbumsBean entries,
 * each carrying its own role and other per-album values with zero, null or false defaults.
 */
package cn.galvivo.modules.material.bean

class GroupPhotoAlbumBean {
    /**
     * role : 0
     * albums : [{"role":1,"seq":1,"name":"高原研究","count":5,"type":1}]
     */

    var role: Int = 0
    var albums: List<AlbumsBean>? = null

    class AlbumsBean {
        /**
         * role : 1
         * seq : 1
         * name : 高原研究
         * count : 5
         * type : 1
         */

        var id: Int = 0
        var role: Int = 0
        var seq: Int = 0
        var name: String? = null
        var logo_url: String? = null
        var count: Int = 0
        var type: Int = 0
        var has_new: Boolean = false
    }
}

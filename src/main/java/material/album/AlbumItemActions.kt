/*
 * Operations on an album item: binding a count TextView, deleting an album through a
 * BackgroundPresenter, reporting count changes and selecting all items.
 */
package material.album

import android.widget.TextView
import album.BackgroundPresenter
import cn.galvivo.modules.material.bean.AlbumDeleteBean

interface AlbumItemActions {
    fun bindCountView(tv: TextView?)

    fun deleteAlbum(
        data: AlbumDeleteBean,
        position: Int,
        albumTitle: String?,
        presenter: BackgroundPresenter,
        shouldUpate: Boolean
    )

    fun onCountChanged(count: Int)

    fun onSelectAll()
}

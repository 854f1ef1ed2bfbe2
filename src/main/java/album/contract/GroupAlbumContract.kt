package album.contract

import app.base.mvp.Destroyable

/** The album picker's presenter (GroupAlbumPresenter): loads a group's albums. */
interface GroupAlbumContract : Destroyable {
    fun loadGroupAlbums(grouId: String, page: Int)
}

package material.album

/** Told that an album material shown full-size was picked there (AlbumImageDetailActivity, AlbumVideoDetailActivity). */
interface SelectAction {
    fun onSelect()
}

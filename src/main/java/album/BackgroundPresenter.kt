package album

/** Told that an album was deleted (GroupPhotoAdapter's row drops it). */
interface BackgroundPresenter {
    fun onRemoved()
}

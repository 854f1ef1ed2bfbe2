package material.album

/** Told by a group's material feed (GroupDynamicDetailFragment) that its upload tip was tapped. */
interface DeleteListener {
    fun onDelete()
}

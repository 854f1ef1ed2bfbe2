package listener

/** Told that the group page's space row (GroupSpaceAdapter: the group's photos and videos) was tapped. */
interface SpaceClickListener {
    fun onSpaceClick()
}

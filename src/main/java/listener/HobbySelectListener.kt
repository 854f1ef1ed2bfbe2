package listener

/** Told the category picked on the group hobby page (GroupHobbyActivity): its id, its parent's name and its own. */
interface HobbySelectListener {
    fun onHobbySelected(id: String, parent: String, child: String)
}

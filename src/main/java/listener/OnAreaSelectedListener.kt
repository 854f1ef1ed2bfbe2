package listener

/**
 * Told which city (childKey) of which province (parentKey) was picked in the group area list
 * (GroupAreaAdapter, GroupAreaActivity). No file holds this interface: written from its callers.
 */
interface OnAreaSelectedListener {
    fun onAreaSelected(childKey: String?, parentKey: String?)
}

package listener

/**
 * Told which city (childKey) of which province (parentKey) was picked in the group area list
 * (GroupAreaAdapter, GroupAreaActivity).
 */
interface OnAreaSelectedListener {
    fun onAreaSelected(childKey: String?, parentKey: String?)
}

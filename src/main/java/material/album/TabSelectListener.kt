package material.album

/**
 * (find10) Told which tab of a ranking page was picked (GroupTalentFragment's tabs, the talent page);
 * no file holds it, written from its callers.
 */
interface TabSelectListener {
    fun onTabSelected(pos: Int)
}

package material.album

/**
 * Told which tab of a ranking page was picked (GroupTalentFragment's tabs, the talent page).
 */
interface TabSelectListener {
    fun onTabSelected(pos: Int)
}

package callback

/**
 * The buttons of a player's guide bar (MaterialPlayer): more opens the page's menu, exit leaves the page.
 */
interface GuideCallback {
    fun onMoreClick()

    fun onExit()
}

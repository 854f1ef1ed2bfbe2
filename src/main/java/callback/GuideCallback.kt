package callback

/**
 * The buttons of a player's guide bar (MaterialPlayer): more opens the page's menu, exit leaves the page.
 * No file holds this interface; written from its callers.
 */
interface GuideCallback {
    fun onMoreClick()

    fun onExit()
}

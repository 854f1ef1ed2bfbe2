package app.material.view

import io.reactivex.disposables.Disposable

/**
 * Loads one page of a material author's feed (from UserPageFeedPresenter and
 * MaterialSquareUserPageFragment): the user, the offset, the page size, the tab and the source.
 * The returned request is the caller's to dispose.
 */
interface MaterialFeedRequester {
    fun fetchFeed(type: Int, page: Int, pageSize: Int, orderBy: Int, parent: String): Disposable
}

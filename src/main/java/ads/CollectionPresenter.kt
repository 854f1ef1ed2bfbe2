/*
 * Starts a paged favorites load; keep the Disposable to cancel it.
 */
package ads

import io.reactivex.disposables.Disposable

interface CollectionPresenter {
    fun loadFavorites(page: Int, pageSize: Int): Disposable
}

/*
 * Starts a paged video list load filtered by category and type.
 */
package ads

import io.reactivex.disposables.Disposable

interface CreatePresenter {
    fun loadVideoList(categoryId: Int, type: Int, page: Int, pageSize: Int): Disposable
}

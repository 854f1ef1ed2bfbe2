/*
 * Starts a paged themes load; keep the Disposable to cancel it.
 */
package ads

import io.reactivex.disposables.Disposable

interface ThemesPresenter {
    fun loadThemes(page: Int, pageSize: Int): Disposable
}

package ads

import io.reactivex.disposables.Disposable

interface RankPresenter {
    /**
     * Pages through one user's media; caller owns the returned Disposable.
     */
    fun loadMedia(userId: String, page: Int, pageSize: Int): Disposable
}

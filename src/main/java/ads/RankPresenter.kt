package ads

import io.reactivex.disposables.Disposable

interface RankPresenter {
    /**
     * Pages through a work's ranking of makers; caller owns the returned Disposable.
     */
    fun loadRank(videoId: String, page: Int, pageSize: Int): Disposable
}

package cn.galvivo.feature.main.mvp.presenter

import api.ApiClient
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.feature.main.mvp.view.MainHotView
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * Loads the home hot feed (GET /v8/station/hots with the page's category_id, seq, page and
 * length). A request with page "0" is a first page: it resets the load-more state and replaces
 * the list, and its failure shows the net error page; a later page is appended, and its failure
 * fails only the load-more footer.
 */
class MainHotPresenter(private val view: MainHotView) {

    fun loadData(params: HashMap<String, String>): Disposable {
        val firstPage = params["page"] == "0"
        return ApiClient.getInstance().orCreateApiService.getMainHotNew(params)
                .compose(ResponseTransformer())
                .subscribeWith(object : DisposableObserver<MainHotNewEntity>() {
                    override fun onNext(t: MainHotNewEntity) {
                        if (firstPage) {
                            view.resetLoadMore()
                            view.onDataLoaded(t)
                        } else {
                            view.onMoreDataLoaded(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (firstPage) {
                            view.showNetError()
                        } else {
                            view.loadMoreFail(e)
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }
}

/*
 * Declares the calls that drive the home hot page: refresh and its spinner, a network error or
 * toast, loaded data pages, and load-more failure or reset.
 */
package cn.galvivo.feature.main.mvp.view

import cn.galvivo.bean.MainHotNewEntity

/**
 * What MainHotPresenter tells the home hot page.
 */
interface MainHotView {
    fun refreshData()
    fun reloadWithExtra(extra: String)
    fun showRefreshing()
    fun hideRefreshing()
    fun showNetError()
    fun showToast(msg: String)
    fun onDataLoaded(data: MainHotNewEntity)
    fun onMoreDataLoaded(data: MainHotNewEntity)
    fun loadMoreFail(e: Throwable)
    fun resetLoadMore()
}

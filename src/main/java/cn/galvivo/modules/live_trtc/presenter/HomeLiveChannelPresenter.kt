/*
 * Loads pages of hot live channels for a category and type and passes each result to the view's
 * responseChannelData. The request runs on the io scheduler, results arrive on the main thread,
 * and AutoDispose ties the subscription to the presenter's scope provider. page is shared across
 * calls and advanced by each non-empty response, so a refresh resets it to 0 before loading.
 */
package cn.galvivo.modules.live_trtc.presenter

import api.ApiClient
import app.live.ui.LiveChannelView
import cn.galvivo.modules.live_trtc.bean.StationHotBean
import cn.galvivo.modules.live_trtc.contract.HomeLiveChannelContract
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils
import com.uber.autodispose.AutoDispose
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeLiveChannelPresenter(view: LiveChannelView) : HomeLiveChannelContract.Presenter(view) {
    /**
     * Sent as the first request argument and increased by the number of items returned, so it acts
     * as an item offset: after two responses of 20 items each, the next request sends 40.
     */
    private var page: Int = 0
    private val pageSize: Int = 20

    /**
     * @param isRefresh 是否刷新
     * */
    override fun joinChannel(isRefresh: Boolean, categoryId: String?, type: String?) {
        if (isRefresh) {
            page = 0;
        }
        ApiClient.getInstance().orCreateApiService.getStationHots(page, pageSize, categoryId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : SingleObserver<BaseResponse<StationHotBean>> {
                    override fun onSuccess(response: BaseResponse<StationHotBean>) {
                        if (response.state == 200) {
                            var isNotEmpty: Boolean = ValidationUtils.isCollectionNotEmpty(response.data?.hot_items)
                            var hasMore = false
                            if (isNotEmpty) {
                                // hasMore is true only when 20 or more items came back. An empty
                                // or missing list leaves hasMore false and page unchanged, yet the
                                // call is still reported as a success.
                                hasMore = (response.data?.hot_items?.size ?: 0) >= 20
                                //修改页码
                                page += (response.data?.hot_items?.size ?: 0)
                            }
                            // A non-200 state is reported to the view as a failure.
                            view.responseChannelData(true, hasMore, response.data?.hot_items, isRefresh)
                        } else {
                            view.responseChannelData(false, false, null, isRefresh)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // Request or parsing errors get the same failure call as a non-200 state, and
                    // page is left unchanged so the same offset is requested again.
                    override fun onError(e: Throwable) {
                        view.responseChannelData(false, false, null, isRefresh)
                    }


                })

    }
}

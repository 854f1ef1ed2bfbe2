/*
 * Connects a CloudWorkView to a CloudDiskDataSource: loadData fetches a page of cloud-disk entries
 * and routes it to first-page or load-more view callbacks, and deleteWork3 sends a delete request
 * behind a progress dialog, then resets and refreshes the view. Each method subscribes at once and
 * returns the Disposable, so the caller owns cancellation.
 */
package app.create.presenter

import android.content.Context

import ads.CloudDiskDataSource
import ads.CloudWorkView
import app.ad2.CloudDiskSourceImpl
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * The data source defaults to CloudDiskSourceImpl, but any CloudDiskDataSource can be passed in.
 */
class CloudDiskFragmentPresenter(mView: CloudWorkView, mModel: CloudDiskDataSource = CloudDiskSourceImpl()) {

    var mView: CloudWorkView = mView
        private set
    private var mModel: CloudDiskDataSource = mModel

    /**
     * 加载数据
     * */
    fun loadData(kind: String, page: Int, pageSize: Int): Disposable {
        // Page 0 is a fresh load: the swipe indicator is shown and the view reset first, and the
        // result goes to showSuccessView or showErrorView. Any other page, e.g. 1, goes to
        // afterLoadMore or afterLoadMoreError and leaves the swipe indicator alone.
        return if (0 == page) {
            mView.showSwipe()
            mView.beforeInitData()
            val subscriber = mModel.loadCloudDisk(kind, page, pageSize)
                    .subscribeWith(object : DisposableObserver<CloudDiskEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: CloudDiskEntity) {
                            mView.showSuccessView(t)
                            mView.dismissSwipe()
                        }

                        override fun onError(e: Throwable) {
                            mView.showErrorView()
                            // The indicator is dismissed on error as on success, so either outcome
                            // ends the refresh.
                            mView.dismissSwipe()
                            mView.showTip("数据获取失败")
                        }

                    })
            subscriber
        } else {
            val subscriber = mModel.loadCloudDisk(kind, page, pageSize)
                    .subscribeWith(object : DisposableObserver<CloudDiskEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: CloudDiskEntity) {
                            mView.afterLoadMore(t)
                        }

                        override fun onError(e: Throwable) {
                            mView.afterLoadMoreError(e)
                        }

                    })
            subscriber
        }
    }

    fun deleteWork3(postDeleteWorkEntity: PostDeleteWorkEntity): Disposable {
        // This requires the view to be a Context; otherwise the cast throws ClassCastException
        // before any request is sent.
        val progressDialog = AppUtil.showProgressDialog(mView as Context, "正在删除")
        val subscribeWith = mModel.deleteWork(postDeleteWorkEntity)
                .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: BaseResponse<Any>) {
                        // Falls back to the fixed text when the server message is null, then
                        // resets and refreshes the view.
                        mView.showTip(t.msg ?: "删除成功")
                        mView.beforeInitData()
                        mView.refreshUI()
                        AppUtil.safeDismiss(progressDialog)

                    }

                    override fun onError(e: Throwable) {
                        mView.showTip(e.message ?: "删除失败")
                        AppUtil.safeDismiss(progressDialog)
                    }

                })

        return subscribeWith
    }

}

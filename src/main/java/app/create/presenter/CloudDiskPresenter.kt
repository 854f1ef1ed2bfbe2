/*
 * Drives a CloudDraftView from a CloudDiskDataSource. loadData requests one page and chooses its
 * view callbacks by page number. deleteWork2 posts a delete behind a progress dialog, then resets
 * and refreshes the view. Both return the live Disposable, which the caller must dispose to stop
 * callbacks reaching a view that is gone.
 */
package app.create.presenter

import android.content.Context

import ads.CloudDiskDataSource
import ads.CloudDraftView
import app.ad2.CloudDiskSourceImpl
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * Any CloudDiskDataSource can replace the default CloudDiskSourceImpl.
 */
class CloudDiskPresenter(mView: CloudDraftView, mModel: CloudDiskDataSource = CloudDiskSourceImpl()) {

    var mView: CloudDraftView = mView
        private set
    private var mModel: CloudDiskDataSource = mModel

    /**
     * 加载数据
     * */
    fun loadData(kind: String, page: Int, pageSize: Int): Disposable {
        // With page 0, the view is reset and the swipe indicator shown before the request, then
        // hidden after either result. With page 2, the result only goes to afterLoadMore, or the
        // error to afterLoadMoreError.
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
                    mView.dismissSwipe()
                    // First-page errors show a fixed tip, and the Throwable is not passed on,
                    // unlike on the load-more path.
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

    fun deleteWork2(postDeleteWorkEntity: PostDeleteWorkEntity): Disposable {
        // The cast needs a CloudDraftView that is also a Context, or ClassCastException is thrown
        // before the delete starts.
        val progressDialog = AppUtil.showProgressDialog(mView as Context, "正在删除")
        val subscribeWith = mModel.deleteWork(postDeleteWorkEntity)
                .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
            override fun onComplete() {

            }

            override fun onNext(t: BaseResponse<Any>) {
                mView.showTip(t.msg ?: "删除成功")
                mView.beforeInitData()
                mView.refreshUI()
                AppUtil.safeDismiss(progressDialog)

            }

            override fun onError(e: Throwable) {
                mView.showTip(e.message ?: "删除失败")
                // The progress dialog is closed on success and on error alike.
                AppUtil.safeDismiss(progressDialog)
            }

        })

        return subscribeWith
    }

}

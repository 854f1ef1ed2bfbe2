/*
 * Sends three kinds of material requests to the API service and reports each outcome to the view:
 * a publish, a publish check, and an upload preparation built from media items. Each method runs
 * its call on the io scheduler and delivers the result on the Android main thread. It passes
 * results to the inherited view reference only when that reference is non-null. The three calls
 * are independent, and nothing in this class makes one wait for another.
 */
package app.export

import api.ApiClient
import app.base.mvp.ViewDelegate
import app.material.view.MaterialEditView
import app.material.view.MaterialPublishView
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.PublishCheckBean
import cn.galvivo.bean.PublishCheckInfo
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.main.model.bean.MaterialPrepareBean
import cn.galvivo.modules.main.model.bean.MaterialPrepareList
import cn.galvivo.modules.main.model.bean.MaterialPublishBean
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class MaterialPublishPresenter(view: MaterialPublishView) : ViewDelegate<MaterialPublishView>(view), MaterialEditView {
    override fun showPublishInfo(publishInfo: MaterialPublishInfo) {
        ApiClient.getInstance().orCreateApiService.publishMaterial(publishInfo)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<MaterialPublishBean>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(bean: BaseResponse<MaterialPublishBean>) {
                    // Success needs both state 200 and non-null data. Any other reply falls to the
                    // failure branch, which shows the server's msg, and shows nothing at all when
                    // msg is null.
                    if (bean.state == 200 && bean.data != null) {
                        if (view != null){
                            view!!.showPublishSuccess(bean.data!!)
                        }
                    } else {
                        if (bean.msg != null) {
                            if (view != null) view!!.showPublishFail(bean.msg!!)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Every error reaching onError maps to one fixed network-error text, not to
                    // the exception's message.
                    if (view != null) view!!.showPublishFail("网络异常")
                }
            })
    }

    override fun showCheckResult(publishInfo: PublishCheckInfo) {
        ApiClient.getInstance().orCreateApiService.checkPublish(publishInfo)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<PublishCheckBean>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(bean: BaseResponse<PublishCheckBean>) {
                    // Same success rule as publishing, but every failure, errors included, calls
                    // showPublishCheckFail with no message.
                    if (bean.state == 200 && bean.data != null) {
                        if (view != null) view!!.showPublishCheckSuccess(
                            bean.data!!
                        )
                    } else {
                        if (view != null) view!!.showPublishCheckFail()
                    }
                }

                override fun onError(e: Throwable) {
                    if (view != null) view!!.showPublishCheckFail()
                }
            })
    }

    override fun showMediaItems(upLoadList: List<MediaDataItem>) {
        // Items with a null mediaInfo are skipped, so the prepared file list can be shorter than
        // upLoadList. No check stops an empty list from being sent.
        val mediaInfoList = ArrayList<MediaInfo?>()
        for (item in upLoadList) {
            if (item.mediaInfo != null) {
                mediaInfoList.add(item.mediaInfo)
            }
        }
        // 生成上传参数
        val files: List<MaterialPrepareBean> = VideoCloudUtil.prepareMaterials(mediaInfoList)
        val materialPrepareList = MaterialPrepareList()
        materialPrepareList.file_list = files
        ApiClient.getInstance().orCreateApiService.prepareCloudUploadRx(materialPrepareList)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<MaterialPrepareList>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(bean: BaseResponse<MaterialPrepareList>) {
                    // Data is checked before state, so a reply with data counts as success
                    // whatever its state: state 500 with data still calls showPrepareSuccess. A
                    // reply with null data and state 200 reaches neither branch, and the view
                    // hears nothing.
                    if (bean.data != null) {
                        if (view != null) {
                            // The locally built files list is passed back alongside the server's
                            // reply, so the view gets both what was sent and what came back.
                            view!!.showPrepareSuccess(bean.data!!, files)
                        }
                    } else if (bean.state != 200) {
                        if (view != null) view!!.showPrepareFail()
                    }
                }

                override fun onError(e: Throwable) {
                    if (view != null) view!!.showPrepareFail()
                }
            })
    }
}

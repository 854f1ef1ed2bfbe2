/*
 * Decides whether one target's video may start by itself, starts it according to the network type,
 * and reports playback to the server. canAutoPlay and play combine the target's flags with the
 * shared PlaySettings.paused flag. The mobile-data dialog sets that flag: confirming sets it to
 * true and starts playback, and cancelling sets it to false. Both reports go through ApiClient
 * with an observer that only logs errors.
 */
package app.business

import api.ApiClient
import app.network.RxSchedulerTransformer
import app.state.PlaySettings
import cn.galvivo.bean.BaseTarget
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NetworkUtil
import io.reactivex.observers.DisposableObserver

class AutoPlayer(private val target: BaseTarget
                      , private val view: AutoPlayView
                      , private val sourcePage:String?) {

    /**
     * With wifi auto play enabled, the answer is true on wifi and, on mobile, only after the user
     * has accepted mobile data. Otherwise, mobile_auto_play alone decides, on any network.
     */
    fun canAutoPlay(): Boolean {
        return if (isWifiAutoPlay() && NetworkUtil.isWifiNetwork()) {
            true
        } else if (isWifiAutoPlay() && NetworkUtil.isMobileNetwork()) {
            PlaySettings.paused
        } else if (isMobileAutoPlay()) {
            true
        } else false
    }

    fun getAutoPlayView(): AutoPlayView {
        return view
    }

    fun isMobileAutoPlay():Boolean{
        return target.mobile_auto_play == 1
    }

    fun isWifiAutoPlay():Boolean{
        return target.wifi_auto_play == 1
    }

    /**
     * On mobile data without prior consent, this shows the dialog instead of playing. When the
     * network is neither wifi nor mobile, nothing happens.
     */
    fun play() {
        if (NetworkUtil.isWifiNetwork()) {
            view.startPlayback()
        } else if (PlaySettings.paused && NetworkUtil.isMobileNetwork()) {
            view.startPlayback()
        } else if (NetworkUtil.isMobileNetwork()) {
            showMobileDataDialog()
        }
    }

    fun showMobileDataDialog(){
        val dialog = CommonDialog(view.mContext)
        dialog.setMessage("正在使用移动网络，播放视频可能产生流量费用")
        dialog.setCancelText("取消")
        dialog.setConfirmText("继续播放")
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                PlaySettings.paused = false
            }

            override fun onConfirm() {
                PlaySettings.paused = true
                getAutoPlayView().startPlayback()
            }
        })
        dialog.show()
    }

    /**
     * Sends progress 0 with the fourth argument set to 1, while reportProgress sends the given
     * progress with 0 there.
     */
    fun reportPlayStart(){
        ApiClient.getInstance().orCreateApiService
                .reportPlay(target.id,target.duration.toLong(), 0, 1,sourcePage)
                .compose(RxSchedulerTransformer())
                .subscribeWith(PlayStartObserver())

    }

    fun reportProgress(progress:Long){
        ApiClient.getInstance().orCreateApiService
                .reportPlay(target.id,target.duration.toLong(), progress, 0,sourcePage)
                .compose(RxSchedulerTransformer())
                .subscribeWith(ProgressReportObserver())
    }


    /**
     * Responses are ignored. The returned Disposable is not kept, so these requests cannot be
     * cancelled from this class.
     */
    private class ProgressReportObserver :DisposableObserver<EmptyResponse>(){
        override fun onNext(t: EmptyResponse) {
        }

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
            LogUtil.logException(e)
        }
    }

    private class PlayStartObserver:DisposableObserver<EmptyResponse>(){
        override fun onNext(t: EmptyResponse) {
        }

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
            LogUtil.logException(e)
        }
    }

}

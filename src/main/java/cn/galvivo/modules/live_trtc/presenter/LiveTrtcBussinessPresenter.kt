/*
 * Runs the business side of a live room: it loads room info, stream parameters, gifts, lottery
 * config, first-recharge offers, user tasks and pendants, sends text, like and audio messages, and
 * polls a heartbeat for hosts. Results reach the screen through the nullable callbacks on param,
 * while shared state such as liveParam, roomInfo and follow_state is read from and written to
 * LiveUserInfoCache. Room-scoped calls read the room id from that cache at call time, so
 * loadLiveParams must have filled liveParam first; otherwise most requests send 0. onCreate starts
 * polling, the follow prompt and the gift and lottery loads, then builds the follow dialog, and
 * onDestroy releases the follow manager and dialog. Each Rx subscription made here is handed to
 * addSubscribe.
 */
package cn.galvivo.modules.live_trtc.presenter

import app.base.mvp.BaseViewModel
import app.community.FollowManager
import api.ApiClient
import cn.galvivo.modules.live_common.bean.LiveRoomPendantBean
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.modules.live_trtc.bean.HeartBeatBean
import cn.galvivo.modules.live_trtc.bean.LiveEggLotteryBean
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveFollowFeedBackResp
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryBean
import cn.galvivo.modules.live_trtc.bean.LiveLotteryDynamicConfigBean
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveSendAudioV630
import cn.galvivo.modules.live_trtc.bean.LiveSendLikeV630
import cn.galvivo.modules.live_trtc.bean.LiveSendTextBean
import cn.galvivo.modules.live_trtc.bean.LiveSendTextV630
import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.modules.live_trtc.bean.ShowFollowDialogResp
import cn.galvivo.modules.live_trtc.model_view.FansHostDialog
import cn.galvivo.modules.live_trtc.model_view.TextDialogParams
import cn.galvivo.modules.live_trtc.util.LiveResourceUtil
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.net.ApiUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import json.JsonUtil
import app.state.AppConstants
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import com.google.gson.reflect.TypeToken

/**
 * param carries the activity and the callbacks. Every callback is called with ?.invoke, so a
 * callback left null is skipped without error.
 */
class LiveTrtcBussinessPresenter(
    val param: LiveRoomCallbacks
) : BaseViewModel() {

    // 关注管理器 - 处理关注功能相关的业务逻辑
    private var followManager: FollowManager? = null
    /**
     * Created in onCreate and set back to null in onDestroy. While it is null, the show and
     * showFollowed calls made through it are skipped.
     */
    private var liveView: FansHostDialog? = null
    // log tag
    val tag = LiveTrtcBussinessPresenter::class.java.simpleName

    /**
     * Runs on the worker thread started by handleLotteryConfig. Every field is passed to
     * LiveResourceUtil.preload even when its bean is null, so a missing egg or hat bean makes each
     * of its preload calls receive null.
     */
    private fun preloadLotteryResources(configBean: LiveLotteryDynamicConfigBean, eggLotteryBean: LiveEggLotteryBean?, hatLotteryBean: LiveHatLotteryBean?) {
        // The PK start resource comes from the config itself, so it is preloaded even when both
        // lottery beans are absent.
        LiveResourceUtil.preload(configBean.live_pk_start)

        // 砸蛋
        LiveResourceUtil.preload(eggLotteryBean?.live_egg_up)

        LiveResourceUtil.preload(eggLotteryBean?.live_smash_egg_bronze)
        LiveResourceUtil.preload(eggLotteryBean?.live_smash_egg_golden)
        LiveResourceUtil.preload(eggLotteryBean?.live_smash_egg_silver)

        // 魔法帽
        LiveResourceUtil.preload(hatLotteryBean?.live_gold_magic_hat)
        LiveResourceUtil.preload(hatLotteryBean?.live_magic_hat_before_lottery)
        LiveResourceUtil.preload(hatLotteryBean?.live_magic_hat_transition)
        LiveResourceUtil.preload(hatLotteryBean?.live_magic_hat_waiting)
        LiveResourceUtil.preload(hatLotteryBean?.live_no_special_effect_magic_hat)
        LiveResourceUtil.preload(hatLotteryBean?.live_silver_magic_hat)
    }

    /**
     * Runs on the thread started by loadGiftInfosAsync. The collection check guards the loop, and
     * only gifts with a non-empty svga_url are preloaded, so a gift with an empty URL is skipped
     * without stopping the rest.
     */
    private fun preloadGiftResources(infos: GiftInfos) {
        if (ValidationUtils.isCollectionNotEmpty(infos.gift_list)) {
            for (giftInfo in infos.gift_list) {
                if (ValidationUtils.isStringNotEmpty(giftInfo.svga_url)) {
                    LiveResourceUtil.preload(giftInfo.svga_url)
                }
            }
        }
    }



    /**
     * Called from loadHeartBeat only when the room is living. The level-up is forwarded only when
     * live_level_update exists and both cur_level and update_title are non-empty; for example, a
     * set cur_level with an empty update_title sends nothing.
     */
    fun handleLiveLevelUpdate(heartBeatResponse: HeartBeatBean) {
        if (isActivityDestroyed(param.activity)) return
        if (heartBeatResponse.live_level_update != null &&
            ValidationUtils.isStringNotEmpty(heartBeatResponse.live_level_update.cur_level) &&
            ValidationUtils.isStringNotEmpty(heartBeatResponse.live_level_update.update_title)) {
            param.onLevelUpdate?.invoke(heartBeatResponse.live_level_update)
        }
    }

    //  弹窗关注主播
    fun checkShowFollowDialog() {
        // The prompt is for viewers only, so a cached liveParam that marks the host ends the
        // method before any timer is scheduled.
        if (!ActivityUtils.isActivityAlive(param.activity)) return
        // 主播不弹出关注弹层
        val liveRoomInfo = LiveUserInfoCache.liveParam
        if (liveRoomInfo != null && (liveRoomInfo.isHost)) return
        
        val roomInfo = LiveUserInfoCache.roomInfo
        // The delay is in seconds. A value of 30 waits 30 s before asking the server, while null,
        // 0 or a negative value skips the prompt completely.
        val timeDelay = roomInfo?.show_follow_dialog_time
        
        if (timeDelay != null && timeDelay > 0) {
            Observable.timer(timeDelay.toLong(), TimeUnit.SECONDS)
                .flatMap { 
                    ApiClient.getInstance().orCreateApiService.getShowFollowDialog(
                        "" + LiveUserInfoCache.liveParam?.room_id
                    ) 
                }
                .compose(RxSchedulers.ioToMainTransformer<BaseResponse<ShowFollowDialogResp>>())
                .subscribe(object : Observer<BaseResponse<ShowFollowDialogResp>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<ShowFollowDialogResp>) {
                        val dialogBean = t.data
                        val showDialog = dialogBean?.show_follow_dialog
                        val currentRoomInfo = LiveUserInfoCache.roomInfo
                        
                        // follow_state is read again from the cache when the response arrives. A
                        // user who followed during the delay, so the state is no longer 0, gets no
                        // prompt, and a null state also suppresses it.
                        if (currentRoomInfo?.follow_state != null && 
                            currentRoomInfo.follow_state == 0 && 
                            showDialog == true) {
                            
                            val hostIcon = LiveUserInfoCache.roomInfo?.host_icon_url
                            val hostName = LiveUserInfoCache.roomInfo?.host_name
                            
                            // requestFollowFeedBack is passed as the callback in the dialog
                            // params. The String? it is called with becomes buttonStr there.
                            val params = TextDialogParams(
                                param.activity,
                                hostIcon,
                                hostName,
                                this@LiveTrtcBussinessPresenter::requestFollowFeedBack
                            )
                            // The prompt is dropped if the dialog has not been created yet or has
                            // already been destroyed.
                            liveView?.show(params)
                        }
                    }

                    // A failure of the timer or the request is ignored, so no prompt is shown and
                    // nothing is retried.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    /*********************************************用户操作 *******************************************************************************/
    /**
     * 关注主播
     */
    fun refreshFollowState() {
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }
        // The manager is created lazily on the first call and reused afterwards; onDestroy
        // disposes of it and clears it.
        if (followManager == null) {
            followManager = FollowManager()
        }
        // Missing cached values fall back to defaults: the host id to "", the follow state to 0
        // and the room id to 0.
        val hostId = LiveUserInfoCache.liveParam?.host_id ?: ""
        val isFollowed = LiveUserInfoCache.roomInfo?.follow_state ?: 0
        val roomId = LiveUserInfoCache.liveParam?.room_id ?: 0
        
        // The current follow state is passed in along with the ids. On success the returned state
        // is cached and onExit runs, while a failure leaves the cache unchanged and invokes
        // nothing.
        followManager?.toggleFollow("live", hostId, isFollowed, roomId, object : FollowManager.FollowCallback {
            override fun onSuccess(followState: Int?) {
                // followState is nullable and is stored as received, so a null result clears the
                // cached state.
                LiveUserInfoCache.roomInfo?.follow_state = followState
                param.onExit?.invoke()
            }

            override fun onFailure() {
            }
        })
    }

    /**
     * 获取并更新礼物资源
     */
    fun getAndUpdateGiftData() {
        LogUtil.debug(tag, "getAndUpdateGiftData")
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }

        // Without a cached room id the request is never sent. The message senders behave
        // differently and fall back to room id 0.
        val roomId = LiveUserInfoCache.liveParam?.room_id ?: return
        ApiClient.getInstance().orCreateApiService
            .getGiftFilesList(roomId.toString() + "", "live")
            .compose(RxSchedulers.ioToMainTransformer<GiftInfos>())
            .subscribe(object : Observer<GiftInfos> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                // Preloading is handed to loadGiftInfosAsync, which moves it off the observer
                // thread.
                override fun onNext(giftInfos: GiftInfos) {
                    loadGiftInfosAsync(giftInfos)
                }

                override fun onError(e: Throwable) {
                    LogUtil.debug(tag, "getAndUpdateGiftData,error= " + e.message)
                }

                override fun onComplete() {}
            })
    }

    // 获取抽奖动态配置信息
    fun getLotteryDynamicConfigData() {
        LogUtil.debug(tag, "getLotteryDynamicConfigData")
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }

        // The request is a Single. It is subscribed on the io scheduler and observed on the main
        // thread, so onSuccess runs on the main thread.
        ApiClient.getInstance().orCreateApiService
            .getLotteryDynamicConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveLotteryDynamicConfigBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(t: BaseResponse<LiveLotteryDynamicConfigBean>) {
                    // Only state 200 with non-null data reaches handleLotteryConfig. A 200 with
                    // null data and any other state both just log msg.
                    if (t.state == 200) {
                        val configBean = t.data
                        configBean?.let {
                            handleLotteryConfig(it)
                        } ?: run {
                            LogUtil.debug(tag, "getLotteryDynamicConfigData,onSuccess error= " + t.msg)
                        }
                    } else {
                        LogUtil.debug(tag, "getLotteryDynamicConfigData,onSuccess error= " + t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.debug(tag, "getLotteryDynamicConfigData, onError error= " + e.message)
                }
            })
    }
    
    /*********************************************网络请求接口*******************************************************************************/

   //发送音频
   fun sendAudioMessage(content: String, audioPath: String, field: String?, audioTime: Int) {
       // field is stored as storage and audioTime as duration. The path and content are copied
       // unchanged.
       val message = LiveSendAudioV630()
       message.content = content
       message.audio_path = audioPath
       message.storage = field
       message.duration = audioTime

       // The room id falls back to 0 when no liveParam is cached.
       ApiClient.getInstance().orCreateApiService
           .sendLiveAudio(
               LiveUserInfoCache.liveParam?.room_id ?: 0,
               message
           )
           .compose(RxSchedulers.ioToMainTransformer<BaseResponse<EmptyResponse>>())
           .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
               override fun onSubscribe(d: Disposable) {
                   addSubscribe(d)
               }

               override fun onNext(t: BaseResponse<EmptyResponse>) {
                   // Any non-200 state shows the server msg, or "server error" when msg is null. A
                   // success shows nothing.
                   if (t.state != 200) {
                       ToastUtils2.showShortToast(t.msg ?: "server error")
                   }
               }

               // A transport or parse failure is logged and shown with the same generic toast as a
               // missing msg.
               override fun onError(e: Throwable) {
                   LogUtil.error(e)
                   ToastUtils2.showShortToast("server error")
               }

               override fun onComplete() {}
           })
    }

    // 发送点赞消息
    fun sendLikeMessage(content: String?) {

        val message = LiveSendLikeV630()
        // content is always this fixed string. The caller's argument goes into image_name, not
        // into content.
        message.content = "点亮了"
        message.image_name = content

        // The room id falls back to 0 when no liveParam is cached, the same as for the other
        // message senders.
        ApiClient.getInstance().orCreateApiService
            .sendLiveLikeV630(
                LiveUserInfoCache.liveParam?.room_id ?: 0,
                message
            )
            .compose(RxSchedulers.ioToMainTransformer<BaseResponse<EmptyResponse>>())
            .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<EmptyResponse>) {
                    if (t.state != 200) {
                        ToastUtils2.showShortToast(t.msg ?: "server error")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.error(e)
                    ToastUtils2.showShortToast("server error")
                }

                override fun onComplete() {}
            })
    }

    // 发送文本消息
    fun sendTextMessage(content: String?) {

        val message = LiveSendTextV630()
        message.content = content

        ApiClient.getInstance().orCreateApiService
            .sendLiveText(
                LiveUserInfoCache.liveParam?.room_id ?: 0,
                message
            )
            .compose(RxSchedulers.ioToMainTransformer<BaseResponse<LiveSendTextBean>>())
            .subscribe(object : Observer<BaseResponse<LiveSendTextBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<LiveSendTextBean>) {
                    // A non-200 state shows msg, or "server error" if msg is null, and never
                    // invokes a callback.
                    if (t.state != 200) {
                        ToastUtils2.showShortToast(t.msg ?: "server error")
                    } else {
                        if (t.data != null) {
                            // Runs only for state 200 with non-null data. cloud_game_joined can
                            // itself be null and is forwarded unchanged.
                            param.onLiveStateChanged?.invoke(t.data?.cloud_game_joined)
                        }
                    }
                }

                // A failed request is logged and toasted, and onLiveStateChanged is not called.
                override fun onError(e: Throwable) {
                    LogUtil.error(e)
                    ToastUtils2.showShortToast("server error")
                }

                override fun onComplete() {}
            })
    }

    /**
     * Called on every polling tick. It is public, so it can also be called directly for a single
     * check.
     */
    fun loadHeartBeat() {
        // just(0) only triggers the chain; the map wraps the synchronous ApiUtils.getHeartBeat
        // call so that it runs under the chain's scheduling.
        Observable.just(0)
            .map<HeartBeatBean> {
                var heartBeatResponse = HeartBeatBean()
                try {
                    val bean = ApiUtils.getHeartBeat("" + LiveUserInfoCache.liveParam?.room_id)
                    // Both a thrown exception and a null result fall back to a default
                    // HeartBeatBean. onNext therefore always gets a value, and the living value of
                    // that default decides whether a failed request triggers a reconnect.
                    heartBeatResponse = bean ?: heartBeatResponse
                } catch (e: Exception) {
                    LogUtil.error(e)
                }
                heartBeatResponse
            }
            .compose(RxSchedulers.ioToMainTransformer<HeartBeatBean>())
            .subscribe(object : Observer<HeartBeatBean> {

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(heartBeatResponse: HeartBeatBean) {
                    // When the room is not living, the server msg is toasted if present and
                    // onReconnect runs. Every later poll that sees the same state repeats both.
                    if (heartBeatResponse.living) {
                        handleLiveLevelUpdate(heartBeatResponse)
                    } else {
                        heartBeatResponse.msg?.let {
                            ToastUtils2.showShortToast(it)
                        }
                        param.onReconnect?.invoke()
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {}
            })
    }

    fun loadFirstRecharge() {
        ApiClient.getInstance().orCreateApiService.firstRechargeShop
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveFirstRechargeBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(response: BaseResponse<LiveFirstRechargeBean>) {
                    // Only state 200 is forwarded, with true and data that may be null. Other
                    // states and errors are dropped without notice.
                    if (response.state == 200) {
                        param.onFirstRecharge?.invoke(true, response.data)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    fun loadUserTask() {
        ApiClient.getInstance().orCreateApiService
            .liveUserTasks
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveUserTaskBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(response: BaseResponse<LiveUserTaskBean>) {
                    // Unlike the first-recharge load, this one also requires non-null data before
                    // the callback runs.
                    if (response.state == 200 && response.data != null) {
                        param.onUserTask?.invoke(true, response.data)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    fun loadRoomPendant() {
        ApiClient.getInstance().orCreateApiService.getLiveRoomPendant(
            LiveUserInfoCache.liveParam?.room_id ?: 0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveRoomPendantBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(response: BaseResponse<LiveRoomPendantBean>) {
                    if (response.state == 200) {
                        val beanData = response.data
                        // act_list is forwarded even when data is null, in which case the callback
                        // receives null.
                        param.onPendants?.invoke(true, beanData?.act_list)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /** The room's live background is about to change: the room info, which holds it, is loaded again. */
    fun onBeforeUpdateLiveBg() {
        loadRoomInfo()
    }

    fun loadRoomInfo() {
        // The visitor credentials go into the query only when both id and atk are present. If only
        // one of them is set, neither is sent.
        val params = AppConstants.visitorUser
        var validId: String? = null
        var validAtk: String? = null
        if (params != null) {
            validId = params.id
            validAtk = params.atk
        }
        val paramsMap = HashMap<String, String>()
        if (validId != null && validAtk != null) {
            paramsMap["id"] = validId
            paramsMap["atk"] = validAtk
        }

        val liveInfo = LiveUserInfoCache
        if (liveInfo.liveParam != null) {
            // source is sent unless it is -1; for example, a source of 3 becomes "3". With no
            // cached liveParam no source is added and the room id sent is 0.
            if (liveInfo.liveParam?.source != -1) {
                paramsMap["source"] = liveInfo.liveParam?.source.toString() + ""
            }

        }

        ApiClient.getInstance().orCreateApiService.getRoomInfo(
            liveInfo.liveParam?.room_id ?: 0,
            paramsMap
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<RoomInfoBean>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(response: BaseResponse<RoomInfoBean>) {
                    // Only state 200 reaches onRoomInfo, with data that may be null. Errors are
                    // swallowed.
                    if (response.state == 200) {
                        param.onRoomInfo?.invoke(true, response.data)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    fun loadLiveParams() {
        val params = AppConstants.visitorUser
        var validId: String? = null
        var validAtk: String? = null
        if (params != null) {
            validId = params.id
            validAtk = params.atk
        }
        val refreshParams = HashMap<String, String>()
        // The same rule as in loadRoomInfo applies: both credentials or none.
        if (validId != null && validAtk != null) {
            refreshParams["id"] = validId
            refreshParams["atk"] = validAtk
        }

        // 调用API并发送请求
        ApiClient.getInstance().orCreateApiService.getStreamInfo(
            LiveUserInfoCache.liveParam?.room_id ?: 0,
            refreshParams
        ).compose(RxSchedulers.ioToMainTransformer<ResponseBody>())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(responseBody: ResponseBody) {
                    // 解析响应体的内容
                    val jsonString = responseBody.string()
                    // The body is read as raw text and parsed here rather than by the converter;
                    // the cast assumes the parse yields a BaseResponse, and response.data may
                    // still be null, in which case the cached liveParam is kept.
                    val response = JsonUtil.fromJson<BaseResponse<LiveParamBean>>(
                        jsonString,
                        object : TypeToken<BaseResponse<LiveParamBean?>?>() {}.type
                    ) as BaseResponse<LiveParamBean>
                    // 存储响应的数据到缓存
                    val liveInfo = LiveUserInfoCache
                    // The cached params are overwritten only when data is present.
                    if (response.data != null) {
                        liveInfo.liveParam = response.data
                    }
                    // The role is recomputed from whatever params are cached, including old params
                    // kept when this response carried no data.
                    if (liveInfo.liveParam != null) {
                        // 主播为 1，其余为 4
                        liveInfo.liveParam?.roleType =
                            if (liveInfo.liveParam?.isHost == true) 1 else 4
                    }
                    // 通知参数更新
                    param.onParamUpdate?.invoke(response.data, response.state, response.msg)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {}
            })
    }

    /**
     * Reports which dialog button the user chose. Only "follow" can update the cached follow state
     * and mark the dialog as followed.
     */
    fun requestFollowFeedBack(buttonStr: String?) {
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }

        // A missing room id is sent as the text of a null value, because toString is applied to
        // the nullable id.
        ApiClient.getInstance().orCreateApiService
            .sendFollowDialogFeedback(
                LiveUserInfoCache.liveParam?.room_id.toString() + "", buttonStr
            )
            .compose(RxSchedulers.ioToMainTransformer<BaseResponse<LiveFollowFeedBackResp>>())
            .subscribe(object : Observer<BaseResponse<LiveFollowFeedBackResp>> {
                // This subscription is passed to addSubscribe, so it is tracked with the
                // others.
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<LiveFollowFeedBackResp>) {
                    if ("follow" == buttonStr) {
                        // A null data or follow_state fails this check, so null is never
                        // written into follow_state.
                        if (t.data?.follow_state != null && t.data?.follow_state != 0) {
                            val roomInfoBean = LiveUserInfoCache.roomInfo
                            roomInfoBean?.follow_state = t.data?.follow_state
                            // 显示已关注
                            liveView?.showFollowed(true)

                        }
                    }
                    // onExit runs for every delivered response, whatever the button or state,
                    // including a follow that returned state 0.
                    param.onExit?.invoke()
                }

                // A failed feedback request invokes nothing, so onExit does not run and the dialog
                // is left as it is.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /*********************************************动作处理 *******************************************************************************/

    // 发送文本消息
    fun sendText(text: String) {
        // Delegates directly to sendTextMessage. Empty or blank text is not checked here.
        sendTextMessage(text)
    }

    // 启动心跳轮询
    fun startHeartBeatPolling() {
        if (isActivityDestroyed(param.activity)) {
            return
        }
        // Only hosts poll, so a viewer or a missing liveParam returns without scheduling.
        // liveParam is read when this runs, so if onCreate runs before loadLiveParams has cached
        // it, no polling starts.
        if (LiveUserInfoCache.liveParam?.isHost != true) {
            return
        }
        // The first tick comes after 3 s and the next ones every 3 s after that. Each tick starts
        // its own loadHeartBeat request, so a slow response does not delay the next tick and
        // responses can overlap.
        Observable.interval(3000L, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer<Long>())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(l: Long) {
                    // 每3秒执行一次心跳检测
                    loadHeartBeat()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * The loads are started first and liveView is assigned last. The follow prompt reads liveView
     * only in its delayed response.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtil.debug(tag, "onCreate")

        // 启动心跳轮询
        startHeartBeatPolling()

        // 加载关注反馈弹窗数据
        checkShowFollowDialog()

        getAndUpdateGiftData()

        getLotteryDynamicConfigData()

        // 初始化关注弹窗
        liveView = FansHostDialog()
        liveView?.init()
    }

    /**
     * super.onDestroy runs before the manager and dialog are released. A response that arrives
     * later finds liveView null and skips the dialog calls.
     */
    override fun onDestroy() {
        LogUtil.debug(tag, "onDestroy")
        super.onDestroy()

        // 清理各种管理器实例
        followManager?.dispose() // 释放关注管理器
        // Clearing the field makes a later refreshFollowState create a new manager instead of
        // reusing the disposed one.
        followManager = null
        liveView?.onDestroy() // 销毁关注弹窗View
        liveView = null
    }

    /**
     * Returns early when the activity is gone or infos is null. Otherwise each call starts a new
     * plain thread, so repeated gift loads preload in parallel.
     */
    fun loadGiftInfosAsync(infos: GiftInfos?) {
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }
        if (infos == null) {
            return
        }
        // The activity check happens only before the thread starts. A preload that is already
        // running continues after the screen closes.
        Thread {
            preloadGiftResources(infos)
        }.start()
    }

    fun handleLotteryConfig(data: LiveLotteryDynamicConfigBean) {
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }

        // Both beans may be null. They are captured once here, so the caches and the preload
        // thread use the same values.
        val eggLotteryBean = data.egg_lottery
        val hatLotteryBean = data.hat_lottery
        // The caches are filled before preloading starts, so readers of LotteryCache and
        // livePkStart see the new config even while resources are still loading.
        LotteryCache.eggLotteryBean = data.egg_lottery
        LotteryCache.hatLotteryBean = data.hat_lottery
        LiveUserInfoCache.livePkStart = data.live_pk_start
        // Preloading runs on a new plain thread per config, in the same way as the gift preload.
        Thread {
            preloadLotteryResources(data, eggLotteryBean, hatLotteryBean)
        }.start()
    }

}

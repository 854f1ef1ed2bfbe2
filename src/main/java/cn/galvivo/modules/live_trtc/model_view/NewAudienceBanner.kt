/*
 * Shows a two-line greeting for a viewer who just joined, inside a container found in the parent
 * view, and hides it three seconds later. initView must run first. It inflates the banner layout
 * into that container and finds the text view, but does nothing once the activity is no longer
 * alive. Each showNewAudienceComeIn call makes the container visible, writes the name and joined
 * text, and starts a timer. The timer's disposable is kept in hideTimer and also registered
 * through addSubscribe.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.SpanUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class NewAudienceBanner(private var activity:Activity?,private var parentView:View?) : BaseViewModel() {

    private val tag = NewAudienceBanner::class.java.simpleName
    private var inflater:LayoutInflater? = null
    private var container:RelativeLayout? = null
    private var textView:TextView?=null
    /**
     * Holds only the latest hide timer, so the next greeting can cancel it.
     */
    private var hideTimer:Disposable? = null

    override fun initView() {
        super.initView()
        LogUtil.debug(tag, "initView")
        if (!ActivityUtils.isActivityAlive(activity)) return
        inflater = LayoutInflater.from(activity)
        container = parentView?.findViewById(R.id.newComeView)
        // The layout is inflated without a parent. After addView it carries the params the
        // container gave it, which are then stretched to fill the container.
        val view = inflater?.inflate(R.layout.layout_live_new_come_view, null)
        container?.addView(view)
        val param = view?.layoutParams
        param?.width = ViewGroup.LayoutParams.MATCH_PARENT
        param?.height = ViewGroup.LayoutParams.MATCH_PARENT
        view?.layoutParams = param
        textView = view?.findViewById(R.id.textView)
    }

    fun showNewAudienceComeIn(msg:LiveIMHostSayHello){
        LogUtil.debug(tag,"showNewAudienceComeIn,msg="+msg)
        if (!ActivityUtils.isActivityAlive(activity)) return
        container?.visibility = View.VISIBLE
        // The name and joined text go on separate lines, each with its own colour.
        SpanUtils.with(textView)
                .append("" + msg.joined_user_name)
                .setForegroundColor(Color.parseColor("#ffffff"))
                .appendLine()
                .append("" + msg.joined_text)
                .setForegroundColor(Color.parseColor("#ccffffff"))
                .create()
        // Each call replaces the earlier timer, so a newer greeting stays for its full three
        // seconds.
        hideTimer?.dispose()
        // When the timer fires, onNext hides the whole container. Completion and errors are
        // ignored.
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object :
                        Observer<Long> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                        // Stored so the next call's dispose stops this timer before it hides a
                        // newer greeting.
                        hideTimer = d
                    }

                    override fun onNext(t: Long) {
                        container?.visibility = View.GONE
                    }

                    override fun onError(e: Throwable) {
                    }
                })


    }


}

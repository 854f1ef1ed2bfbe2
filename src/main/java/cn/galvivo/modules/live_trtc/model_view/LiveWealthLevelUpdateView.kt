/*
 * Shows a wealth-level upgrade banner in a live room. Each received message reveals a container
 * and plays the message's SVGA animation. After a 1900 ms timer, it fills a text view with
 * coloured segments built from the message's text items. The views are looked up from rootView in
 * initView, so initView must run before onReceiveLiveWealthLevelUpdate; until then every view
 * reference is null and the calls change nothing. When the animation ends or fails, the container,
 * animation view and text view are hidden together, and the timer's disposable is handed to the
 * base class through addSubscribe.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIMWealthLevelUpdate
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.SpanUtils2
import cn.galvivo.util.SvgaUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 财富等级升级横幅
 */
class LiveWealthLevelUpdateView : BaseViewModel {
    private val logTag = "LiveModelViewWealthLevelUpdate"
    /**
     * Outer banner container, made visible on each message and hidden again by the animation
     * callbacks and by onDestroy.
     */
    var containerView: View? = null
    var svgaView: SVGAImageView? = null
    var messageView: TextView? = null
    var activity: Activity? = null;
    var rootView: View
    /**
     * @param rootView 用于findViewById
     */
    constructor(activity: Activity?, rootView: View) {
        this.activity = activity
        this.rootView = rootView
    }

    override fun initView() {
        containerView = rootView.findViewById(R.id.layout_host_name_text)
        svgaView = rootView.findViewById(R.id.iv_level_upgrade)
        messageView = rootView.findViewById(R.id.tv_live_host_name)
    }

    override fun onCreateWithBundle(saveInstanceState: Bundle?) {
        super.onCreateWithBundle(saveInstanceState)
    }

    /**
     * Passing true to stopAnimation also clears the current frame, so nothing stays drawn after
     * the banner is hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        containerView?.visibility = View.GONE
        svgaView?.stopAnimation(true)
    }

    /**
     * A null msg still shows the container, uses an empty SVGA URL and later renders an empty
     * segment list.
     */
    fun onReceiveLiveWealthLevelUpdate(msg: LiveIMWealthLevelUpdate?) {
        LogUtil.d(logTag, "onReceiveLiveWealthLevelUpdate,msg=" + msg)
        containerView?.visibility = View.VISIBLE
        var svgaUrl = msg?.svga_url ?: ""
        SvgaUtil.showSvga(svgaUrl, svgaView, object : SvgaUtil.SvgaCallback{
            override fun onStart() {
            }

            // End of playback and a load error take the same path, so the text is hidden with the
            // animation even if it is still within its display delay.
            override fun onFinished(loopCount: Int) {
                containerView?.visibility = View.GONE
                svgaView?.visibility = View.GONE
                messageView?.visibility = View.GONE
            }

            override fun onError() {
                containerView?.visibility = View.GONE
                svgaView?.visibility = View.GONE
                messageView?.visibility = View.GONE
            }
        })
        //文本消息,延迟1900毫秒后显示
        Observable.timer(1900, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<Long> {
                    // The timer's disposable goes to the base class through addSubscribe.
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    // Builds one map per item whose kind is "text", holding its content under
                    // "string" and its parsed colour under "color"; other kinds are skipped. For
                    // example, two text items "A" and "B" give two maps, with the first string
                    // being "    A".
                    override fun onNext(t: Long) {
                        var systemList = msg?.list
                        var map: HashMap<String, Any?>
                        var mapList: ArrayList<HashMap<String, Any?>> = ArrayList();
                        if (systemList != null && systemList.isNotEmpty()) {
                            for (systemItem in systemList) {
                                if (systemItem.kind == "text")//文本
                                {
                                    map = HashMap()
                                    //富文本片段,第一段前面加缩进
                                    var txt = systemItem.content;
                                    // indexOf finds the first equal item, so only position 0 of
                                    // the full list (or an item equal to it) gets the four-space
                                    // indent; if that item is not text, no segment is indented.
                                    if (systemList.indexOf(systemItem) == 0)
                                        txt = "    " + txt
                                    map["string"] = txt
                                    // The colour string must be in a form Color.parseColor
                                    // accepts, such as "#RRGGBB" or a colour name.
                                    map["color"] = Color.parseColor(systemItem.color)
                                    mapList.add(map)
                                    LogUtil.d(logTag, "onReceiveLiveWealthLevelUpdate,map=" + map)
                                }
                            }
                        }
                        // This runs even when mapList is empty, so the text view is made visible
                        // in every case.
                        var spannableText = SpanUtils2.buildSpannableText(mapList)

                        messageView?.visibility = View.VISIBLE
                        messageView?.text = spannableText
                        LogUtil.d(logTag, "onReceiveLiveWealthLevelUpdate,text=" + spannableText)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })

        //根据屏幕宽度设置svg大小
        try {
            // The animation is fixed at 420 x 450 dp. On a narrower screen the view is shifted
            // left by half the overflow: a width of 1260 px on a 1080 px screen gives leftMargin
            // -90.
            var width = DensityUtils.dp2px(420f);//180+240
            var height = DensityUtils.dp2px(450f);//210+240
            var screenWidth = ScreenUtils.getScreenWidth()
            //设置大小
            var layoutParams: RelativeLayout.LayoutParams? = svgaView?.getLayoutParams() as? RelativeLayout.LayoutParams
            layoutParams?.width = width.toInt();
            layoutParams?.height = height.toInt();
            layoutParams?.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (width > screenWidth) {
                layoutParams?.leftMargin = -(width.toInt() - screenWidth)/2 ;
            }
            LogUtil.d(logTag, "onReceiveLiveWealthLevelUpdate,width=$width,height=$height,screenWidth=$screenWidth")

            //设置文本
            try {
                var textLayoutParams: RelativeLayout.LayoutParams? = messageView?.getLayoutParams() as? RelativeLayout.LayoutParams
                // The text sits 239 dp below the top, and its leftMargin uses the same formula
                // without the width check: 1260 px on a 1080 px screen gives -90, while 1000 px on
                // a 1080 px screen gives +40.
                textLayoutParams?.topMargin = DensityUtils.dp2px(239f)
                textLayoutParams?.leftMargin = -(width.toInt() - screenWidth) / 2;
                layoutParams?.addRule(RelativeLayout.CENTER_HORIZONTAL)
                messageView?.layoutParams = textLayoutParams
            } catch (e:Exception){
                LogUtil.e(e)
            }
            // The animation's params are applied after the inner block, so a failure while placing
            // the text still leaves the animation sized.
            svgaView?.setLayoutParams(layoutParams)
        }catch (e:Exception){
            LogUtil.e(e)
        }
    }
}

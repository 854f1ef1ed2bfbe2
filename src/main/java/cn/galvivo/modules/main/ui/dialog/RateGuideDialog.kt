/*
 * Shows a rating prompt filled from a RateGuideInfo, with buttons to rate the app, open the FAQ or
 * close. onCreate sets the layout, binds text and image, and logs an exposure event; each button
 * then dismisses the dialog and logs a comment_pop_click event with its own type. Only the rate
 * button also reports the rating to the server, without waiting for or using the reply.
 */
package cn.galvivo.modules.main.ui.dialog

import analytics2.StatUtil
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.RateGuideInfo
import cn.galvivo.modules.main.ui.activity.FAQActivity
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ActivityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class RateGuideDialog(mContext: Context, val info: RateGuideInfo?) : BaseDialog(mContext),
    View.OnClickListener {

    private val context: Context
    init {
        context = mContext
    }

    override fun getTitle(): String = "评价"
    override fun onClick(view: View) {
        when(view.id) {
            // Opens the app's rating flow on the top activity and sends the rating report before
            // the dialog is dismissed.
            R.id.tv_comment -> {//评价
                AppUtil.appComment(ActivityUtils.getTopActivity())
                postRateGuide()
                dismiss()
                val json = JSONObject()
                json.put("type", "good_comment")
                StatUtil.onEvent("comment_pop_click", json)
            }
            R.id.tv_suggest -> {
                //建议
                FAQActivity.showActivityInNewTask(ActivityUtils.getTopActivity(), false)
                dismiss()
                val json = JSONObject()
                json.put("type", "feedback")
                StatUtil.onEvent("comment_pop_click", json)
            }
            R.id.iv_close -> {
                //关闭
                dismiss()
                val json = JSONObject()
                json.put("type", "close")
                StatUtil.onEvent("comment_pop_click", json)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window!!.setBackgroundDrawableResource(R.drawable.bg_alert_new);
        super.onCreate(savedInstanceState)
        // bindViews must run after setContentView, since it looks every view up by id.
        setContentView(R.layout.dialog_rate_guide)
        bindViews(info)
        StatUtil.onEvent("comment_pop_exp", null)
    }

    /**
     * With a null info every text is set to null, which a TextView shows as empty.
     */
    private fun bindViews(info: RateGuideInfo?) {
        val ivMaskCover = findViewById<ImageView>(R.id.iv_icon)
        ImageLoader.loadImageLegacyNoTransform(context.applicationContext, info?.icon, 0, ivMaskCover)
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = info?.title
        val tvContent: TextView = findViewById(R.id.tv_content)
        tvContent.text = info?.content
        val tvComment: TextView = findViewById(R.id.tv_comment)
        val tvSuggest: TextView = findViewById(R.id.tv_suggest)
        tvComment.text = info?.btnComment
        tvSuggest.text = info?.btnSuggest
        // The dialog itself handles all three clicks through onClick.
        findViewById<View>(R.id.iv_close).setOnClickListener(this)
        tvComment.setOnClickListener(this)
        tvSuggest.setOnClickListener(this)
    }

    /**
     * The request runs on the IO scheduler and reports on the main thread to RateGuideSubscriber,
     * which ignores both result and error.
     */
    private fun postRateGuide() {
        ApiClient.getInstance()
            .apiService
            .submitAppStoreComment()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RateGuideSubscriber())
    }
}

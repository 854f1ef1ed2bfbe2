/*
 * Shows the result of a host certification review as one of three panels (fail, waiting or
 * success) and lets the user act on it. A caller opens it through start, which puts place, status,
 * civil URL and the union flag into the intent. onCreate reads those values back, binds the views
 * and then calls initView, which picks the panel and sets the click handlers. The waiting panel's
 * button asks the server again, and VerifiedResultObserver then switches panels and rewrites place
 * and isUnionAnchor, which the fail button later passes on.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.bean.UserVerifiedResultBean
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class LiveHostCertificationResultActivity : BaseActivity() {
    lateinit var layoutFail: RelativeLayout
    lateinit var layoutWaiting: RelativeLayout
    lateinit var layoutSuccess: RelativeLayout
    lateinit var ivBack: ImageView
    lateinit var tvFail: TextView
    lateinit var tvWait: TextView
    lateinit var tvSuccess: TextView
    var place:String? = null
    /**
     * Expected to hold one of the CERTIFICATION_* codes; any other value matches no branch in
     * initView, so all three panels keep the visibility set in the layout.
     */
    var status:Int = 0
    var civilUrl: String? = null
    var isUnionAnchor = false
    private val disposables = CompositeDisposable()

    companion object {
        // If context is null, no activity is started. The extra keys used here must match the ones
        // onCreate reads back.
        fun start(context: Context?, place: String?, status: Int, civilUrl: String?, isUnionAnchor: Boolean) {
            val intent = Intent(context, LiveHostCertificationResultActivity::class.java)
            intent.putExtra("place", place)
            intent.putExtra("status", status)
            intent.putExtra("civil_url", civilUrl)
            intent.putExtra("is_union_anchor", isUnionAnchor)
            context?.startActivity(intent)
        }

        const val CERTIFICATION_FAIL: Int = 0
        const val CERTIFICATION_WAITING: Int = 1
        const val CERTIFICATION_SUCCESS: Int = 2
    }

    @SuppressLint("AutoDispose")
    fun initView() {
        when (status) {
            CERTIFICATION_FAIL -> {
                layoutFail.visibility = View.VISIBLE
                layoutWaiting.visibility = View.GONE
                layoutSuccess.visibility = View.GONE
            }
            CERTIFICATION_WAITING -> {
                layoutFail.visibility = View.GONE
                layoutWaiting.visibility = View.VISIBLE
                layoutSuccess.visibility = View.GONE
            }
            CERTIFICATION_SUCCESS -> {
                layoutFail.visibility = View.GONE
                layoutWaiting.visibility = View.GONE
                layoutSuccess.visibility = View.VISIBLE
            }
        }

        ivBack.setOnClickListener {
            finish()
        }
        // Passes the current place and isUnionAnchor, which a refresh may have rewritten since the
        // screen opened.
        tvFail.setOnClickListener {
            //to云工会发起认证
            LiveCertificationAnchorUnionActivity.start(this, place, isUnionAnchor, civilUrl)
        }
        // Each tap sends a new request, and each request's Disposable joins the shared
        // disposables. Repeated taps can leave several requests running at once.
        tvWait.setOnClickListener {
            //refresh
            ApiClient.getInstance().orCreateApiService.getVerifiedResult()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(VerifiedResultObserver(this))
        }
        // Opens civilUrl in H5Activity and then closes this screen, so Back does not return here.
        tvSuccess.setOnClickListener {
            //审核成功
            H5Activity.showActivity(this, civilUrl, true)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_anchor_certification_result)
        layoutFail = findViewById(R.id.layoutFail)
        layoutWaiting = findViewById(R.id.layoutWaiting)
        layoutSuccess = findViewById(R.id.layoutSuccess)
        ivBack = findViewById(R.id.ivBack)
        tvFail = findViewById(R.id.tvFail)
        tvWait = findViewById(R.id.tvWait)
        tvSuccess = findViewById(R.id.tvSuccess)
        place = intent.getStringExtra("place")
        // A missing extra falls back to 0, which is CERTIFICATION_FAIL, so the fail panel shows.
        status = intent.getIntExtra("status",0)
        civilUrl = intent.getStringExtra("civil_url")
        isUnionAnchor = intent.getBooleanExtra("is_union_anchor", false)
        // Must come after the findViewById calls and the extras are read. Reading a lateinit view
        // before it is assigned throws.
        initView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    // 按认证审核状态刷新页面
    internal class VerifiedResultObserver(activity: LiveHostCertificationResultActivity) :
        SingleObserver<BaseResponse<UserVerifiedResultBean>> {
        /**
         * The observer holds the activity strongly and hands its Disposable to the activity, which
         * disposes it in onDestroy so no reply reaches a destroyed activity's views.
         */
        private val activity: LiveHostCertificationResultActivity = activity
        override fun onSubscribe(d: Disposable) {
            activity.disposables.add(d)
        }
        override fun onSuccess(t: BaseResponse<UserVerifiedResultBean>) {
            // A null body or any state other than 200 only shows the server's message and leaves
            // the panels as they are.
            if (t.data == null || t.state != 200) {
                ToastUtils2.showShortToast(t.msg)
                return
            }

            val bean = t.data
            // Mapping: 1 is a failed ordinary anchor, 2 shows a toast and leaves the waiting panel
            // up, 3 is success, and 4 is a failed union anchor. Any other value changes nothing.
            // Each branch hides only the waiting panel, since a refresh starts from it.
            when (bean.getAudit_status()) {
                1-> {
                    // 普通主播-审核失败
                        activity.layoutFail.visibility = View.VISIBLE
                        activity.layoutWaiting.visibility = View.GONE
                        activity.isUnionAnchor = false
                        // For example, with status 1, a later tap on tvFail starts the union
                        // certification with place "vanilla_anchor" and isUnionAnchor false.
                        activity.place = "vanilla_anchor"
                }
                2->ToastUtils2.showShortToast(t.msg)
                3->{
                    activity.layoutSuccess.visibility = View.VISIBLE
                    activity.layoutWaiting.visibility = View.GONE
                }
                4->{
                    activity.layoutFail.visibility = View.VISIBLE
                    activity.layoutWaiting.visibility = View.GONE
                    activity.isUnionAnchor = true
                    activity.place = "union_anchor"
                }
            }
        }
        override fun onError(e: Throwable) {
            // Any failure shows a fixed message and leaves the panels and fields unchanged, so the
            // user can tap again.
            ToastUtils2.showShortToast("server error")
        }

    }
}

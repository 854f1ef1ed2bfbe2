/*
 * Shows the templates of one creation theme as a paged two-column grid under a collapsing header.
 * onCreate reads the theme and class ids from the intent, sets up the list and asks a new
 * presenter for the first page; results come back through showSuccessView or showFailureView from
 * the TemplateView interface. Each successful page either replaces or extends the adapter data and
 * moves the page cursor to the value carried by the last returned item, and the next load-more
 * request reuses that cursor. The header text, images and the back and share click listeners are
 * set only when the first page arrives.
 */
package cn.galvivo.modules.main.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.album_new.ui.activity.Create2PreTemplateActivity
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.CreateRecommendTopic
import cn.galvivo.modules.main.model.bean.CreateThemeTemplateBean
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.adapter.CreateThemesTemplateAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.view.LoadMoreFooterView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.android.material.appbar.AppBarLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import ads.TemplateView
import app.util2.ImageLoader
import app.richtext.RichTextHelper
import app.create.presenter.CreateThemeTemplatePresenter

class CreateThemeTemplateActivity : BaseActivity(), TemplateView, OnLoadMoreListener{

    lateinit var rrivAvatar: RoundRectImageView
    lateinit var tvTitleName: TextView
    lateinit var tvDesc: TextView
    lateinit var ivShare: ImageView
    lateinit var appBar: AppBarLayout
    lateinit var ivBack: ImageView
    lateinit var ivHeaderBg: ImageView
    lateinit var tvTitle: TextView
    lateinit var recyclerView: RecyclerView
    /**
     * Cursor sent with every load. 0 means the first page, and after each success it is
     * overwritten with the page value of the last returned item rather than incremented here.
     */
    private var page = 0
    private lateinit var mAdapter: CreateThemesTemplateAdapter
    private var themeId = ""
    private var classId = ""
    private val pageSize = 20
    private val titleShowOffsetDp = 152
    private val place = "creation_theme"
    private val kind = "creation"
    private val TAG = "CreateThemeTemplateActivity"

    /**
     * Guests are sent to the login screen and no share starts. For logged-in users the request
     * carries the theme id with the fixed kind and place values, and it opens only while activity
     * is non-null.
     */
    fun share(v: View){
        if (!ServerHandler.isLoggedIn()) {
            // 跳转到登陆界面
            DefaultWechatLoginActivity.showActivity(activity, "share", false)
            return
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
        val rq = RequestShareBody()
        rq.id = "$themeId"
        rq.kind = kind
        rq.place = place
        activity?.let {
            CommonShareActivity.start(it, rq)
        }
    }
    fun createPresenter(): CreateThemeTemplatePresenter {
        return CreateThemeTemplatePresenter(this)
    }

    fun bindTopicInfo(themeInfo: CreateRecommendTopic) {
        ivBack.setOnClickListener{
            finish()
        }
        ivShare.setOnClickListener {
            share(it)
        }
        ImageLoader.loadBlurredImageWithRadius(activity, themeInfo.logo_url, 2131100551, 25, 10, ivHeaderBg)
        tvTitle.text = themeInfo.name
        // verticalOffset is 0 when expanded and grows negative while collapsing, so it is negated
        // before the comparison. Example: an offset worth -100dp gives 100dp, below 152dp, so the
        // title stays gone; at -160dp it becomes visible.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset * -1 < AppUtil.dp2px(titleShowOffsetDp.toFloat())) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
            }
        })

        ImageLoader.loadImageSimple(activity, themeInfo.logo_url, rrivAvatar)
        tvTitleName.text = themeInfo.name
        tvDesc.text = themeInfo.text_desc
    }

    fun initView() {
        /* 沉浸式状态栏设置 */
        StatusBarUtil.setStatusBarColor(
            this,
            ContextCompat.getColor(MyApplication.getAppContext(), R.color.transparent)
        )
        StatusBarUtil.setStatusBarLightMode(this, true)
        // The adapter starts empty and is filled by showSuccessView; reaching the end of the list
        // calls onLoadMore on this activity.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        mAdapter = CreateThemesTemplateAdapter(arrayListOf())
        recyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data as List<CreateVideoItem>
            val item = data[position]
            SensorsDataAutoTrackHelper.trackViewOnClick(view)

            // Clicks that arrive while the activity is closing are ignored, so no new screen is
            // started from it.
            if (this@CreateThemeTemplateActivity.isFinishing
                || this@CreateThemeTemplateActivity.isDestroyed) {
                return@setOnItemClickListener
            }
            // Items without a place fall back to create_tab, which also keeps the later non-null
            // assertion from failing.
            var place = item.place
            if (TextUtils.isEmpty(place)) {
                place = "create_tab"
            }
            Create2PreTemplateActivity.start(
                activity,
                item.type,
                place!!,
                "" + item.id,
                themeId,
                "" + item.id, classId
            )
        }

        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_theme_templates)
        recyclerView = findViewById(R.id.recyclerView)
        ivBack = findViewById(R.id.ivBack)
        ivShare = findViewById(R.id.ivShare)
        ivHeaderBg = findViewById(R.id.ivHeaderBg)
        tvTitle = findViewById(R.id.tvTitle)
        appBar = findViewById(R.id.appBar)
        rrivAvatar = findViewById(R.id.rrivAvatar)
        tvTitleName = findViewById(R.id.tvTitleName)
        tvDesc = findViewById(R.id.tvDesc)
        // Missing extras become empty strings, so the loads below never send null ids.
        themeId = intent.getStringExtra("theme_id") ?: ""
        classId = intent.getStringExtra("class_id") ?: ""
        initView()
        mCompositeDisposable.add(createPresenter().loadThemeTemplates(themeId, classId, page, pageSize))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Requests whatever page the cursor holds, which is the value taken from the last item of the
     * previous result.
     */
    override fun onLoadMore() {
        mCompositeDisposable.add(createPresenter().loadThemeTemplates(themeId, classId, page, pageSize))
    }

    override fun showFailureView(msg: String?) {
        ToastUtils2.show(msg)
        // A failed first load only shows the toast. Later failures also put the load-more footer
        // into its failed state.
        if (page > 0) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun showSuccessView(data: CreateThemeTemplateBean) {
        // An empty template list ends paging, and the cursor and header stay as they were.
        if (ValidationUtils.isEmpty(data.templates)) {
            mAdapter.loadMoreModule.loadMoreEnd()
            return
        }

        // page > 0 marks a load-more result, which is appended before the footer is reset.
        // Otherwise the first page replaces the data.
        if (page > 0) {
            mAdapter.addData(data.templates)
            mAdapter.loadMoreModule.loadMoreComplete()
        } else {
            mAdapter.setNewInstance(data.templates)
        }

        if (page == 0) {
            bindTopicInfo(data.theme_info)
        }

        // The next cursor comes from the server: if the last item reports page 3, the next
        // onLoadMore asks for page 3.
        page = (data.templates[data.templates.size - 1] as CreateVideoItem).page
    }


    companion object {
        /**
         * Opens the screen without a class filter by passing an empty class id.
         */
        fun start(context: Context, themeId: String) {
            startWithClass(context, themeId, "")
        }

        fun startWithClass(context: Context, themeId: String, classId: String) {
            val intent = Intent(context, CreateThemeTemplateActivity::class.java)
            intent.putExtra("theme_id", themeId)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }

}

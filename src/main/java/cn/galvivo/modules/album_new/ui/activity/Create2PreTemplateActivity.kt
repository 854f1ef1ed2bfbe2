/*
 * Shows a vertical pager of pre-built templates loaded for the class, demo and theme ids taken
 * from the launch intent. onCreate reads the extras, binds the views into companion fields and
 * asks a new Create2PreTemplatePresenter for the data. The presenter answers through
 * showSuccessView or showFailureView. On success the bean is stored in
 * Create2PreTemplateFragment.beanMap under beanKey. The pager adapter gets only that key and the
 * page count, so pages look the bean up in the shared map, and onDestroy removes the entry again.
 * start builds the intent with the same extra names that onCreate reads.
 */
package cn.galvivo.modules.album_new.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.template.PreTemplateCreateView

import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean
import cn.galvivo.modules.album_new.presenter.Create2PreTemplatePresenter
import cn.galvivo.modules.album_new.ui.adapter.Create2PreTemplateAdapter
import cn.galvivo.modules.album_new.ui.fragment.Create2PreTemplateFragment
import cn.galvivo.ui.view.VerticalViewPager
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class Create2PreTemplateActivity : BaseActivity(), PreTemplateCreateView {

    /**
     * Values read from the intent in onCreate; a missing string extra becomes an empty string and
     * a missing type becomes -1.
     */
    var demoId: String = ""
    var sourceType: Int = -1
    var place: String = ""
    var themeDemoId: String = ""
    var themeId: String = ""
    var classId: String = ""
    /**
     * Key of this screen's bean in Create2PreTemplateFragment.beanMap; it stays empty until a load
     * returns at least one template.
     */
    var beanKey: String = ""
    var pagerAdapter: Create2PreTemplateAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558496)
        bindViews()
        demoId = intent.getStringExtra("demo_id") ?: ""
        sourceType = intent.getIntExtra("type", -1)
        place = intent.getStringExtra("place") ?: ""
        themeDemoId = intent.getStringExtra("theme_demo_id") ?: ""
        themeId = intent.getStringExtra("theme_id") ?: ""
        classId = intent.getStringExtra("class_id") ?: ""

        initStatusBar()
        backIcon?.setOnClickListener(this::onBackClick)
        // The returned subscription is added to mCompositeDisposable; a fresh presenter is built
        // for every request.
        mCompositeDisposable.add(createPresenter().getData(classId, demoId, themeId))
        createButton?.setOnClickListener(this::onCreateClick)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The entry is removed only when a key was assigned, which happens only after a load with
        // a non-empty demo_list.
        if (ValidationUtils.isStringNotEmpty(beanKey) && !Create2PreTemplateFragment.beanMap.isEmpty()) {
            Create2PreTemplateFragment.beanMap.remove(beanKey)
        }
    }

    /**
     * Hides the content area and shows the failure layout; an empty message shows no toast.
     */
    override fun showFailureView(msg: String) {
        contentLayout?.visibility = View.GONE
        failureLayout?.visibility = View.VISIBLE
        if (ValidationUtils.isStringNotEmpty(msg)) {
            ToastUtils2.showShortToast(msg)
        }
    }

    /**
     * Hides both the content and failure layouts first. With no templates only the empty layout
     * and its text are shown; otherwise showTemplates fills the pager.
     */
    override fun showSuccessView(data: Create2PreTemplateBean) {
        contentLayout?.visibility = View.GONE
        failureLayout?.visibility = View.GONE
        if (data.demo_list.isEmpty()) {
            emptyLayout?.visibility = View.VISIBLE
            emptyText?.text = MyApplication.getAppContext().getString(2131887644)
        } else {
            showTemplates(data)
        }
    }

    fun showTemplates(data: Create2PreTemplateBean) {
        // A key is taken on the first load and reused afterwards, so a retry replaces the entry
        // that onDestroy removes.
        if (beanKey.isEmpty()) beanKey = AppUtil.getUUID()
        Create2PreTemplateFragment.beanMap[beanKey] = data
        // The adapter receives the key and page count instead of the bean, so the map entry is
        // written before the adapter is set and pages read their data from beanMap.
        pagerAdapter = Create2PreTemplateAdapter(
            fmManager,
            beanKey,
            data.demo_list.size,
            sourceType,
            place
        )
        viewPager?.offscreenPageLimit = 6
        viewPager?.adapter = pagerAdapter
        // Opens at the index the bean names as current; for example, current_index 2 shows the
        // third template first.
        viewPager?.currentItem = data.current_index
    }

    /**
     * Colors the status bar, turns its light mode off and sizes viewPlaceHolder to the status bar
     * height. viewPlaceHolder must already be bound or the !! throws, so bindViews runs before
     * this in onCreate.
     */
    fun initStatusBar() {
        StatusBarUtil.setStatusBarColor(
            this,
            ContextCompat.getColor(MyApplication.getAppContext(), 2131100648)
        )
        StatusBarUtil.setStatusBarLightMode(
            this, false
        )
        var statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        val layoutParams = viewPlaceHolder!!.layoutParams
        layoutParams.height = statusBarHeight
        viewPlaceHolder?.layoutParams = layoutParams
    }

    fun createPresenter(): Create2PreTemplatePresenter {
        var presenter = Create2PreTemplatePresenter(this)
        return presenter
    }

    /**
     * Requests the data again with the stored ids, the same call onCreate makes, and then reports
     * the click to the analytics SDK.
     */
    @SensorsDataInstrumented
    private fun onCreateClick(v: View) {
        mCompositeDisposable.add(createPresenter().getData(classId, demoId, themeId))
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Closes the screen; onDestroy then clears this screen's map entry.
     */
    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Fills the companion view fields; it must run before initStatusBar and before any presenter
     * callback, because both use these fields.
     */
    private fun bindViews() {
        backIcon = findViewById(2131363898)
        createButton = findViewById(2131370074)
        viewPager = findViewById(2131370668)
        viewPlaceHolder = findViewById(2131370674)
        contentLayout = findViewById(2131366082)
        failureLayout = findViewById(2131366568)
        emptyLayout = findViewById(2131362622)
        emptyText = findViewById(2131369440)
    }

    companion object {
        @JvmField
        var backIcon: ImageView? = null

        @JvmField
        var createButton: TextView? = null

        // 纵向ViewPager
        @JvmField
        var viewPager: VerticalViewPager? = null

        // 状态栏占位View
        @JvmField
        var viewPlaceHolder: View? = null

        @JvmField
        var contentLayout: RelativeLayout? = null

        // 获取数据失败提示
        @JvmField
        var failureLayout: LinearLayout? = null

        // 空视图引导
        @JvmField
        var emptyLayout: ConstraintLayout? = null

        @JvmField
        var emptyText: TextView? = null

        /**
         * The type is stored as an int extra and the rest as strings; a null context builds the
         * intent but starts nothing.
         */
        fun start(
            context: Context?, type: Int, place: String, themeDemoId: String,
            themeId: String, demoId: String, classId: String
        ) {
            var intent = Intent(context, Create2PreTemplateActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("place", place)
            intent.putExtra("theme_demo_id", themeDemoId)
            intent.putExtra("theme_id", themeId)
            intent.putExtra("demo_id", demoId)
            intent.putExtra("class_id", classId)
            context?.startActivity(intent)
        }
    }
}

/*
 * Base activity with a presenter that only needs to be Destroyable. In onCreate it runs the hooks
 * initBeforeContent, initStatusBar, initAfterStatusBar and initData, with the content view set
 * between initBeforeContent and initStatusBar. The content comes from either a layout resource or
 * a ready-made View supplied by the subclass. It also pins the font scale at 1 on every resource
 * lookup, and keeps getIntent pointing at the newest delivered intent.
 */
package cn.galvivo.mvp.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import app.base.mvp.BaseView
import app.base.mvp.Destroyable
import cn.galvivo.application.BaseActivity

abstract class BaseVpActivity<T : Destroyable> : BaseActivity(), BaseView {

    /**
     * Built by getPresenter before super.onCreate, so it already exists for anything
     * super.onCreate triggers. It is destroyed in onDestroy.
     */
    var mPresenter: T? = null

    /**
     * 资源文件id，默认为 -1 。
     * 请赋值为业务ui的资源id。
     */
    @LayoutRes
    open val layoutRes: Int = -1
    /**
     * 内容ui。仅在未设置layoutRes时显示
     */
    open val contentView: View? = null
    /**
     * 日志标志
     */
    val tag: String = javaClass.simpleName

    /**
     * 设置内容前执行
     */
    open fun initBeforeContent() {

    }

    /**
     * 状态栏设置后，执行初始化
     */
    open fun initAfterStatusBar() {

    }

    /**
     * Forcing fontScale to 1 on every call makes sp-sized text ignore the system font-size
     * setting. The shared configuration object is changed in place and pushed back through
     * updateConfiguration.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        configuration.fontScale = 1f
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    /**
     * 初始化数据
     */
    open fun initData() {

    }

    /**
     * 初始化状态栏
     */
    open fun initStatusBar() {

    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = getPresenter()
        super.onCreate(savedInstanceState)
        //设置内容前
        initBeforeContent()
        // Content is set only when exactly one source is given. For example, layoutRes set to a
        // real id with contentView null inflates the layout; both set, or both unset, leaves the
        // activity without a content view.
        if (layoutRes != -1 && contentView == null) {
            setContentView(layoutRes)
        } else if (layoutRes == -1 && contentView != null) {
            setContentView(contentView)
        }
        //初始化status bar
        initStatusBar()
        initAfterStatusBar()
        //初始化数据
        initData()
    }

    override fun onDestroy() {
        // The presenter is destroyed before super.onDestroy, while the activity is still fully
        // alive.
        mPresenter?.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the one delivered to the
        // reused activity rather than the original launch intent.
        this.intent = intent
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 创建Presenter
     * @return
     */
    abstract  fun getPresenter(): T?

}

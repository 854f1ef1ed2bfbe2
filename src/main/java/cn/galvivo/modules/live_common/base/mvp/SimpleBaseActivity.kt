/*
 * Base activity without a presenter. Calls run in this order: beforeOnCreate before the platform
 * onCreate, then the layout from getLayoutId, then initViews.
 */
package cn.galvivo.modules.live_common.base.mvp

import android.content.Context
import android.os.Bundle

import androidx.annotation.LayoutRes

import cn.galvivo.application.BaseActivity

/**
 * 普通的Activity, 不支持mvp
 */
abstract class SimpleBaseActivity : BaseActivity() {
    protected val pageName: String = this::class.java.simpleName

    /**
     * True once the activity is finishing or destroyed.
     */
    protected val isRecycled: Boolean
        get() = this@SimpleBaseActivity.isFinishing || this@SimpleBaseActivity.isDestroyed

    val context: Context
        get() = this@SimpleBaseActivity

    /**
     * 在oncreate之前的初始化操作, 在[BaseActivity.onCreate]的上面
     */
    open fun beforeOnCreate() {

    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before the window and content view exist.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews(savedInstanceState)
    }

    /**
     * 初始化页面
     */
    protected abstract fun initViews(savedInstanceState: Bundle?)
}

/*
 * Base activity that builds its presenter during onCreate. Calls run in this order:
 * beforeOnCreate, then the platform onCreate, then the layout from getLayoutId, then
 * initPresenter, then initViews. As a result, initViews can already call getPresenter and
 * getContext.
 */
package cn.galvivo.modules.live_common.base.mvp

import android.content.Context
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle

import cn.galvivo.application.BaseActivity

import mvp.MvpView

abstract class MvpBaseActivity<T : BasePresenter<*>> : BaseActivity(), MvpView<T> {

    protected val pageName: String = this::class.java.simpleName

    private var mPresenter: T? = null
        set

    /**
     * True once the activity is finishing or destroyed.
     */
    protected open val isRecycled: Boolean
        get() = this@MvpBaseActivity.isFinishing || this@MvpBaseActivity.isDestroyed

    /**
     * Throws IllegalStateException if initPresenter returned null.
     */
    override fun getPresenter(): T {
        return this@MvpBaseActivity.mPresenter ?: throw IllegalStateException("please override initPresenter()")
    }

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    override fun getContext(): Context {
        return this@MvpBaseActivity
    }

    open fun initPresenter(): T? {
        return null
    }

    /**
     * 在oncreate之前的初始化操作
     */
    open fun beforeOnCreate() {

    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before the platform onCreate, so the window and content view do not exist yet.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // A null result leaves mPresenter unset instead of clearing an earlier value.
        initPresenter()?.let {
            this@MvpBaseActivity.mPresenter = it
        }
        initViews(savedInstanceState)
    }

    /**
     * 初始化页面
     */
    protected abstract fun initViews(savedInstanceState: Bundle?)
}

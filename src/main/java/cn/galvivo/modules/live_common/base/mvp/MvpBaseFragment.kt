/*
 * Base fragment whose presenter is created right after the layout is inflated. The host context is
 * stored in onAttach, and getContext returns that stored value. Calls run in this order: onAttach
 * stores the context, onCreateView inflates getLayoutId and calls createPresenter, then
 * onViewCreated calls initViews. So initViews can rely on both the presenter and the context.
 */
package cn.galvivo.modules.live_common.base.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle

import cn.galvivo.modules.main.ui.fragment.BaseFragment

import mvp.MvpView

/**
 * 支持Mvp的fragment,不支持Fragment懒加载
 */
abstract class MvpBaseFragment<T: BasePresenter<*>> : BaseFragment(), MvpView<T> {
    private var presenter: T? = null
    /**
     * Set in onAttach. Reading it earlier throws, because the property is lateinit.
     */
    private lateinit var mContext: Context

    /**
     * Throws IllegalStateException if createPresenter returned null.
     */
    override fun getPresenter(): T {
        return presenter ?: throw IllegalStateException("please override createPresenter()")
    }

    fun requireHostContext() = mContext

    /**
     * Returns a non-null context, unlike the nullable framework version. It stays set after
     * detach.
     */
    override fun getContext() = requireHostContext()

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    open fun createPresenter(): T? {
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setHostContext(context)
    }

    fun setHostContext(context: Context) {
        this.mContext = context
    }

    @LayoutRes
    abstract fun getLayoutId(savedInstanceState: Bundle?): Int

    abstract fun initViews(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getLayoutId(savedInstanceState), container, false)
        // The presenter is created after inflation but before onViewCreated.
        createPresenter()?.let {
            this@MvpBaseFragment.presenter = it
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }
}

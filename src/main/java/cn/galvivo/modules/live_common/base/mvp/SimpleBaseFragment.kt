/*
 * Base fragment without a presenter. It stores the host context in onAttach and returns it from
 * getContext. The view comes from getLayoutId in onCreateView, and initViews runs in onViewCreated
 * on that view.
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

/**
 * 不支持Mvp的fragment,不支持Fragment懒加载
 *
 */
abstract class SimpleBaseFragment : BaseFragment() {
    /**
     * Set in onAttach. Reading it earlier throws, because the property is lateinit.
     */
    private lateinit var mContext: Context

    fun requireHostContext() = mContext

    /**
     * Returns a non-null context, unlike the nullable framework version. It stays set after
     * detach.
     */
    override fun getContext() = requireHostContext()

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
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
        // Inflates with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        return inflater.inflate(getLayoutId(savedInstanceState), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }
}

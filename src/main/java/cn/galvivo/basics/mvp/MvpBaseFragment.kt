/*
 * Base fragment that also acts as the MvpView for its presenter. onAttach stores the context, and
 * onCreateView inflates the subclass layout without attaching it, then stores the result of
 * createPresenter. onViewCreated then calls initView, by which time getPresenter works if a
 * presenter was created.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseFragment
import mvp.MvpView

abstract class MvpBaseFragment<T : BasePresenter<*>> : BaseFragment(), MvpView<T> {

    private var presenter: T? = null

    override fun getPresenter(): T {
        // Throws IllegalStateException when createPresenter returned null, which is the default.
        return presenter ?: throw IllegalStateException("please override createPresenter()")
    }

    lateinit var mContext: Context

    override fun getContext(): Context {
        return mContext
    }

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    @LayoutRes
    abstract fun getLayoutId(savedInstanceState: Bundle?): Int

    open fun createPresenter(): T? {
        return null
    }

    abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(getLayoutId(savedInstanceState), container, false)
        // A null result leaves any earlier presenter in place, since only non-null values are
        // assigned.
        createPresenter()?.let {
            presenter = it
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }
}

/*
 * Base fragment without a presenter. onAttach stores the context, and onCreateView inflates the
 * subclass layout without attaching it to the container. onViewCreated then passes that root view
 * to initView.
 */
package cn.galvivo.basics.mvc

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseFragment

abstract class SimpleBaseFragment : BaseFragment() {

    /**
     * Set in onAttach; because it is lateinit, reading it earlier throws.
     */
    lateinit var mContext: Context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Returns a non-null context, so it works only after onAttach.
     */
    override fun getContext(): Context {
        return mContext
    }

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    @LayoutRes
    abstract fun getLayoutId(savedInstanceState: Bundle?): Int

    abstract fun initView(rootView: View, savedInstanceState: Bundle?)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(getLayoutId(savedInstanceState), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }
}

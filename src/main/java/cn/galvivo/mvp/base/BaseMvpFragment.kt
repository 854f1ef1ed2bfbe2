/*
 * Fragment counterpart of the reflective presenter base. onCreateView only inflates layoutId.
 * onViewCreated then creates the presenter, runs initView, attaches this fragment as the view and
 * calls the presenter's onCreate. The presenter is destroyed and cleared in onDestroyView, so a
 * fragment whose view is created again, for example when it returns from the back stack, builds a
 * fresh presenter each time. Pause, resume, start, stop and configuration changes are forwarded
 * only while a presenter exists.
 */
package cn.galvivo.mvp.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.mvp.BasePresenter2
import app.base.mvp.MvpView
import cn.galvivo.modules.main.ui.fragment.BaseFragment

abstract class BaseMvpFragment<V : MvpView, P : BasePresenter2<V>> : BaseFragment(), MvpView {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it only lives as long as the
     * fragment's view.
     */
    var presenter: P? = null
    /**
     * 获取presenter的Class
     * @return presenter的Class
     */
    abstract fun getPresenterClass(): Class<P>?

    /**
     * 布局资源id
     */
    abstract fun layoutId(): Int

    abstract fun initView()


    //初始化presenter
    fun initPresenter() {
        if (getPresenterClass() == null) {
            presenter = null
            return
        }
        try {
            // Requires a public no-argument constructor. On failure the trace is printed and
            // presenter stays null, so every later forwarded call is skipped.
            presenter = getPresenterClass()?.newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter?.onConfigurationChanged(newConfig)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(layoutId(),container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
           // onDestroyView runs before onDestroy and has already set presenter to null, so in that
           // usual order this call finds nothing to destroy.
           presenter?.onDestroy()
        presenter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tearing the presenter down with the view keeps it from holding on to a view hierarchy
        // that no longer exists.
        presenter?.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
       presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
      presenter?.onResume()
    }

    override fun onStart() {
        super.onStart()
     presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
    presenter?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        initView()
        // The cast relies on the concrete fragment also implementing V.
        presenter?.attachView(this as V)
        presenter?.onCreate(savedInstanceState)
    }

}

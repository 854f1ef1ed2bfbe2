/*
 * Base activity that creates a presenter by reflection from the class a subclass names, attaches
 * itself to it as the view and forwards each lifecycle callback to it. onCreate sets the layout,
 * then creates the presenter, then runs initView, and only then attaches the view and calls the
 * presenter's onCreate. This means initView runs before the presenter has a view.
 */
package cn.galvivo.mvp.base

import android.content.res.Configuration
import android.os.Bundle
import app.base.mvp.BasePresenter2
import app.base.mvp.MvpView
import cn.galvivo.application.BaseActivity

abstract class BaseMvpActivity<V : MvpView, P : BasePresenter2<V>> : BaseActivity(), MvpView {

    /**
     * Null when getPresenterClass returns null, when construction fails, or after onDestroy. Every
     * forwarded call uses ?. so a missing presenter is simply skipped.
     */
    var mPresenter: P? = null

    abstract fun getPresenterClass(): Class<P>?

    abstract fun layoutId(): Int

    abstract fun initView()

    fun initPresenter() {
        if (getPresenterClass() == null) {
            mPresenter = null
            return
        }
        try {
            // newInstance needs a public no-argument constructor. If it throws, the stack trace is
            // printed and mPresenter keeps its previous value, which is null on first creation.
            mPresenter = getPresenterClass()?.newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mPresenter?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initPresenter()
        initView()
        // The cast relies on the concrete subclass also implementing V.
        mPresenter?.attachView(this as V)
        mPresenter?.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.onResume()
    }

    override fun onStart() {
        super.onStart()
        mPresenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mPresenter?.onStop()
    }

}

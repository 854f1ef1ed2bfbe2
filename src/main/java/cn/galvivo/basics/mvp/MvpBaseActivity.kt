/*
 * Base activity pairing a screen with an optional presenter. onCreate runs beforeOnCreate,
 * platform setup and setContentView, then stores whatever initPresenter returns. It calls initView
 * last, so initView can already use getPresenter.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseActivity

abstract class MvpBaseActivity<T : BasePresenter<*>> : BaseActivity() {
    private var presenter: T? = null
    private val pageName2 = this::class.java.simpleName

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    init {
        // Copies the concrete subclass's simple name into pageName during construction.
        pageName = pageName2
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initPresenter(): T? {
        return null
    }

    abstract fun initView(savedInstanceState: Bundle?)

    override val context: Context
        get() = this

    open fun beforeOnCreate() {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initPresenter()?.let {
            presenter = it
        }

        initView(savedInstanceState)
    }

    fun getPresenter(): T {
        // Throws IllegalStateException when initPresenter returned null, which is the default.
        return presenter ?: throw IllegalStateException("please override initPresenter()")
    }

    open fun isRecycled(): Boolean {
        return isFinishing || isDestroyed
    }
}

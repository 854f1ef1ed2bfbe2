/*
 * Base activity without a presenter: onCreate calls the beforeOnCreate hook before platform setup,
 * then sets the subclass layout, then calls initView2.
 */
package cn.galvivo.basics.mvc

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import cn.galvivo.basics.BaseActivity

abstract class SimpleBaseActivity : BaseActivity() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView2(savedInstanceState: Bundle?)

    override val context: Context
        get() = this

    open fun beforeOnCreate() {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView2(savedInstanceState)
    }

    val isRecycled: Boolean
        get() {
            // True once the activity is finishing or has already been destroyed.
            return isFinishing || isDestroyed
        }
}

/*
 * Shows a static screen; on creation the activity only inflates a fixed layout resource.
 */
package cn.galvivo.modules.group.activity

import android.os.Bundle

import cn.galvivo.application.BaseActivity

class GroupAdminAddTipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558550)
    }

}

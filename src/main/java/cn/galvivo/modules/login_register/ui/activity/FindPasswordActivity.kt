/*
 * Shows the forgot-password screen from its layout and does nothing else; the password login page
 * opens it through start().
 */
package cn.galvivo.modules.login_register.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.galvivo.R
import cn.galvivo.application.BaseActivity

class FindPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
    }

    companion object {

        /**
         * 启动忘记密码页面
         */
        fun start(context: Context) {
            // No extras are attached, so this screen receives nothing from its caller.
            val intent = Intent(context, FindPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }
}

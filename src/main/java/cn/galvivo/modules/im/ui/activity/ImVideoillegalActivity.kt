/*
 * Shows the fragment_video_illegal layout as a screen, with no logic beyond BaseActivity's
 * creation.
 */
package cn.galvivo.modules.im.ui.activity

import android.os.Bundle
import cn.galvivo.R
import cn.galvivo.application.BaseActivity

class ImVideoillegalActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_video_illegal)
    }
}

/*
 * Shows one album image full screen and lets the user pick it. The caller passes a picture URL and
 * an integer id as extras, the picture is loaded into the main image view, and confirming sends
 * that same id back as the activity result. onCreate binds the views before initView wires the
 * clicks and initData reads the extras, so neither touches an unset lateinit field.
 */
package cn.galvivo.modules.material.activity

import cn.galvivo.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.application.BaseActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class AlbumImageDetailActivity : BaseActivity() {
    lateinit var iv_back: ImageView
    lateinit var tv_confirm: TextView
    lateinit var iv_image: ImageView
    var imageId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_image_detail)
        iv_back = findViewById(R.id.iv_back)
        tv_confirm = findViewById(R.id.tv_confirm)
        iv_image = findViewById(R.id.iv_image)
        initView()
        initData()
    }

    fun initData() {
        val intent = intent
        val logo_url = intent.getStringExtra("logo_url")
        // If the extra is missing, the id is 0, and confirming sends that 0 back unchanged.
        imageId = intent.getIntExtra("image_id", 0)
        ImageLoader.loadImage(this, logo_url, R.drawable.mine_default_head, iv_image)
    }

    fun initView() {
        iv_back.setOnClickListener { onBackClick(it) }
        tv_confirm.setOnClickListener { onConfirmClick(it) }
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        // Finishing without setResult leaves the caller with the default cancelled result and no
        // data.
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(v: View) {
        val intent = Intent()
        intent.putExtra("image_id", imageId)
        setResult(Activity.RESULT_OK, intent)
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    companion object
}

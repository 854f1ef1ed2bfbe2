/*
 * Previews an album video before the user accepts it. launch starts this screen for a result with
 * a poster URL and a video URL. initData gives the video to the player in normal screen mode with
 * the JZMediaExo media class, and loads the poster into the player's poster view. Unlike the image
 * screen, confirming returns no extras, so the caller only learns through RESULT_OK that the
 * preview was accepted. onPause stops playback that is still running when the screen leaves the
 * foreground.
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
import cn.galvivo.evvivo.ui.playerview.JZMediaExo
import cn.galvivo.modules.main.ui.views.MaterialPlayer
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 相册视频预览
 */
class AlbumVideoDetailActivity : BaseActivity() {
    lateinit var iv_back: ImageView
    lateinit var tv_confirm: TextView
    lateinit var player: MaterialPlayer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_video_detail)
        // initView must run first because it assigns player, which initData uses right away.
        initView()
        initData()
    }

    fun initData() {
        val activity: Activity = activity
        val intent = intent
        val logo_url = intent.getStringExtra("logo_url")
        val video_url = intent.getStringExtra("video_url")
        player.setUp(
            JZDataSource(video_url),
            Jzvd.SCREEN_NORMAL, JZMediaExo::class.java
        )
        ImageLoader.loadImageSimple(activity, logo_url, player.posterImageView)
    }

    fun initView() {
        iv_back = findViewById(R.id.iv_back)
        tv_confirm = findViewById(R.id.tv_confirm)
        player = findViewById(R.id.player)
        iv_back.setOnClickListener { onBackClick(it) }
        tv_confirm.setOnClickListener { onConfirmClick(it) }
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(v: View) {
        // The Intent is empty: no id or URL comes back, only the OK result code.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when a media backend exists and is playing, so a player that was never
        // started or is already paused is left alone.
        if (player.mediaInterface != null && player.mediaInterface.isPlaying) {
            player.mediaInterface.pause()
        }
    }

    companion object {
        /**
         * RESULT_CODE_VIDEO becomes the request code, so the caller must compare it in
         * onActivityResult to tell this screen's result from others.
         */
        fun launch(logoUrl: String?, activity: Activity, RESULT_CODE_VIDEO: Int, url: String?) {
            val intent = Intent(activity, AlbumVideoDetailActivity::class.java)
            intent.putExtra("logo_url", logoUrl)
            intent.putExtra("video_url", url)
            activity.startActivityForResult(intent, RESULT_CODE_VIDEO)
        }
    }
}

/*
 * Plays one chat video in a full-screen player and lets the user save it to the public DCIM
 * folder. onCreate binds the views and then runs initView and initData. initData reads the paths,
 * size and uuid from the intent, starts playback and chooses a mode from the width and height. The
 * player's more button opens a bottom menu. Its save item goes through a runtime storage
 * permission check to saveVideo. saveVideo downloads on a single background thread and posts the
 * result back to onDownloadFinished. onPause pauses the media and onDestroy releases it and stops
 * the download thread.
 */
package cn.galvivo.modules.im.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import popup.PopItem
import callback.GuideCallback
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.playerview.JZMediaExo
import cn.galvivo.modules.im.util.FileUtil
import cn.galvivo.modules.main.ui.views.MaterialPlayer
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.jzvd.JZDataSource
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.galvivo.R
import download.MaterialDownloadHelper
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class IMVideoDetailActivity : BaseActivity() {

    private var backButton: ImageView? = null
    private var player: MaterialPlayer? = null

    private var imagePath = ""

    private var executor: ExecutorService? = null
    private var videoDownloadPath: String = ""
    /**
     * Used as the download name and as the file name under DCIM that saveVideo and
     * onDownloadFinished both check.
     */
    private var videoUuid: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_video_detail_layout)
        backButton = findViewById<View>(R.id.backButton) as ImageView
        player = findViewById<View>(R.id.jzVideoPlayer) as MaterialPlayer
        // The views are bound first because initView and initData use backButton and player.
        initView()
        initData()
    }


    fun initData() {
        val videoPath = intent.getStringExtra("video_path") ?: ""
        videoDownloadPath = intent.getStringExtra("video_download_path") ?: ""
        imagePath = intent.getStringExtra("image_path") ?: ""
        // Missing extras default to 0, so with neither given, 0 >= 0 takes the width >= height
        // branch below.
        val width = intent.getIntExtra("video_with", 0)
        val height = intent.getIntExtra("video_height", 0)
        videoUuid = intent.getStringExtra("video_uuid") ?: ""
        player?.setGuideView(object : GuideCallback {
            override fun onMoreClick() {
                // Passes true when the display's height is not greater than its width, e.g. 2340
                // wide by 1080 high gives true.
                showBottomMenu(windowManager.defaultDisplay.height <= windowManager.defaultDisplay.width)
            }

            override fun onExit() {
                finish()
            }

        })
        player?.initGuideView()

        player?.setUp(JZDataSource(videoPath), 0, JZMediaExo::class.java)
        // Example: 1920x1080 hides the battery/time layout and calls setLandscapeMode, while
        // 720x1280 installs the orientation listener instead.
        if(width >= height) {
            player?.batteryTimeLayout?.visibility = View.GONE
            player?.setLandscapeMode()
        } else{
            val orientationListener = object : OrientationListener {
                override fun onOrientationChanged(orientation: Int) {
                    // Only an orientation of exactly 90 is forwarded to setRotate, and every other
                    // value is ignored.
                    if(orientation == 90) {
                        player?.setRotate(orientation);
                    }
                }

            }
            player?.setOrientationListener(orientationListener)
        }

        //拦截封面点击
        player?.posterImageView?.setOnClickListener {
        }
        // The fullscreen button is shown with the zoom_out icon, and its click handler below
        // closes the activity.
        player?.fullscreenButton?.visibility = View.VISIBLE
        player?.startVideo()
        //加载图片
        val bm = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(imagePath), BitmapFactory.Options())
        player?.posterImageView?.setImageBitmap(bm)
        player?.fullscreenButton?.setOnClickListener {
            finish()
        }
        player?.fullscreenButton?.setImageResource(R.drawable.zoom_out)

    }

    fun initView() {

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black));

        backButton?.setOnClickListener {
            finish()
        }
    }

    fun showBottomMenu(isFullscreen: Boolean) {
        val dialog = BottomPopDialog(this, 0, 0, isFullscreen)
        val menus = ArrayList<PopItem>()
        val report = PopItem("report", getString(R.string.string_report))
        menus.add(report)
        val menuSaveVideo = PopItem("save", getString(R.string.string_save_video))
        menus.add(menuSaveVideo)
        val menuCancel = PopItem("cancel", getString(R.string.string_dialog_cancel))
        menus.add(menuCancel)
        dialog.setItems(menus)
        dialog.setOnItemClickListener {
            // A null item or a null key is handled like the cancel item.
            when (it?.key ?: "cancel") {
                "cancel" -> {
                    dialog.dismiss()
                }
                "report" -> {
                    dialog.dismiss()
                    //todo 点击举报
                    ToastUtils2.showShortToast("举报成功")
                }
                "save" -> {
                    // Below API 23 storage access is granted at install, so the video is saved
                    // directly. From M on, saveVideo runs only from
                    // StoragePermissionCallback.onGranted. The dialog is dismissed at once in both
                    // cases, without waiting for the permission result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val permissionList = listOf(
                            PermissionBean(
                                "STORAGE",
                                getString(R.string.permission_tip_title_storage),
                                getString(R.string.permission_tip_content_storage)
                            )
                        )
                        val callback: PermissionHelper.PermissionCallback = StoragePermissionCallback(this@IMVideoDetailActivity)

                        PermissionHelper.request(this, permissionList.toMutableList(), callback)
                    } else {
                        saveVideo()

                    }
                    dialog.dismiss()
                }
            }

        }
        dialog.show()
    }

    fun saveVideo() {
        if (ValidationUtils.isStringNotEmpty(videoDownloadPath)) {
            val saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + videoUuid

            val file = File(saveFilePath)
            when {
                // If a file with this uuid is already in DCIM, nothing is downloaded. The user
                // only gets the toast, and a media scan is requested so the gallery lists the
                // file.
                file.exists() -> {
                    ToastUtils2.showShortToast("已保存至相册")
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                }
                videoDownloadPath.isNotEmpty() -> {
                    // One single-thread executor is made on the first save and reused; it is shut
                    // down in onDestroy.
                    if (executor == null) {
                        executor = Executors.newSingleThreadExecutor()
                    }
                    executor?.execute {
                        downloadVideo()
                    }
                }
            }
        }

    }

    private fun downloadVideo() {
        // This runs on the executor thread and blocks until the download returns. The result is
        // posted through MyApplication.getUiHandler() so that the toast and the broadcast are not
        // done on the worker thread.
        val success = MaterialDownloadHelper.download(videoDownloadPath, videoUuid)
        MyApplication.getUiHandler().post {
            onDownloadFinished(success)
        }
    }

    private fun onDownloadFinished(success: Boolean) {
        if (success) {
            ToastUtils2.showShortToast("视频下载成功")

            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + videoUuid)
            // The media scan is sent only if the file really exists at the DCIM/uuid path after a
            // successful download.
            if (file.exists()) {
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            }
        } else{
            ToastUtils2.showShortToast(getString(R.string.string_download_fail))
        }
    }

    /**
     * Holds the activity so that a grant can call saveVideo again and a denial can load the
     * localized toast text.
     */
    private class StoragePermissionCallback(activity: IMVideoDetailActivity) : PermissionHelper.PermissionCallback {

        private val activity = activity
        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
            ToastUtils2.showShortToast(activity.getString(R.string.string_please_open_file_permission))
        }

        override fun onGranted(granted: MutableList<String>) {
            activity.saveVideo()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        player?.mediaInterface?.release()
        executor?.let {
            if (!it.isShutdown) {
                // shutdownNow interrupts a download that is still running, so its result may never
                // be posted.
                it.shutdownNow()
            }
        }
        executor = null
    }

    override fun onPause() {
        super.onPause()
        player?.mediaInterface?.pause()
    }


    /**
     * Implemented in initData for portrait videos and handed to the player through
     * setOrientationListener.
     */
    interface OrientationListener {
        fun onOrientationChanged(orientation: Int)
    }
}

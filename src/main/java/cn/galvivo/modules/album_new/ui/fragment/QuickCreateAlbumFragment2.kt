/*
 * Shows one quick-created album video, identified by a temp_id argument, as a page inside
 * QuickCreateAlbumActivity2. onCreate reads the tempId, onViewCreated binds the views and shows
 * loading, and onActivityCreated starts polling the server's video status for that tempId. Polling
 * repeats every 1000 ms through the play view's postDelayed until the video is ready. showVideo
 * then stores the URL, sets the activity title and starts looping playback, but only on the page
 * matching the activity's current position; other pages pause. The finish view's share and edit
 * actions log analytics events with the tempId and hand off to the activity.
 */
package cn.galvivo.modules.album_new.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import analytics2.StatUtil
import api.ApiClient
import app.policy.GalleryExporter
import app.util2.ImageLoader
import app.config.AppConfig
import cn.galvivo.R
import cn.galvivo.bean.VideoCheckResponse
import cn.galvivo.modules.album_new.ui.activity.QuickCreateAlbumActivity2
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.views.ColorvPlayView
import cn.galvivo.modules.main.ui.views.PlayerLoadingView
import cn.galvivo.modules.main.ui.views.custom.VideoFinishView
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuickCreateAlbumFragment2: BaseFragment() {

    private var finishView: VideoFinishView? = null
    private var playView: ColorvPlayView? = null
    private var loadingView: PlayerLoadingView? = null
    private var coverView: ImageView? = null

    /**
     * Only showVideo sets this, and nothing in this class clears it.
     */
    private var videoLoaded = false

    /**
     * Holds the last response whose state was 3; showVideo reads its name for the activity title.
     */
    var checkResponse: VideoCheckResponse? = null

    fun hideLoadingAndCover() {
        loadingView?.visibility = View.GONE
        coverView?.visibility = View.GONE
    }

    /**
     * Assigned only in showVideo, so shareVideo needs showVideo to have run with a URL first, or
     * reading this property throws UninitializedPropertyAccessException.
     */
    private lateinit var mp4Url: String
    fun shareVideo() {
        GalleryExporter.saveToGallery(mp4Url)
    }

    private var tempId = ""
    fun readTempId() {
        // When arguments exist but have no temp_id key, the "" default keeps tempId empty, and
        // checkTempId then never polls.
        tempId = "${arguments?.getString("temp_id", "")}"
    }

    fun setupViews() {
        // Every page starts on the loading indicator, which is hidden only when showVideo runs for
        // the current page.
        showLoading()

        finishView?.setOnVideoFinishListener(object : VideoFinishView.OnVideoFinishListener {
            override fun onShare() {
                // 保存到本地相册
                shareVideo()
                activity?.let { act ->
                    if (act is QuickCreateAlbumActivity2) {
                        // 统计
                        HashMap<String, String>().apply {
                            put("quick_temp_id", tempId)
                            StatUtil.onEvent(52401004, this)
                        }
                        act.doShare(0)
                    }
                }

            }

            override fun onEdit() {
                // 跳转到编辑界面
                activity?.let { act ->
                    if (act is QuickCreateAlbumActivity2) {
                        // 统计
                        HashMap<String, String>().apply {
                            put("quick_temp_id", tempId)
                            StatUtil.onEvent(52401005, this)
                        }

                        act.doEditor()
                    }
                }

            }
        })

        playView?.setPlayCallback(object : ColorvPlayView.PlayCallback {
            override fun onPlayStart() {}
            override fun onPlayEnd() {
            finishView?.visibility = View.VISIBLE
            // 统计
            HashMap<String, String>().apply {
                put("quick_temp_id", tempId)
                StatUtil.onEvent(52401003, this)
            }
        }})
    }

    override fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    private fun showVideo(video: VideoCheckResponse?) {
        // Returns before touching mp4Url or any view when there is no mp4 URL, so the page stays
        // on loading.
        if (ValidationUtils.isStringEmpty(video?.mp4_url)) return
        video?.let { data -> mp4Url = data.mp4_url }

        val act = activity as? QuickCreateAlbumActivity2 ?: return
        // Only the page whose tempId matches the activity's current position plays. The others
        // pause. Without a QuickCreateAlbumActivity2 host, nothing is shown.
        val tempId = act.mTempIds[act.mCurrentPosition]
        if (tempId == this.tempId) {
            hideLoadingAndCover()
            // onResponse sets checkResponse before calling showVideo, so this title belongs to the
            // video being shown.
            act.tv_title.text = checkResponse?.name

            if (videoLoaded) {
                playView?.resume()
            } else {
                context?.let {
                    // A present logo_url wins; only a null one falls back to joining the cdn and
                    // logo_path fields, and an empty string is used as it is.
                    var logoUrl: String? = video?.logo_url

                    if (logoUrl == null) {
                        logoUrl = AppConfig.joinUrl(video?.cdn, video?.logo_path)
                    }
                    ImageLoader.loadImageWithDefaults(it, logoUrl, 0, playView!!.coverView)
                }
                playView?.setLooping(true)
                playView?.setSource(video?.mp4_url)
                videoLoaded = true
            }

        } else {
            // cancel play
            if (playView?.isPlaying() == true) playView?.pause()
        }


    }

    /**
     * The lock covers only building and enqueuing the request; the callbacks run later outside it,
     * and each retry takes the lock again on re-entry.
     */
    @Synchronized
    private fun checkVideo(tempId: String) {
        if (ValidationUtils.isStringEmpty(tempId)) return

        ApiClient.getInstance().apiService.checkPhotoVideoStatus(tempId, 0, 0)
            .enqueue(object : Callback<BaseResponse<VideoCheckResponse?>?> {
                override fun onFailure(call: Call<BaseResponse<VideoCheckResponse?>?>, t: Throwable) {
                    // The retry is posted on the play view, so with no play view bound no retry
                    // happens; the posted lambda keeps the tempId passed in.
                    playView?.run {
                        postDelayed({ checkVideo(tempId) }, 1000)
                    }
                }
                override fun onResponse(
                    call: Call<BaseResponse<VideoCheckResponse?>?>,
                    response: Response<BaseResponse<VideoCheckResponse?>?>
                ) {
                    val data = response.body()?.data
                    Log.d("videoCheck", "${data?.toString()}")

                    // State 3 stores the response and plays it. State 1 polls again after 1000 ms.
                    // A failed call retries after the same delay. Any other state or a null body
                    // stops polling without changing the UI.
                    when {
                        // Example: responses with states 1, 1 and then 3 make three requests, each
                        // about 1000 ms after the last reply, before playback begins.
                        data != null && data.video_state == 3 -> {
                            checkResponse = data
                            showVideo(data)
                        }
                        data != null && data.video_state == 1 -> {
                            playView?.run {
                                postDelayed({ checkVideo(tempId) }, 1000)
                            }
                        }
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readTempId()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_quick_view_pager, container, false)

    override fun onDestroy() {
        super.onDestroy()
        playView?.release()
    }

    override fun onStop() {
        super.onStop()
        // Pausing leaves videoLoaded true, so a later showVideo for this page resumes instead of
        // setting the source again.
        playView?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishView = view.findViewById(R.id.quick_video_finish_view)
        playView = view.findViewById(R.id.quick_video_play_view)
        loadingView = view.findViewById(R.id.quick_video_loading_view)
        coverView = view.findViewById(R.id.quick_video_cover)

        setupViews()
    }

    /**
     * Polling starts here, after onViewCreated has bound playView, which the retry scheduling
     * depends on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkTempId()
    }

    fun checkTempId() {
        if (ValidationUtils.isStringNotEmpty(tempId)) {
            checkVideo(tempId)
        }
    }
}

/*
 * Shows one local photo item as a looping video page inside a QuickCreateAlbumActivity, with a
 * cover image and a loading indicator until the video starts. onCreate reads the item from the
 * "bean" argument. onViewCreated binds the views, clears videoLoaded and calls setupViews, which
 * plays the item's mp4_url at once or shows loading until playFromResponse or playVideo is called.
 * playVideo plays only when the activity's current item has this fragment's localId, and pauses
 * otherwise. When playback ends the finish view appears, and its share and edit actions log an
 * analytics event tagged with the item's tempId before handing off to the activity.
 */
package cn.galvivo.modules.album_new.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import analytics2.StatUtil
import app.policy.GalleryExporter
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.ui.activity.QuickCreateAlbumActivity
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.views.ColorvPlayView
import cn.galvivo.modules.main.ui.views.PlayerLoadingView
import cn.galvivo.modules.main.ui.views.custom.VideoFinishView
import cn.galvivo.util.ValidationUtils

class QuickCreateAlbumFragment : BaseFragment() {

    private var finishView: VideoFinishView? = null
    private var coverView: ImageView? = null
    private var playView: ColorvPlayView? = null
    private var loadingView: PlayerLoadingView? = null
    /**
     * Reset in onViewCreated because a newly inflated play view has no source yet.
     */
    private var videoLoaded: Boolean = false

    /**
     * Starts as an empty bean so members can be read before readArguments runs, and only
     * readArguments replaces it.
     */
    var photoItem: MainHotLocalPhotoItemBean = MainHotLocalPhotoItemBean()
        private set

    // 播放 data 中的 mp4
    fun playFromResponse() {
        if (!TextUtils.isEmpty(photoItem.data.mp4_url)) playVideo(photoItem.data?.mp4_url)
    }

    fun hideLoadingAndCover() {
        loadingView?.visibility = View.GONE
        coverView?.visibility = View.GONE
    }

    /**
     * Last non-empty URL passed to playVideo, read by shareVideo; it stays null until playVideo
     * receives one.
     */
    private var mp4Url: String? = null
    fun shareVideo() {
        GalleryExporter.saveToGallery(mp4Url)
    }

    fun readArguments() {
        // Missing arguments or a missing "bean" entry fall back to an empty bean rather than null.
        photoItem = arguments?.getParcelable<MainHotLocalPhotoItemBean?>("bean") ?: MainHotLocalPhotoItemBean()
    }

    fun setupViews() {
        coverView?.let { cover ->
            ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), photoItem.imagePath, 0, cover)
        }

        // With no URL yet the page stays on the loading indicator until playFromResponse or
        // playVideo supplies one.
        if (TextUtils.isEmpty(photoItem.data?.mp4_url)) {
            showLoading()
        } else {
            playVideo(photoItem.data?.mp4_url)
        }

        finishView?.setOnVideoFinishListener(object : VideoFinishView.OnVideoFinishListener {
            override fun onShare() {
                // 保存到本地相册
                shareVideo()
                // The save always runs first; the event and doShare(0) follow only when the host
                // is a QuickCreateAlbumActivity, so any other host gets only the save.
                activity?.let { act ->
                    if (act is QuickCreateAlbumActivity) {
                        // 统计
                        HashMap<String, String>().apply {
                            put("quick_temp_id", photoItem.tempId)
                            StatUtil.onEvent(52401004, this)
                        }
                        act.doShare(0)
                    }
                }

            }

            override fun onEdit() {
                // 跳转到编辑界面
                activity?.let { act ->
                    if (act is QuickCreateAlbumActivity) {
                        // 统计
                        HashMap<String, String>().apply {
                            put("quick_temp_id", photoItem.tempId)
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
                put("quick_temp_id", photoItem.tempId)
                StatUtil.onEvent(52401003, this)
            }
        }})
    }

    override fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Locks on this fragment so concurrent calls can't interleave the videoLoaded check with the
     * source setup.
     */
    @Synchronized
    fun playVideo(url: String?) {
        if (ValidationUtils.isStringEmpty(url)) return
        if (!TextUtils.isEmpty(url)) mp4Url = url
        // The cast is unchecked, so playVideo needs a QuickCreateAlbumActivity host; any other
        // host, or no activity at all, makes this line throw.
        val mCurrentItemBean = (activity as QuickCreateAlbumActivity).mCurrentItemBean

        // Example: if the activity's current item has localId 5, the page whose photoItem.localId
        // is 5 plays, and a neighbouring page with localId 6 pauses if it was playing.
        if (mCurrentItemBean.localId == photoItem.localId) {
            hideLoadingAndCover()

            // Once loaded, later calls only resume, so the URL, thumbnail and looping are set just
            // once per fragment view.
            if (videoLoaded) {
                playView?.resume()
            } else {
                context?.let {
                    ImageLoader.loadImageWithDefaults(
                        it,
                        photoItem.imagePath, 0, playView!!.coverView
                    )
                }
                playView?.setLooping(true)
                playView?.setSource(url)
                videoLoaded = true
            }
        } else {
            // cancel play
            if (playView?.isPlaying() == true) playView?.pause()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quick_view_pager, container, false)

    override fun onDestroy() {
        super.onDestroy()
        playView?.release()
    }

    override fun onStop() {
        super.onStop()
        // Pausing here leaves videoLoaded true, so the next playVideo for this page resumes
        // instead of setting the source again.
        playView?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishView = view.findViewById(R.id.quick_video_finish_view)
        coverView = view.findViewById(R.id.quick_video_cover)
        playView = view.findViewById(R.id.quick_video_play_view)
        loadingView = view.findViewById(R.id.quick_video_loading_view)
        videoLoaded = false

        setupViews()
    }


}

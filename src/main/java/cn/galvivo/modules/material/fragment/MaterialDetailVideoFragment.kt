/*
 * Plays one material video in a fragment. newInstance packs the values into the arguments bundle.
 * onViewCreated finds the player and cover views and then calls initPlayer, which reads the
 * arguments back and wires the cover tap. A cover tap either starts playback at once or, on a
 * mobile network, shows a confirm dialog whose confirm path starts the video. Playback is paused
 * when the fragment pauses or stops being visible to the user. Orientation changes reach the
 * player through a listener that sets its rotate value.
 */
package cn.galvivo.modules.material.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk
import cn.galvivo.modules.im.ui.activity.IMVideoDetailActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.views.MaterialPlayer
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.NetworkUtil
import cn.jzvd.JZDataSource
import app.util2.ImageLoader

class MaterialDetailVideoFragment : BaseFragment() {

    var player: MaterialPlayer? = null
    var cover: ImageView? = null
    private var videoUrl: String? = null
    private var role: Int = 0
    private var logoUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        player = view.findViewById(R.id.player)
        cover = view.findViewById(R.id.cover)
        initPlayer()
    }

    fun initPlayer() {
        arguments?.run {
            // Keys must match those written in newInstance. A missing string key gives null and a
            // missing int key gives 0.
            videoUrl = getString("video_url")
            logoUrl = getString("logo_url")
            val materialId = getInt("material_id")
            role = getInt("role")

            // Tags the player with source type "material" and the material id. The space video
            // fragment uses "material_group" with the same layout.
            player?.setMaterialSource("material", materialId)

            // Only registers the URL with the IJK media class. Playback is started later, from the
            // cover tap or the dialog's confirm.
            player?.setUp(JZDataSource(videoUrl), 0, JZMediaIjk::class.java)
            player?.posterImageView?.setOnClickListener {
            }
            // Example: on Wi-Fi, a tap clicks the start button and hides the cover. On mobile with
            // no media interface yet, a tap shows the dialog and leaves the cover visible.
            cover?.setOnClickListener {
                // On a mobile network, ask first unless a video is already playing
                if (NetworkUtil.isMobileNetwork() && (player?.mediaInterface == null
                                || player?.mediaInterface?.isPlaying == false)) {
                    showWifiDialog()
                } else {
                    player?.startButton?.performClick()
                    cover?.visibility = View.GONE
                }
            }
            // Loads the logo URL as the player's poster image.
            ImageLoader.loadImageSimple(context, logoUrl, player?.posterImageView)
        }


        // Sits outside arguments?.run, so the listener is attached even when no arguments were
        // set. Each orientation value is copied into player.rotate.
        val orientationListener = object : IMVideoDetailActivity.OrientationListener {
            override fun onOrientationChanged(orientation: Int) {
                player?.rotate = orientation
            }
        }
        player?.orientationListener = orientationListener

    }

    /**
     * Outside touches do not close this dialog. Confirm calls startVideo directly rather than the
     * start button, hides the cover and dismisses. Cancel only dismisses, so the cover stays shown
     * and nothing plays.
     */
    fun showWifiDialog() {
        val dialog = CommonDialog(activity)
        dialog.setTitle("您正在使用非WI-FI网络")
        dialog.setMessage("播放素材将产生流量费用，建议在WI-FI环境下播放")
        dialog.setCancelText("停止播放")
        dialog.setConfirmText("继续播放")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                player?.startVideo()
                cover?.visibility = View.GONE
                AppUtil.safeDismiss(dialog)
            }

            override fun onCancel() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Acts only when a media interface exists and reports playing, so a never-started or already
     * paused player is left alone. It uses the same start button that the cover tap clicks.
     */
    override fun onPause() {
        super.onPause()
        if (player != null && player?.mediaInterface != null
                && player?.mediaInterface?.isPlaying!!) {
            player?.startButton?.performClick()
        }

    }

    /**
     * Only the hidden case is handled. Becoming visible again does not resume playback.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            pauseIfPlaying()
        }
    }

    /**
     * Uses the same playing check as onPause, but pauses through the media interface directly
     * instead of clicking the start button.
     */
    fun pauseIfPlaying() {
        if (player != null && player?.mediaInterface != null
                && player?.mediaInterface?.isPlaying!!) {
            player?.mediaInterface?.pause()
        }
    }

    /**
     * The arguments bundle is kept by the framework when the fragment is re-created, which is why
     * initPlayer reads every value from it and not from constructor fields.
     */
    companion object MaterialDetailVideoFragmentFactory {
        fun newInstance(videoUrl: String, logoUrl: String, download: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean,
                        role: Int, materialId: Int): MaterialDetailVideoFragment {
            val fragment = MaterialDetailVideoFragment()
            val args = Bundle()
            args.putString("video_url", videoUrl)
            args.putString("logo_url", logoUrl)
            args.putSerializable("download_bean", download)
            args.putInt("role", role)
            args.putInt("material_id", materialId)
            fragment.arguments = args
            return fragment
        }
    }

}

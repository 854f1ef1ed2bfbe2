/*
 * Plays one material video from a group space in a fragment. newInstance packs the values into
 * arguments. onViewCreated finds the player and cover, then initPlayer reads the arguments back,
 * deserializes the material bean and wires the cover tap. On a mobile network, a cover tap shows a
 * confirm dialog before playback unless something is already playing. Playback pauses on onPause
 * or when the fragment becomes invisible to the user. Orientation changes set the player's rotate
 * value.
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
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.NetworkUtil
import cn.jzvd.JZDataSource
import app.util2.ImageLoader

class MaterialSpaceVideoFragment : BaseFragment() {

    var player: MaterialPlayer? = null
    var cover: ImageView? = null
    private var videoUrl: String? = null
    private var role: Int = 0
    private var logoUrl: String? = null
    private var material: GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean? = null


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
            videoUrl = getString("video_url")
            logoUrl = getString("logo_url")
            // A missing int key gives 0, and a missing string key gives null.
            role = getInt("role")
            val materialId = getInt("material_id")
            // The non-null cast throws if download_bean is absent or of another type. newInstance
            // always stores a MaterialsBean under this key.
            material = getSerializable("download_bean") as GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean
            // Source type "material_group" with the material id. The detail fragment uses
            // "material" for the same player.
            player?.setMaterialSource("material_group", materialId)

            // Only registers the URL. Playback starts later, from the cover tap or from the
            // dialog's confirm.
            player?.setUp(JZDataSource(videoUrl), 0, JZMediaIjk::class.java)
            player?.posterImageView?.setOnClickListener {
            }
            // Example: on Wi-Fi, a tap clicks the start button and hides the cover. On mobile
            // before anything has played, a tap shows the dialog and the cover stays until
            // confirm.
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


        // Attached after arguments?.run, so it is set even without arguments. Each orientation
        // value is copied into player.rotate.
        val orientationListener = object : IMVideoDetailActivity.OrientationListener {
            override fun onOrientationChanged(orientation: Int) {
                player?.rotate = orientation
            }
        }
        player?.orientationListener = orientationListener

    }

    /**
     * Outside touches do not dismiss the dialog. Confirm starts through startVideo, hides the
     * cover and dismisses. Cancel only dismisses, so nothing plays and the cover remains.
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

    /**
     * Clicks the start button only when a media interface exists and reports playing. A stopped or
     * never-started player is not touched.
     */
    override fun onPause() {
        super.onPause()
        if (player != null && player?.mediaInterface != null
                && player?.mediaInterface?.isPlaying!!) {
            player?.startButton?.performClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Only losing visibility is handled. Becoming visible again does not restart playback.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            pauseIfPlaying()
        }
    }

    /**
     * Same playing check as onPause, but pauses the media interface directly rather than clicking
     * the start button.
     */
    fun pauseIfPlaying() {
        if (player != null && player?.mediaInterface != null
                && player?.mediaInterface?.isPlaying!!) {
            player?.mediaInterface?.pause()
        }
    }

    companion object MaterialSpaceVideoFragmentFactory {
        /**
         * Both URLs accept null and are stored as given. A null video URL reaches JZDataSource
         * unchanged in initPlayer. The bundle survives fragment re-creation, so initPlayer reads
         * every value from it.
         */
        fun newInstance(videoUrl: String?, logoUrl: String?, bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean,
                        role: Int, userId: Int, materialId: Int): MaterialSpaceVideoFragment {
            val fragment = MaterialSpaceVideoFragment()
            val args = Bundle()
            args.putString("video_url", videoUrl)
            args.putString("logo_url", logoUrl);
            args.putInt("role", role)
            args.putInt("user_id", userId)
            args.putSerializable("download_bean", bean)
            args.putInt("material_id", materialId)
            fragment.arguments = args
            return fragment
        }
    }
}

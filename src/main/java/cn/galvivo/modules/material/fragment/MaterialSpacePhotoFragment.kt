/*
 * Shows one zoomable image in a fragment. newInstance stores the image URL and the other values in
 * the arguments bundle. onViewCreated finds the views, turns on zoom and then calls loadImage.
 * loadImage reads the URL back and hands it to ImageLoader with photoView as the target.
 */
package cn.galvivo.modules.material.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import app.util2.ImageLoader
import me.panpf.sketch.SketchImageView

class MaterialSpacePhotoFragment : BaseFragment() {

    private var photoView: SketchImageView? = null
    private var infoLayout: ConstraintLayout? = null
    private var titleView: TextView? = null
    private var role: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoView = view.findViewById(R.id.photo_view)
        // Zoom is switched on every time the view is created, before any image is loaded into it.
        photoView?.isZoomEnabled = true
        infoLayout = view.findViewById(R.id.info_layout)
        // The title is looked up inside infoLayout, so titleView stays null when infoLayout is not
        // found.
        titleView = infoLayout?.findViewById(R.id.tv_title)
        loadImage()
    }

    fun loadImage() {
        arguments?.run {
            // A missing key gives a null URL and a role of 0. The null URL is passed to
            // ImageLoader unchanged.
            val imageUrl = getString("image_url")
            role = getInt("role")
            ImageLoader.loadImage(context, imageUrl, 0, photoView)
        }
    }

    /**
     * loadImage reads back only image_url and role from the bundle built here. The keys must match
     * exactly.
     */
    companion object MaterialSpacePhotoFragmentFactory {
        fun newInstance(imageUrl: String, bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean,
                        role: Int, userId: Int): MaterialSpacePhotoFragment {
            val fragment = MaterialSpacePhotoFragment()
            val args = Bundle()
            args.putString("image_url", imageUrl)
            args.putSerializable("download_bean", bean)
            args.putInt("role", role)
            args.putInt("user_id", userId)
            fragment.arguments = args
            return fragment
        }
    }
}

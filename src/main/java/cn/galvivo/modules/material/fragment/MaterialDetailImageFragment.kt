/*
 * Shows one zoomable image, loaded from a URL argument. newInstance packs the URL, a material bean
 * and a role into the arguments. onViewCreated finds the image view, enables zoom and calls
 * loadImage.
 */
package cn.galvivo.modules.material.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util2.ImageLoader
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.R
import me.panpf.sketch.SketchImageView

class MaterialDetailImageFragment : BaseFragment() {
    private var imageView: SketchImageView? = null
    /**
     * Filled from the arguments in loadImage; stays 0 when there are no arguments.
     */
    private var role: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.material_detail_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.iv_material_image)
        imageView?.setZoomEnabled(true)
        loadImage()
    }

    /**
     * Reads the arguments again on each view creation. If there are no arguments, nothing is
     * loaded and role keeps its value.
     */
    private fun loadImage() {
        val bundle = this.getArguments()
        if (bundle != null) {
            val imageUrl = bundle.getString("image_url")
            role = bundle.getInt("role")
            ImageLoader.loadImage(context, imageUrl, 0, imageView)
        }
    }

    companion object {
        /**
         * Stores the URL, the bean (as a Serializable) and the role under the keys that loadImage
         * reads.
         */
        fun newInstance(imageUrl: String,materialsBean:PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean,role:Int): MaterialDetailImageFragment {

            val materialDetailImageFragment = MaterialDetailImageFragment()
            val bundle = Bundle()
            bundle.putString("image_url", imageUrl)
            bundle.putSerializable("download_bean", materialsBean)
            bundle.putInt("role",role)
            materialDetailImageFragment.setArguments(bundle)
            return materialDetailImageFragment
        }
    }
}

/*
 * Shows one image full-page with zoom enabled. The image location comes from the argument Bundle
 * written by newInstance and is read once, when the view is created.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.galvivo.R
import app.config.AppConfig
import app.util2.ImageLoader
import me.panpf.sketch.SketchImageView

/**
 * 单页图片预览
 */

class ImagePreviewFragment : BaseFragment() {
    private var previewView: SketchImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previewView = view.findViewById(R.id.imageView)
        previewView?.setZoomEnabled(true)

        loadImage()
    }

    /**
     * Does nothing when the fragment has no arguments or the key is missing.
     */
    private fun loadImage() {
        val args = arguments
        var imageUrl: String?
        if (args != null) {
            imageUrl = args.getString(ARG_IMAGE_URL)

            imageUrl?.run {

                // A value starting with "http" is loaded directly as a remote address. Any other
                // value is passed, together with AppConfig.externalDir, to loadImageConcatenated.
                if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                    ImageLoader.loadImage(context, imageUrl, 0, previewView)
                } else {
                    ImageLoader.loadImageConcatenated(context, AppConfig.externalDir, imageUrl, 0, previewView)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    companion object {
        private const val ARG_IMAGE_URL = "image_url"

        /**
         * The URL travels in the arguments Bundle, which Android restores when it recreates the
         * fragment.
         */
        fun newInstance(imageUrl: String): ImagePreviewFragment {
            val fragment = ImagePreviewFragment()
            val args = Bundle()
            args.putString(ARG_IMAGE_URL, imageUrl)
            fragment.arguments = args
            return fragment
        }
    }
}

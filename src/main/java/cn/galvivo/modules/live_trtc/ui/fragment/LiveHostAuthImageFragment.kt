/*
 * Captures one identity-verification image, either a snapshot from a live camera preview or a
 * cropped gallery photo, and hands it to an ImageAuthListener. onViewCreated binds the views and
 * calls initView, which reads the Int type argument, sets the title, hint and submit text, wires
 * the buttons and starts the TXUGCRecord preview. Both image paths end in the same steps: hide the
 * upload layout, show the preview layout, recycle the old capturedBitmap and keep the new one.
 * Submit passes the type and that bitmap to onConfirm, and onDestroyView releases the recorder and
 * recycles the bitmap.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.ui.activity.UserPhotoCropActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers

import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.ugc.TXRecordCommon
import com.tencent.ugc.TXUGCRecord

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LiveHostAuthImageFragment : BaseFragment() {

    /**
     * Type of image requested. 1 and 2 show a card hint image with a next-step label, while 3
     * hides the hint, uses the front camera and shows a submit label. initView overwrites the
     * initial 1 with the value from the arguments.
     */
    private var authType: Int = 1
    private var titleText: TextView? = null
    private var cancelButton: ImageView? = null
    private var shotButton: ImageView? = null
    private var galleryButton: TextView? = null
    private var albumButton: ImageView? = null
    private var reuploadButton: TextView? = null
    private var submitButton: TextView? = null

    private var hintImage: ImageView? = null
    private var uploadLayout: RelativeLayout? = null
    private var videoView: TXCloudVideoView? = null
    private var previewLayout: RelativeLayout? = null
    private var previewImage: ImageView? = null

    private var listener: ImageAuthListener? = null
    private var recorder: TXUGCRecord? = null

    /**
     * The image that submit sends. This fragment owns it, so it is recycled when a new image
     * replaces it and in onDestroyView. A null or recycled value makes submit do nothing.
     */
    private var capturedBitmap: Bitmap? = null

    val TAG: String = LiveHostAuthImageFragment::class.java.simpleName

    /**
     * Callback for the host. onCancel comes from the close button, and onConfirm comes from submit
     * with the current type and a bitmap that has not been recycled.
     */
    interface ImageAuthListener {
        fun onCancel()
        fun onConfirm(type: Int, capturedBitmap: Bitmap)
    }

    /**
     * With no listener set, the close and submit clicks have no effect.
     */
    fun getListener(): ImageAuthListener? = listener

    fun setListener(listener: ImageAuthListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_trtc_fragment_upload_auth_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(R.id.tv_title)
        hintImage = view.findViewById(R.id.iv_upload_text)
        submitButton = view.findViewById(R.id.tv_auth_submit)
        cancelButton = view.findViewById(R.id.iv_close)
        shotButton = view.findViewById(R.id.iv_shot)
        galleryButton = view.findViewById(R.id.tv_gallery)
        uploadLayout = view.findViewById(R.id.rl_preview)
        videoView = view.findViewById(R.id.video_view)
        reuploadButton = view.findViewById(R.id.tv_auth_reset)
        previewLayout = view.findViewById(R.id.rl_preview_show)
        previewImage = view.findViewById(R.id.iv_preview)
        albumButton = view.findViewById(R.id.iv_album)

        initView()
    }

    fun initView() {
        LogUtil.debug(TAG, "initView")
        // getInt gives 0 when the key is missing, and the elvis operator gives 0 when there are no
        // arguments. A 0, or any value other than 1 to 3, matches no branch, so the layout keeps
        // its inflated text and hint.
        authType = arguments?.getInt(TYPE_KEY) ?: 0
        when (authType) {
            1 -> {
                titleText?.text = "请上传身份证正面照片"
                hintImage?.setImageDrawable(activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.live_trtc_card_front_image) })
                hintImage?.visibility = View.VISIBLE
                submitButton?.text = "下一步"
            }
            2 -> {
                titleText?.text = "请上传身份证反面照片"
                hintImage?.setImageDrawable(activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.live_trtc_card_back_image) })
                hintImage?.visibility = View.VISIBLE
                submitButton?.text = "下一步"
            }
            3 -> {
                titleText?.text = "请上传正面上半身照片"
                hintImage?.visibility = View.GONE
                submitButton?.text = "提交"
            }
        }

        cancelButton?.setOnClickListener {
            listener?.onCancel()
        }

        shotButton?.setOnClickListener {
            selectImageFromShot()
        }

        galleryButton?.setOnClickListener {
            selectImageFromGallery()
        }
        albumButton?.setOnClickListener {
            selectImageFromGallery()
        }

        // Only swaps back to the capture layout. capturedBitmap is kept, so submit still sends the
        // previous image until a new one replaces it.
        reuploadButton?.setOnClickListener {
            uploadLayout?.visibility = View.VISIBLE
            previewLayout?.visibility = View.GONE
        }

        submitButton?.setOnClickListener {
            if (capturedBitmap != null && !capturedBitmap!!.isRecycled) {
                listener?.onConfirm(authType, capturedBitmap!!)
            }
        }

        // Runs last so that the preview starts after authType is known, because startPreview picks
        // the camera from it.
        startCameraPreview()
    }

    fun startCameraPreview() {
        LogUtil.debug(TAG, "startCameraPreview")
        videoView?.let { startPreview(it) }
    }

    fun startPreview(videoView: TXCloudVideoView) {
        LogUtil.debug(TAG, "startPreview,mVideoView=$videoView")
        // Every call takes a new recorder instance, and releaseCamera is what stops and releases
        // it.
        recorder = TXUGCRecord.getInstance(activity)
        recorder?.apply {
            setVideoProcessListener(object : TXUGCRecord.VideoCustomProcessListener {
                // Returns the incoming texture id unchanged, so frames pass through unprocessed
                // and these callbacks only log.
                override fun onTextureCustomProcess(textureId: Int, width: Int, height: Int): Int {
                    LogUtil.debug(
                        TAG,
                        "TXUGCRecord.VideoCustomProcessListener,onTextureCustomProcess,textureId=$textureId,width=$width,height=$height"
                    )
                    return textureId
                }

                override fun onTextureDestroyed() {
                    LogUtil.debug(
                        TAG,
                        "TXUGCRecord.VideoCustomProcessListener,onTextureDestroyed"
                    )
                }

                override fun onDetectFacePoints(points: FloatArray) {
                    LogUtil.debug(
                        TAG,
                        "TXUGCRecord.VideoCustomProcessListener,onDetectFacePoints,points=$points"
                    )
                }
            })
        }

        val config = TXRecordCommon.TXUGCSimpleConfig()
        config.maxDuration = 60 * 1000
        config.minDuration = 5 * 1000
        config.videoQuality = 3
        // Front camera only for the upper-body photo
        config.isFront = authType == 3
        config.needEdit = true;
        config.touchFocus = false;
        recorder?.startCameraSimplePreview(
            config,
            videoView
        )
    }

    fun selectImageFromShot() {
        LogUtil.debug(TAG, "selectImageFromShot")
        // Does nothing when the recorder was never started or has already been released. The
        // snapshot bitmap goes to saveShotImage.
        recorder?.snapshot { bitmap ->
            run {
                saveShotImage(bitmap)
            }
        }
    }

    fun selectImageFromGallery() {
        LogUtil.debug(TAG, "selectImageFromGallery")
        // The random id ties the crop activity's result to the listener registered below through
        // ActivityDispatchManager.
        val uuid = AppUtil.getUUID()
        val intent = Intent(activity, UserPhotoCropActivity::class.java)
        intent.putExtra(BaseActivity.IntentActCodeKey, uuid)
        // Asks the crop screen for a square image of 640 by 640.
        intent.putExtra("isSquare", true)
        intent.putExtra("photowidth", 640)
        intent.putExtra("photoheight", 640)
        startActivity(intent)
        ActivityDispatchManager.INS.setDispatchListener(
            uuid,
            object : ActivityDispatchManager.DispatchListener {
                override fun onResult(act: BaseActivity, data: Any) {
                    act.finish()
                    // The result must be a Bitmap; any other type throws ClassCastException here.
                    val bitmap = data as Bitmap
                    uploadLayout?.visibility = View.GONE
                    previewLayout?.visibility = View.VISIBLE
                    previewImage?.setImageBitmap(bitmap)
                    // The new bitmap is set on the ImageView first, so the view is no longer
                    // drawing the old bitmap when that one is recycled.
                    capturedBitmap?.recycle()
                    capturedBitmap = null
                    capturedBitmap = bitmap
                }

                override fun onCancel(act: BaseActivity) {
                    act.finish()
                }
            })
    }

    @SuppressLint("AutoDispose")
    fun saveShotImage(bitmap: Bitmap) {
        LogUtil.debug(TAG, "saveShotImage")
        // Wraps the snapshot in an Observable only to route delivery through
        // RxSchedulers.ioToMainTransformer, so onNext updates the views on the thread that
        // transformer delivers on. The subscription is handed to addDisposable.
        Observable.just(bitmap)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Bitmap> {
                // Errors and completion take no action, so a failed delivery leaves the previous
                // preview and capturedBitmap as they were.
                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: Bitmap) {
                    uploadLayout?.visibility = View.GONE
                    previewLayout?.visibility = View.VISIBLE
                    previewImage?.setImageBitmap(t)
                    capturedBitmap?.recycle()
                    capturedBitmap = null
                    capturedBitmap = t
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.debug(TAG, "onDestroy")
        // The camera is released before the bitmap is recycled. After this point submit can no
        // longer send an image.
        releaseCamera()
        capturedBitmap?.recycle()
        capturedBitmap = null
    }

    fun releaseCamera() {
        LogUtil.debug(TAG, "destroyPreview")
        recorder?.also {
            it.stopCameraPreview()
            it.setVideoRecordListener(null)
            it.setVideoProcessListener(null)
            it.release();
        }
        // Setting the field to null turns any later snapshot call into a no-op.
        recorder = null
    }

    companion object {
        /**
         * Argument key that initView reads as an Int.
         */
        private const val TYPE_KEY = "TYPE_KEY"
    }
}

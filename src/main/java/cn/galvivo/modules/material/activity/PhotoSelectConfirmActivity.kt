/*
 * Lets the user pick a target album and add a description, then turns the selected media into
 * materials and posts them to the server. A tap on upload, or on the upload button of the
 * non-Wi-Fi prompt, queues prepareMaterials and then uploadMaterials on one background thread.
 * prepareMaterials fills materialList and updates progress, and uploadMaterials sends that list.
 * The volatile uploadCancelled flag carries a cancel from the UI thread to the background loop.
 * Album lists come back from the presenter through showAlbum, and a successful post comes back as
 * a MaterialUpLoadEvent that closes the screen with result 400.
 */
package cn.galvivo.modules.material.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.eventbus.MaterialAlbumCreateEvent
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.material.adapter.AlbumNameAdapter
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean
import cn.galvivo.modules.material.bean.MRSpaceMaterialBean
import cn.galvivo.modules.material.bean.MRSpaceMaterialListBean
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.CollectionUtil
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtils2
import album.contract.GroupAlbumContract
import album.contract.GroupAlbumView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import album.presenter.GroupAlbumPresenter
import converter.AutoPlayPresenter
import material.album.MessageCallback
import api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotoSelectConfirmActivity : BaseVpActivity<GroupAlbumContract>(), GroupAlbumView {

    companion object {}

    lateinit var tv_upload: TextView

    lateinit var ed_album_description: EditText
    lateinit var tv_tips: TextView
    lateinit var iv_back: ImageView
    lateinit var rcv_photo_name: RecyclerView

    lateinit var tv_alarm: TextView
    lateinit var progress_download: ConstraintLayout
    var groupId: String? = null
    private var albumNameAdapter: AlbumNameAdapter? = null
    /**
     * Album chosen as the upload target. -1 means none is chosen, and every upload path refuses to
     * start on -1; initData may preset it from the intent.
     */
    private var albumId: Int = -1
    /**
     * Id of an album that was just created, taken from MaterialAlbumCreateEvent. showAlbum selects
     * it once the list reloads; -1 means no album was created.
     */
    private var createdAlbumId = -1
    /**
     * Set from the "from" intent extra, with 0 as the default. A value of 2 makes showAlbum filter
     * the album list the same way roles 2 and 3 do.
     */
    private var from: Int = -1
    private var role = -1
    /**
     * Built by prepareMaterials and read by uploadMaterials, both on the executor thread, so the
     * list is not touched by two threads at once.
     */
    private var materialList = ArrayList<MRSpaceMaterialBean>()
    /**
     * Albums handed to the adapter after showAlbum's role filter. It is cleared and refilled on
     * every reload.
     */
    var dataTemp: MutableList<GroupPhotoAlbumBean.AlbumsBean> = ArrayList()

    private lateinit var selectList: ArrayList<MediaInfo>

    private var selectedAlbumName: String? = null

    /**
     * Count of converted items, raised on the executor and read in posted UI runnables to work out
     * the progress percentage. It goes back to 0 after a finished run or a cancel.
     */
    private var uploadedCount = 0
    @Volatile
    private var uploadCancelled = false

    /**
     * A single thread runs queued tasks in order, so uploadMaterials runs only after the
     * prepareMaterials queued before it has returned and materialList is complete.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override val layoutRes: Int
        get() = R.layout.activity_upload_photo

    override fun initAfterStatusBar() {
        tv_upload = findViewById(R.id.tv_upload)
        ed_album_description = findViewById(R.id.ed_album_description)
        tv_tips = findViewById(R.id.tv_tips)
        iv_back = findViewById(R.id.iv_back)
        rcv_photo_name = findViewById(R.id.rcv_photo_name)
        tv_alarm = findViewById(R.id.tv_alarm)
        progress_download = findViewById(R.id.progress_download)

        tv_upload.setOnClickListener {

            // Hides the keyboard before any dialog or progress view appears over the description
            // field.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(ed_album_description.windowToken, 0)


            // The mobile-data check comes first; the non-Wi-Fi dialog repeats the album check
            // itself before it starts anything.
            if (NetworkUtil.isMobileNetwork()) {
                showNonWifiDialog()
            } else if (albumId == -1) {
                ToastUtils2.showShortToast("请选择相册")
            } else {
                progress_download.visibility = View.VISIBLE
                tv_tips.visibility = View.GONE

                // These two tasks are queued separately, but because the executor has one thread
                // they run back to back in this order.
                executor.execute {
                    prepareMaterials()

                }
                executor.execute {
                    uploadMaterials()
                }
            }

        }
        // The button wired to onCancel is the one that aborts the upload. onConfirm only closes
        // the dialog and leaves the upload running.
        progress_download.findViewById<TextView>(R.id.tv_cancel_upload)?.setOnClickListener {
            val dialog = CommonDialog(this)
            dialog.setTitle("中止上传，将丢失上传进度")
            dialog.setCancelText("中止上传")
            dialog.setConfirmText("再考虑下")
            dialog.setCanceledOnTouchOutside(false)
            dialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                    uploadedCount = 0
                    // The prepareMaterials loop checks this flag before each item, and
                    // uploadMaterials checks it before sending, so a cancel takes effect at the
                    // next such check.
                    uploadCancelled = true
                    AppUtil.safeDismiss(dialog)
                    tv_tips.visibility = View.VISIBLE
                    progress_download.visibility = View.GONE
                    progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = "0"

                }

                override fun onConfirm() {
                    AppUtil.safeDismiss(dialog)
                }

            })
            AppUtil.safeShow(dialog)
        }
        // The stat event is sent only when groupId is set, after finish has been requested.
        iv_back.setOnClickListener {
            finish()
            val map: MutableMap<String, String> = LinkedHashMap()
            groupId?.let {
                map["groupId"] = it
                StatUtil.onEvent(53711012, map)
            }

        }

        rcv_photo_name.layoutManager = GridLayoutManager(this, 2)

        // The value reported as index becomes albumId directly, so it is the album's id as far as
        // the upload request is concerned.
        albumNameAdapter = AlbumNameAdapter(object : MessageCallback {
            override fun onResult(index: Int, name: String?) {
                albumId = index
                selectedAlbumName = name
                val map: MutableMap<String, String> = LinkedHashMap()
                map["groupId"] = groupId.toString()
                map["fileId"] = albumId.toString()
                StatUtil.onEvent(
                    53711016, map
                )
            }
        })
        rcv_photo_name.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Each grid cell gets 1dp of space on the left and bottom and 8dp on the top and
                // right.
                outRect.set(
                    AppUtil.dp2px(1F), AppUtil.dp2px(8F), AppUtil.dp2px(8F), AppUtil.dp2px(1F)
                )
            }
        })
        rcv_photo_name.adapter = albumNameAdapter
        ed_album_description.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && groupId != null) {
                val map: MutableMap<String, String> = LinkedHashMap()
                map["groupId"] = groupId.toString()
                StatUtil.onEvent(
                    53711015, map
                )
            }
        }

    }

    override fun initData() {
        // Paired with the unregister in onDestroy. Both subscriber methods below depend on this
        // registration.
        EventBus.getDefault().register(this@PhotoSelectConfirmActivity)
        groupId = intent.getStringExtra("groupId")
        albumId = intent.getIntExtra("album_id", -1)
        from = intent.getIntExtra("from", 0)
        // The cast assumes the caller always passes a serialized ArrayList of MediaInfo under this
        // key.
        selectList = intent.getSerializableExtra("selectList") as ArrayList<MediaInfo>

        val groupId = groupId
        if (groupId != null) {
            getPresenter()?.let {
                // The albums are loaded asynchronously and arrive later in showAlbum.
                it.loadGroupAlbums(
                    groupId, 2
                )
            }
            albumNameAdapter?.setGroupId(groupId)
            albumNameAdapter?.setFromType(from)

            val map: MutableMap<String, String> = LinkedHashMap()
            map["groupId"] = groupId
            StatUtil.onEvent(
                53711011, map
            )
        }
        // When the caller already fixed the album, the picker and its hint stay hidden, so the
        // user cannot change the target.
        if (albumId != -1) {
            rcv_photo_name.visibility = View.GONE
            tv_alarm.visibility = View.GONE
        } else {
            rcv_photo_name.visibility = View.VISIBLE
            tv_alarm.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the executor right after prepareMaterials. If a cancel arrived, nothing is sent and
     * the prepared list is dropped.
     */
    @SuppressLint("AutoDispose")
    private fun uploadMaterials() {
        if (uploadCancelled) {
            materialList.clear()
            return
        }
        // Captures the materials, the target album and the description text as they are at this
        // moment.
        val mrSpaceMaterialListBean =
            MRSpaceMaterialListBean(materialList, albumId, ed_album_description.text.toString())

        ApiClient.getInstance().orCreateApiService.createFeedInfo(mrSpaceMaterialListBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : Observer<BaseResponse<EmptyResponse?>?> {
                override fun onSubscribe(d: Disposable) {
                    // Hands the subscription to the base activity's addSubscribe.
                    addSubscribe(d)
                }

                override fun onNext(emptyResponseBaseResponse: BaseResponse<EmptyResponse?>) {

                    // Only state 200 posts the event that the subscriber below handles as success,
                    // which closes the screen.
                    if (emptyResponseBaseResponse.state == 200) {
                        EventBus.getDefault().post(MaterialUpLoadEvent())
                    } else {
                        ToastUtils2.showShortToast("上报失败")
                    }
                }

                // A network or parsing error gets the same failure toast as a non-200 state. The
                // progress view is not reset here.
                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("上报失败")
                }

                override fun onComplete() {}
            })
    }


    /**
     * Builds a new GroupAlbumPresenter on every call instead of reusing one.
     */
    override fun getPresenter(): GroupAlbumContract {
        return GroupAlbumPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@PhotoSelectConfirmActivity)

    }


    /**
     * Fires after another screen creates an album. The reload then lets showAlbum select the new
     * album.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialAlbumCreateEvent) {
        val groupId = groupId
        if (groupId != null) {
            createdAlbumId = event.albumId
            getPresenter()?.let {
                groupId.let { it1 ->
                    it.loadGroupAlbums(
                        it1, 2
                    )
                }
            }


        }

    }

    /**
     * An empty or null album list returns early, so role, the selection and the hint visibility
     * keep their previous state.
     */
    override fun showAlbum(data: GroupPhotoAlbumBean) {
        if (data.albums.isNullOrEmpty()) return
        role = data.role
        albumNameAdapter?.setMode(data.role)
        // Selects the newly created album, both in the adapter and as the upload target.
        if (createdAlbumId != -1) {
            albumNameAdapter?.resetSelection(createdAlbumId)
            albumId = createdAlbumId

        }
        // For role 2 or 3, or when from is 2, albums with type 0 are left out. For example, albums
        // with types [0, 1, 1] show only the two of type 1.
        if (data.role == 2 || data.role == 3 || from == 2) {
            dataTemp.clear()

            for (albumsBean in data.albums!!) {
                if (albumsBean.type == 0) continue
                dataTemp.add(albumsBean)
            }
        } else {
            dataTemp.clear()
            dataTemp.addAll(data.albums!!)
        }
        albumNameAdapter?.setAlbums(dataTemp)
        // The hint shows only when albums exist and none is selected yet.
        if (CollectionUtil.isNotEmpty(data.albums) && albumId == -1) {
            tv_alarm.visibility = View.VISIBLE
        } else {
            tv_alarm.visibility = View.GONE
        }
    }

    private fun showNonWifiDialog() {
        val dialog = CommonDialog(this)
        dialog.setConfirmTextColor(resources.getColor(R.color.colorPrimary))
        dialog.setCancelTextColor(resources.getColor(R.color.colorPrimary))
        dialog.setTitle(resources.getString(R.string.prompt))
        dialog.setMessage("您正在使用非wifi网络上传，确定是否上传")
        // The upload action is wired to the cancel slot, so onCancel starts the upload and
        // onConfirm only dismisses.
        dialog.setCancelText("上传")
        dialog.setConfirmText("再考虑下")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                // Without an album the dialog stays open, so the user can go back and pick one.
                if (albumId == -1) {
                    ToastUtils2.showShortToast("请选择相册")
                } else {
                    progress_download.visibility = View.VISIBLE
                    tv_tips.visibility = View.GONE

                    executor.execute { prepareMaterials() }
                    executor.execute { uploadMaterials() }
                    AppUtil.safeDismiss(dialog)
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["groupId"] = groupId.toString()
                    map["fileId"] = albumId.toString()
                    StatUtil.onEvent(
                        53711017, map
                    )
                }
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * Runs on the executor. It converts each MediaInfo into a material and updates the progress
     * view through the UI handler.
     */
    private fun prepareMaterials() {
        // Clears any earlier cancel so a new run starts fresh.
        uploadCancelled = false
        materialList.clear()
        MyApplication.getUiHandler().post {
            progress_download.findViewById<TextView>(R.id.tv_cancel_upload)?.visibility = View.VISIBLE
        }
        // With nothing selected it returns before the final progress posts, so uploadMaterials
        // then sends an empty list.
        if (selectList.isEmpty()) return

        for (i in selectList) {

            if (uploadCancelled) {
                materialList.clear()
                MyApplication.getUiHandler().post {
                    tv_tips.visibility = View.VISIBLE
                    progress_download.visibility = View.GONE
                    progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = "0"
                    ToastUtils2.showShortToast("中止上传")
                }
                break
            }
            if (i.type.equals("type_photo")) {//图片
                // Items whose conversion returns null are skipped and do not add to uploadedCount.
                val processPhoto = AutoPlayPresenter.toPhotoMaterial(i) ?: continue

                materialList.add(processPhoto)

            } else if (i.type.equals("type_video")) {//视频
                // A clip whose end minus start is more than 60 is rejected. It is skipped without
                // adding to uploadedCount.
                if (i.videoClipEnd - i.videoClipStart > 60) {
                    ToastUtils2.showShortToast("视频超过60s，请重新选择")
                    continue
                }
                val processVideo = AutoPlayPresenter.toVideoMaterial(i) ?: continue
                materialList.add(processVideo)

            }
            uploadedCount++
            MyApplication.getUiHandler().post {

                // Percentage of converted items out of all selected items. For example, 3 of 4
                // gives 3 * 100.0 / 4 = 75.
                val progress = (uploadedCount * 100.0 / selectList.size).toInt()
                progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = progress.toString()
            }
        }
        // After a cancel, the loop's own UI reset has already been posted, so the completion
        // updates below are skipped.
        if (uploadCancelled) return
        MyApplication.getUiHandler().post {
            uploadedCount = 0
            // Shows 100 even when some items were skipped and the counted percentage stayed lower.
            progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = "100"
            progress_download.findViewById<TextView>(R.id.tv_cancel_upload)?.visibility = View.GONE
        }
        // The finished progress stays visible for 500 ms, then the view goes back to its idle
        // state.
        MyApplication.getUiHandler().postDelayed({
            progress_download.visibility = View.GONE
            progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = "0"
            tv_tips.visibility = View.VISIBLE
        }, 500)
    }


    /**
     * Reached only through uploadMaterials' state-200 branch. It resets the progress view and
     * returns to the caller with result 400.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialUpLoadEvent) {

        progress_download.visibility = View.GONE
        progress_download.findViewById<TextView>(R.id.tv_upload_progress)?.text = "0"
        tv_tips.visibility = View.VISIBLE

        ToastUtils2.showShortToast("上传成功")

        setResult(400, intent)
        finish()
    }

}

/*
 * Shows the user's media as a three-column grid, collects the items picked in the adapter, and on
 * "next" checks their total size against the free space before opening the upload screen.
 * `onCreate` binds views, builds the grid and its click handlers, reads the intent extras, then
 * starts observing the view model. The view model first delivers the space and duration limits;
 * only then is the media list observed and copied into `displayItems`. That list is read by the
 * span lookup and the item decoration and is handed to the adapter. The single-thread executor
 * given to the view model is shut down in `onDestroy`.
 */
package cn.galvivo.modules.main.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.modules.main.modelview.MaterialSelectViewModel
import cn.galvivo.modules.main.repository.MediaListProvider
import cn.galvivo.modules.main.ui.adapter.MaterialSelectAdapter
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground
import cn.galvivo.util.toast
import cn.galvivo.utils.ActivityManagerUtils

import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import app.draft.TaskScheduler

/**
 * 素材选择页面
 */
class MaterialSelectActivity : BaseActivity() {
    lateinit var iv_back: ImageView
    lateinit var tv_next: TextView
    lateinit var rv_content: RecyclerView

    /**
     * Created on first use by the view model and shut down in `onDestroy`; `shutdown` stops new
     * tasks but lets tasks already queued finish.
     */
    val threadPoolExecutor : ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Lazy, so `materialType` is read when the model is first touched. That first touch is in
     * `observeData`, after `initData` has set the type; any earlier access would build the model
     * with type 0.
     */
    val viewModel: MaterialSelectViewModel by lazy {
        MaterialSelectViewModel(
            MediaListProvider(AlbumMediaLoader.getInstance()),
            materialType,
            threadPoolExecutor
        )
    }

    val serialExecutor by lazy {
        TaskScheduler()
    }

    val contentAdapter by lazy {
        MaterialSelectAdapter(this, serialExecutor)
    }

    val gridLayoutManager by lazy {
        GridLayoutManager(this, 3)
    }

    /**
     * The same list instance is given to the adapter and is read by the span lookup and the
     * decoration, so grid sizing always follows the adapter's data.
     */
    private val displayItems = mutableListOf<MediaDataItem>()
    private val selectedItems = mutableListOf<MediaDataItem>()
    private var materialType: Int = 0
    private var fromRoute: Boolean = false
    private var source: String? = null
    /**
     * Stays 0 until the space config arrives, so before then any selection with a nonzero total
     * size is refused.
     */
    private var freeMaterialSpace: Long = 0
    /**
     * Both duration bounds are -1 until the space config is delivered.
     */
    private var durationHigh: Int = -1
    private var durationLow: Int = -1

    /**
     * `initView` must run before `observeData` because the adapter and layout manager must be
     * attached before data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_select)
        iv_back = findViewById<ImageView>(R.id.iv_back)
        tv_next = findViewById<TextView>(R.id.tv_next)
        rv_content = findViewById<RecyclerView>(R.id.rv_content)
        ActivityManagerUtils.INS.addActivity(this)
        initView()
        initData()
        observeData()
    }

    fun initData() {
        materialType = intent.getIntExtra("material_type", 0)
        fromRoute = intent.getBooleanExtra("from_route", false)
        source = intent.getStringExtra("source")
    }

    fun initView() {
        iv_back.setOnClickListener {
            onBackClick(it)
        }
        tv_next.setCornerBackground(Color.parseColor("#F22A25"), 14f.dpToPx())
        gridLayoutManager.apply {
            // Type 1 rows take the full width of 3 spans and type 2 items take one cell, so three
            // type-2 items share a row. An empty list or any other type also uses the full width.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (displayItems.isEmpty()) {
                        3
                    } else {
                        when (displayItems[position].type) {
                            1 -> 3
                            2 -> 1
                            else -> 3 // 缺省以防万一
                        }
                    }
                }
            }
        }
        rv_content.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                if (displayItems.isEmpty()) {
                    return
                }
                // Type 1 gets a 16dp top gap and type 2 a 12dp gap, other types get no top gap,
                // and every item gets a 9dp left gap.
                when (displayItems[position].type) {
                    1 -> {
                        outRect.top = 16f.dpToPx().toInt()
                    }

                    2 -> {
                        outRect.top = 12f.dpToPx().toInt()
                    }
                }
                outRect.left = 9f.dpToPx().toInt()
            }
        })
        rv_content.layoutManager = gridLayoutManager
        rv_content.adapter = contentAdapter
        // Each callback replaces the whole selection with the adapter's current list.
        contentAdapter.setSelectCallBack { list ->
            selectedItems.clear()
            selectedItems.addAll(list)
        }
        tv_next.setOnClickListener {
            if(selectedItems.isEmpty()){
                "尚未选择任何素材，请选择后重试".toast()
            }else{
                // An item with no media info or size counts as 0. For example, sizes 100 and 200
                // give 300, which is over a free space of 250, so the user gets the low-space
                // toast.
                val totalMaterialSize = selectedItems.map { it.mediaInfo?.size?:0 }.sum()
                if(totalMaterialSize > freeMaterialSpace){
                    "用户空间不足".toast()
                }else {
                    startActivity(Intent(this, MaterialUploadActivity::class.java).apply {
                        putExtra("upload_media", selectedItems as Serializable)
                        putExtra("from_route", fromRoute)
                        // An absent source is sent as an empty string.
                        putExtra("source", source?:"")
                    })
                }
            }
        }
    }

    fun observeData() {
        viewModel.materialSpace.observe(this) {
            freeMaterialSpace = it.free_material_space
            durationHigh = it.duration_high
            durationLow = it.duration_low
            contentAdapter.setCropConfig(durationHigh, durationLow, fromRoute, it.free_material_space, source?:"")
            // The media list is observed only inside the space observer, so items reach the
            // adapter after `setCropConfig` has been given the limits.
            viewModel.mediaData.observe(this) {
                displayItems.clear()
                displayItems.addAll(it)
                contentAdapter.data = displayItems
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        threadPoolExecutor.shutdown()
        ActivityManagerUtils.INS.onActivityDestory(this)
    }
}

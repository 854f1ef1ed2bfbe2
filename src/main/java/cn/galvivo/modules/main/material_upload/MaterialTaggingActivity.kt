/*
 * Shows one material (an image or a video) and lets the user edit its title and its tag list, then
 * submits both through MaterialTaggingViewModel. The material comes either as a serialized extra
 * or, when only a code is passed, from the view model's taggingData, and both paths end in
 * bindMaterial. selectedCats is the working tag list: bindMaterial fills it from the material, the
 * adapter's delete callback and the result of request 300 change it, and onSubmitClick sends it.
 * onCreate must bind every view before initView, initData and observeViewModel run, because all
 * three use the lateinit views.
 */
package cn.galvivo.modules.main.material_upload

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.playerview.JZMediaExo
import cn.galvivo.modules.main.model.bean.LabelsInfo
import cn.galvivo.modules.main.repository.MaterialTaggingRepository
import cn.galvivo.modules.main.ui.adapter.MaterialTaggingAdapter
import cn.galvivo.modules.main.ui.views.MaterialSquareDetailPlayer
import cn.galvivo.modules.main.viewmodel.MaterialModelFactory
import cn.galvivo.modules.main.viewmodel.MaterialTaggingViewModel
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.Cat
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.MaterialItem
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.dpToPx
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 素材打标签页
 */
@SuppressLint("NotifyDataSetChanged")
class MaterialTaggingActivity : BaseActivity() {

    companion object {

        /**
         * Entry point when the caller already holds the material; initData reads it back with
         * getSerializableExtra under the same key.
         */
        fun startWithMaterial(context: Context, materialItem: MaterialItem, source: String) {
            val bundle = Intent(context, MaterialTaggingActivity::class.java)
            bundle.putExtra("material_item", materialItem)
            bundle.putExtra("material_source", source)
            context.startActivity(bundle)
        }

        /**
         * Entry point with only a code, which makes initData fetch the material through the view
         * model; both launchers share the material_source key.
         */
        fun startWithCode(context: Context, code: String?, source: String?) {
            val bundle = Intent(context, MaterialTaggingActivity::class.java)
            bundle.putExtra("material_source", source)
            bundle.putExtra("material_code", code)
            context.startActivity(bundle)
        }
    }

    // 当前编辑的素材
    private var materialItem: MaterialItem? = null

    /**
     * These lateinit views are assigned in onCreate, and touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rv_content: RecyclerView
    lateinit var tv_submit: TextView
    lateinit var et_des: EditText
    lateinit var tv_count: TextView
    lateinit var iv_back: ImageView
    lateinit var iv_material_hor: ImageView
    lateinit var iv_material_vertical: ImageView
    lateinit var cl_material_vertical: ConstraintLayout
    lateinit var cl_video_hos: CardView
    lateinit var cl_video_vertical: ConstraintLayout
    lateinit var player: MaterialSquareDetailPlayer
    lateinit var player_vertical:MaterialSquareDetailPlayer

    /**
     * The factory builds a new MaterialTaggingRepository for the view model.
     */
    val viewModel: MaterialTaggingViewModel by viewModels {
        MaterialModelFactory(MaterialTaggingRepository())
    }

    /**
     * Three columns, which the item decoration in initView also assumes through its position % 3
     * checks.
     */
    val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this, 3)
    }
    /**
     * The delete callback removes the tapped Cat from selectedCats by equality and redraws the
     * whole grid.
     */
    val contentAdapter: MaterialTaggingAdapter by lazy {
        MaterialTaggingAdapter(this, callBack = { deleteItem ->
            selectedCats.remove(deleteItem)
            contentAdapter.notifyDataSetChanged()
        })
    }

    private val selectedCats = mutableListOf<Cat>()

    private fun showToast(it: String?) {
        ToastUtil.showShortToast(it)
    }

    /**
     * The exposure event fires before the null check, so on the code path its material_id value is
     * null.
     */
    fun initData() {
        materialItem = intent?.getSerializableExtra("material_item") as MaterialItem?
        StatUtil.trackKeyValueEvent("material_edit_exp", KeyValueEvent("material_id", materialItem?.id))
        val editSource = intent.getStringExtra("material_source")
        if (materialItem != null) {
            bindMaterial(materialItem!!)
        } else {
            val materialCode = intent.getStringExtra("material_code")
            // Missing code or source is sent as an empty string, and the result arrives later
            // through taggingData in observeViewModel.
            viewModel.getTaggingData(materialCode ?: "", editSource ?: "")
        }
    }

    /**
     * Exactly one of the four preview containers is left visible: kind 0 is an image and any other
     * kind is a video, and width >= height counts as horizontal. For example, 1080x1080 picks the
     * horizontal view and 720x1280 the vertical one.
     */
    fun bindMaterial(materialItem: MaterialItem) {
        val rawType = materialItem.kind
        if (rawType == 0) {
            // 图片
            if (materialItem.logo_width >= materialItem.logo_height) {
                // 横图
                iv_material_hor.visibility = View.VISIBLE
                cl_material_vertical.visibility = View.GONE
                cl_video_hos.visibility = View.GONE
                cl_video_vertical.visibility = View.GONE
                ImageLoader.loadImage(
                    mContext,
                    materialItem.logo_url,
                    R.drawable.empty_zhengfang,
                    iv_material_hor
                )
            } else {
                iv_material_hor.visibility = View.GONE
                cl_material_vertical.visibility = View.VISIBLE
                cl_video_hos.visibility = View.GONE
                cl_video_vertical.visibility = View.GONE
                ImageLoader.loadImage(
                    mContext,
                    materialItem.logo_url,
                    R.drawable.empty_zhengfang,
                    iv_material_vertical
                )
            }
        } else {
            // 视频
            if (materialItem.mp4_width >= materialItem.mp4_height) {
                // 横视频
                iv_material_hor.visibility = View.GONE
                cl_material_vertical.visibility = View.GONE
                cl_video_vertical.visibility = View.GONE
                cl_video_hos.visibility = View.VISIBLE
                Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER)
                // Only the horizontal player gets a place and id, and the Long id is narrowed with
                // toInt.
                player.setPlaceAndVideoId("material", materialItem.id.toInt())
                player.setUp(JZDataSource(materialItem.mp4_url), Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
                // Both listener methods are left empty.
                player.setAutoCompleteListener(object : MaterialSquareDetailPlayer.AutoCompleteListener {
                    override fun onAutoComplete() {
                    }

                    override fun onResetComplete(time: Long) {
                    }
                })
                player.posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                ImageLoader.loadImageSimple(this@MaterialTaggingActivity, materialItem.logo_url, player.posterImageView)
            } else {
                iv_material_hor.visibility = View.GONE
                cl_material_vertical.visibility = View.GONE
                cl_video_vertical.visibility = View.VISIBLE
                cl_video_hos.visibility = View.GONE
                Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER)
                player_vertical.setUp(
                    JZDataSource(materialItem.mp4_url),
                    Jzvd.SCREEN_NORMAL,
                    JZMediaExo::class.java
                )
                player_vertical.setAutoCompleteListener(object : MaterialSquareDetailPlayer.AutoCompleteListener {
                    override fun onAutoComplete() {
                    }

                    override fun onResetComplete(time: Long) {
                    }
                })
                player_vertical.posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                ImageLoader.loadImageSimple(this@MaterialTaggingActivity, materialItem.logo_url, player_vertical.posterImageView)
            }
        }

        // An empty name leaves whatever text the field already holds. Because initView registered
        // the TextWatcher first, setText also updates tv_count.
        if (ValidationUtils.isStringNotEmpty(materialItem.name)) {
            et_des.setText(materialItem.name)
            et_des.setSelection(materialItem.name.length)
        }

        // Rebinding (for example after taggingData arrives) discards any tag edits and starts
        // again from the material's cat_list.
        selectedCats.clear()
        selectedCats.addAll(materialItem.cat_list)
        contentAdapter.cats = selectedCats
    }

    fun initView() {
        val spaceItemDecoration =
            object : RecyclerView.ItemDecoration() {
                // Positions 0 to 2 are the first grid row and get 16dp on top, while later rows
                // get 22dp. Every cell except the first column gets 12dp on the left. Position 4
                // (row 2, column 2) gets top 22dp and left 12dp.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val itemPosition = parent.getChildLayoutPosition(view)
                    if (itemPosition == 0 || itemPosition == 1 || itemPosition == 2) {
                        outRect.top = 16f.dpToPx().toInt()
                    } else {
                        outRect.top = 22f.dpToPx().toInt()
                    }
                    if (itemPosition % 3 != 0) {
                        outRect.left = 12f.dpToPx().toInt()
                    }
                }
            }
        rv_content.addItemDecoration(spaceItemDecoration)
        rv_content.layoutManager = gridLayoutManager
        rv_content.adapter = contentAdapter

        // The click is passed on to onSubmitClick, which holds the check and the tracking.
        tv_submit.setOnClickListener {
            // 提交数据
            onSubmitClick(it)
        }
        et_des.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The counter shows the raw character count, and 0 when the text is null.
            override fun afterTextChanged(s: Editable?) {
                tv_count.text = (s?.length ?: 0).toString()
            }
        })
        iv_back.setOnClickListener {
            // 返回
            onBackClick(it)
        }

    }

    @SensorsDataInstrumented
    fun onSubmitClick(view: View?) {
        // Submitting is refused only when every tag was removed from a material that had tags. A
        // material that started with no tags may be submitted with none.
        if (selectedCats.isEmpty() && materialItem != null && ValidationUtils.isCollectionNotEmpty(materialItem?.cat_list)) {
            showToast("请至少保留一个标签")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        val labelsInfo = LabelsInfo()
        labelsInfo.title = et_des.text.toString()
        // With no material loaded, the id sent is 0.
        labelsInfo.material_id = materialItem?.id ?: 0
        labelsInfo.labels = selectedCats
        viewModel.submitData(labelsInfo)
        // The click is tracked on both the refused and the submitted path.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onBackClick(view: View?) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun observeViewModel() {
        viewModel.errorMsg.observe(this) {
            showToast(it)
        }

        // Any emission closes the page, whatever its value.
        viewModel.submitData.observe(this) {
            finish()
        }

        viewModel.taggingData.observe(this) {
            // A null response or a null material_detail leaves the page as it is.
            it?.material_detail?.let { materialDetail ->
                materialItem = materialDetail
                bindMaterial(materialItem!!)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 300 is handled, and only with RESULT_OK.
        when (requestCode) {
            300 -> {
                // 添加标签
                if (resultCode == RESULT_OK) {
                    // The cap is 10 tags. With 9 tags one more is added, reaching 10, and the next
                    // attempt shows the limit toast.
                    if (selectedCats.size < 10) {
                        val text = data?.getStringExtra("select_text")
                        val item = Cat()
                        item.name = text
                        // Duplicates are skipped by name, so a second tag with the same text, or a
                        // second null text, is ignored without a message.
                        if (!selectedCats.any { selected -> selected.name == text }) {
                            // 如果不存在
                            selectedCats.add(item)
                            contentAdapter.notifyDataSetChanged()
                        }
                    } else {
                        ToastUtil.showShortToast("最多添加10个标签")
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the views must be found before initView uses them, and initView must
     * attach the adapter and the TextWatcher before initData binds content into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_tagging)
        rv_content = findViewById(R.id.rv_content)
        tv_submit = findViewById(R.id.tv_submit)
        et_des = findViewById(R.id.et_des)
        tv_count = findViewById(R.id.tv_count)
        iv_back = findViewById(R.id.iv_back)
        iv_material_hor = findViewById(R.id.iv_material_hor)
        iv_material_vertical = findViewById(R.id.iv_material_vertical)
        cl_material_vertical = findViewById(R.id.cl_material_vertical)
        cl_video_hos = findViewById(R.id.cl_video_hos)
        cl_video_vertical = findViewById(R.id.cl_video_vertical)
        player = findViewById(R.id.player)
        player_vertical=findViewById(R.id.player_vertical)
        initView()
        initData()
        observeViewModel()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused only for kind 1. Any exception from the player is logged and not
        // rethrown, so onPause still completes.
        if (materialItem?.kind == 1) {
            try {
                Jzvd.goOnPlayOnPause()
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }
}

/*
 * Lets the user pick report reasons for a material item and submit them. The item arrives
 * serialized in the launching intent under "material_item". onCreate binds the views, sets up the
 * list and buttons, reads the item, then starts observing the view model. The adapter hands its
 * reason list back through a callback into selectList. The report button filters that list to the
 * selected entries and sends them to the view model with the item id. The observers fill the list,
 * toast errors, and close the screen once a submission result arrives.
 */
package cn.galvivo.modules.main.material_upload

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.main.model.bean.ReportReasonBean.ReasonBean
import cn.galvivo.modules.main.model.bean.SubmitReportInfo
import cn.galvivo.modules.main.repository.MaterialReportRepository
import cn.galvivo.modules.main.ui.adapter.MaterialReportAdapter
import cn.galvivo.modules.main.viewmodel.MaterialModelFactory
import cn.galvivo.modules.main.viewmodel.MaterialReportViewModel
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.MaterialItem
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.dpToPx

class MaterialReportActivity : BaseActivity() {

	lateinit var rv_content: RecyclerView
	lateinit var tv_report: TextView
	lateinit var iv_back: ImageView
	/**
	 * Holds the latest list the adapter passed to its callback; while it is still null, the report
	 * button only toasts.
	 */
	var selectList: List<ReasonBean>? = null
	private var materialItem: MaterialItem? = null

	val viewModel: MaterialReportViewModel by viewModels {
		MaterialModelFactory(MaterialReportRepository())
	}

	/**
	 * Each callback from the adapter replaces selectList, and the button later reads the select
	 * flags from that list.
	 */
	val contentAdapter: MaterialReportAdapter by lazy {
		MaterialReportAdapter {
			selectList = it
		}
	}

	val layoutManager: MyLinearLayoutManager by lazy {
		MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
	}

	companion object{
		fun start(context: Context, materialItem : MaterialItem){
			val intent = Intent(context, MaterialReportActivity::class.java)
			intent.putExtra("material_item", materialItem)
			context.startActivity(intent)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_material_report)
		rv_content = findViewById(R.id.rv_content)
		tv_report = findViewById(R.id.tv_report)
		iv_back = findViewById(R.id.iv_back)
		initView()
		initData()
		subscribeViewModel()
	}

	fun initData() {
		// Runs after initView, but the click handler reads materialItem only when clicked, so this
		// order still works.
		materialItem = intent.getSerializableExtra("material_item") as MaterialItem
	}

	fun initView() {
		rv_content.addItemDecoration(object: RecyclerView.ItemDecoration(){
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				// Adds 16dp above every row, the first one included.
				outRect.top = 16f.dpToPx().toInt()
			}
		})
		rv_content.adapter = contentAdapter
		rv_content.layoutManager = layoutManager
		tv_report.setOnClickListener {
			val list = arrayListOf<ReasonBean>()
			// Shows the same toast whether there is no list or nothing in it is selected.
			if(selectList.isNullOrEmpty()){
				ToastUtils2.showShortToast("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879")
			} else {
				selectList!!.forEach {
					if(it.select) {
						list.add(it)
					}
				}
				if(list.isEmpty()) {
					ToastUtils2.showShortToast("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879")
				} else {
					val reportInfo = SubmitReportInfo()
					// Sends id 0 when no item was read.
					reportInfo.material_id = materialItem?.id ?: 0L
					reportInfo.reason_ids = list
					viewModel.reportReasons(reportInfo)
				}
			}
		}
		iv_back.setOnClickListener {
			finish()
		}
	}

	fun subscribeViewModel() {
		viewModel.reportReason.observe(this, Observer {
			// Puts a mutable copy of the reasons into the adapter; a null response or null reasons
			// sets it to null.
			contentAdapter.reasons = it?.reasons?.toMutableList()
		})
		viewModel.errorMsg.observe(this, Observer {
			ToastUtils2.showShortToast(it)
		})
		viewModel.submitReport.observe(this, Observer {
			ToastUtils2.showShortToast(it)
			// Closes the screen after showing the submission message.
			finish()
		})
	}
}

/*
 * Lets the user pick one group category from a three-column grid, then either goes on to group
 * creation or returns the choice to the caller. initData asks the presenter for category data,
 * which arrives in showHobbyData and fills the adapter. A tap in the adapter reports id, parent
 * and child through the listener, which stores them and restyles the next button. The
 * from_group_info extra picks the mode: the top-bar confirm button returns the selection as a
 * result, while the bottom next button opens GroupCreateEditInfoActivity with the location and the
 * chosen id. Both actions need a selection first.
 */
package cn.galvivo.modules.group.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.modules.group.adapter.GroupHobbyAdapter
import cn.galvivo.modules.group.model.bean.GroupCatResponse
import cn.galvivo.modules.group.view.CustomGroupItemDecoration
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtils2
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import contract.HobbyPresenter
import contract.HobbyView
import listener.HobbySelectListener
import app.group.presenter.GroupCatPresenter

/**
 * 兴趣标签页
 */
class GroupHobbyActivity : BaseVpActivity<HobbyPresenter>(), HobbyView {

    /**
     * Builds a new GroupCatPresenter on every call.
     */
    override fun getPresenter(): HobbyPresenter {
        return GroupCatPresenter(this)
    }

    private val hobbyAdapter = GroupHobbyAdapter()
    /**
     * Location taken from the province and city extras and passed on unchanged to the next screen.
     */
    private var provinceName: String? = null
    private var cityName: String? = null
    /**
     * All three are set together by the adapter listener. A non-null selectedCategoryId is the
     * test both buttons use for "a choice was made".
     */
    private var selectedCategoryId: String? = null
    private var selectedParentCategory: String? = null
    private var selectedChildCategory: String? = null
    private var fromGroupInfo = false
    private var categoryListener: HobbySelectListener? = null
    /**
     * Value from the category_id extra, handed to the adapter's setSelectedIndex; -1 when the
     * extra is absent.
     */
    private var categoryId = -1

    lateinit var top_bar_hobby: TopBar
    lateinit var tv_hobby_next: TextView
    lateinit var rv_hobby: RecyclerView

    override val layoutRes: Int
        get() = R.layout.activity_group_hobby

    override fun initAfterStatusBar() {
        top_bar_hobby = findViewById(R.id.top_bar_hobby)
        tv_hobby_next = findViewById(R.id.tv_hobby_next)
        rv_hobby = findViewById(R.id.rv_hobby)
        
        setupRecyclerView()
        
        top_bar_hobby.setTitle("选择群分类")
        top_bar_hobby.leftBtn.setOnClickListener { onBackClick(it) }
        top_bar_hobby.rightBtn.setOnClickListener { onConfirmClick(it) }
        tv_hobby_next.setOnClickListener { onNextClick(it) }
        
        // Records an analytics event when the page opens.
        StatUtil.onEvent(53702020)
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        finish()
        StatUtil.onEvent(53702021)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Used only in from_group_info mode. It returns the selection under category_parent,
     * category_child and category_id; with no selection it shows a prompt and stays open.
     */
    @SensorsDataInstrumented
    private fun onConfirmClick(v: View) {
        if (selectedCategoryId != null) {
            val intent = Intent()
            intent.putExtra("category_parent", selectedParentCategory)
            intent.putExtra("category_child", selectedChildCategory)
            intent.putExtra("category_id", selectedCategoryId)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            ToastUtils2.showShortToast("请选择群分类")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Opens the edit-info screen without finishing this one, then records the parent and child
     * names.
     */
    @SensorsDataInstrumented
    private fun onNextClick(v: View) {
        // Without a selection the tap only does click tracking.
        if (selectedCategoryId != null) {
            val intent = Intent(this, GroupCreateEditInfoActivity::class.java)
            intent.putExtra("provinceName", provinceName)
            intent.putExtra("cityName", cityName)
            intent.putExtra("hobbyId", selectedCategoryId)
            startActivity(intent)
            
            val params = mutableMapOf<String, String>()
            params["interest"] = selectedParentCategory.toString()
            // toString turns a null name into the text "null", so the map always holds non-null
            // values.
            params["hobby"] = selectedChildCategory.toString()
            StatUtil.onEvent(53702024, params)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(this, 3)
        rv_hobby.layoutManager = layoutManager
        rv_hobby.adapter = hobbyAdapter
        rv_hobby.itemAnimator = DefaultItemAnimator()
        // The item decoration is given the adapter along with its spacing values.
        rv_hobby.addItemDecoration(CustomGroupItemDecoration(16, 4, this, hobbyAdapter))
        
        // This listener is the only path by which adapter taps set the selection fields.
        categoryListener = object : HobbySelectListener {
            override fun onHobbySelected(id: String, parent: String, child: String) {
                // The next button switches to its active colours on the first selection; nothing
                // here switches it back.
                tv_hobby_next.setBackgroundColor(resources.getColor(R.color.color_pink_FF566C))
                tv_hobby_next.setTextColor(resources.getColor(R.color.color_white_FFFFFF))
                
                selectedCategoryId = id
                selectedParentCategory = parent
                selectedChildCategory = child
                
                val params = mutableMapOf<String, String>()
                params["hobby"] = child
                StatUtil.onEvent(53702023, params)
            }
        }
        hobbyAdapter.setListener(categoryListener)
    }

    /**
     * Loading starts before the preselection and the mode setup; the data arrives later through
     * showHobbyData.
     */
    override fun initData() {
        val intent = intent
        provinceName = intent.getStringExtra("province")
        cityName = intent.getStringExtra("city")
        fromGroupInfo = intent.getBooleanExtra("from_group_info", false)
        categoryId = intent.getIntExtra("category_id", -1)
        
        // 加载兴趣标签数据
        getPresenter()?.loadHobbyData()
        
        hobbyAdapter.setSelectedIndex(categoryId)
        
        // Group-info mode hides the bottom next button and shows a confirm button in the top bar;
        // the other mode does the reverse.
        if (fromGroupInfo) {
            tv_hobby_next.visibility = View.GONE
            top_bar_hobby.rightBtn.visibility = View.VISIBLE
            top_bar_hobby.rightBtn.setText(resources.getString(R.string.confirm))
            top_bar_hobby.rightBtn.setTextColor(resources.getColor(R.color.color_black_333333))
        } else {
            tv_hobby_next.visibility = View.VISIBLE
            top_bar_hobby.rightBtn.visibility = View.GONE
        }
    }

    /**
     * Replaces the adapter's data with the category list from the response.
     */
    override fun showHobbyData(groupCatBean: GroupCatResponse) {
        hobbyAdapter.setData(groupCatBean.cat_list)
    }
}

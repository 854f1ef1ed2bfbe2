/*
 * Shows one material category as a four-column grid of subcategory tiles above a MaterialFragment
 * that lists the materials of the chosen subcategory. onCreate binds the views, takes catId and
 * catName from the intent extras and calls initView. initView adds the fragment, installs the
 * adapter and starts loadSubCats. When the subcategory response arrives, dataList is filled and
 * selectSubCat(0) loads materials for the first tile. A tap on a tile goes through
 * setSelectedPosition to the same load. dataList is shared by the adapter and both loaders, and
 * moreExpanded records whether more_cat_list is currently inside it.
 */
package cn.galvivo.ui.activity.slide

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.MaterialBeanResponse
import cn.galvivo.bean.MaterialSubCatBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialSubCatActivity : BaseActivity() {

    companion object {

        /**
         * Read in initView and loadSubCats; start or the intent extras read in onCreate must have
         * set it first, or reading it throws UninitializedPropertyAccessException.
         */
        lateinit var catId: String
        /**
         * initView shows it as the screen title; it is set the same way as catId.
         */
        lateinit var catName: String

        // The category is handed over through static fields and intent extras
        fun start(activity: Activity, id: String, name: String) {
            val intent = Intent(activity, MaterialSubCatActivity::class.java)
            intent.putExtra("catId", id)
            intent.putExtra("catName", name)
            catId = id
            catName = name
            activity.startActivity(intent)
        }
    }

    /**
     * Holds the last successful subcategory response. While it is null, selectSubCat does nothing.
     * The "more" tile's click handler dereferences it with !!.
     */
    private var subCatBean: MaterialSubCatBean? = null
    /**
     * Created in initView. loadMaterials and the scroll listener use !! on it, so both need
     * initView to have run first.
     */
    private var materialFragment: MaterialFragment? = null
    private var titleView: TextView? = null
    private var backView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Index into dataList of the highlighted tile. Only setSelectedPosition changes it, so it
     * starts at 0 to match the automatic selectSubCat(0).
     */
    private var selectedPosition = 0

    /**
     * True while the entries of more_cat_list sit inside dataList. The "more" tile's click flips
     * it.
     */
    private var moreExpanded = false

    private var hasMoreCats = false

    private var adapter: MaterialSubCatAdapter? = null

    /**
     * Backs the adapter. Positions in it are the positions passed to setSelectedPosition and
     * selectSubCat.
     */
    private val dataList: ArrayList<MaterialSubCatBean.Item> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_sub_cat)
        titleView = findViewById(R.id.title)
        backView = findViewById(R.id.leftImage)
        recyclerView = findViewById(R.id.recyclerView)
        scrollView = findViewById(R.id.scrollView)
        // An extra that is present overrides the static field. If an extra is absent, the field
        // keeps whatever start last wrote.
        intent.getStringExtra("catId")?.let { catId = it }
        intent.getStringExtra("catName")?.let { catName = it }
        initView()
    }

    fun loadSubCats() {
        val api = ApiClient.getInstance().service
        val call = api.getMaterialSubCats(catId)
        call.enqueue(object : Callback<BaseResponse<MaterialSubCatBean>> {
            override fun onFailure(call: Call<BaseResponse<MaterialSubCatBean>>?, t: Throwable?) {
                ToastUtils2.showShortToast(this@MaterialSubCatActivity, "获取数据失败，请检查网络")
            }

            override fun onResponse(call: Call<BaseResponse<MaterialSubCatBean>>?, response: Response<BaseResponse<MaterialSubCatBean>>?) {
                val body = response?.body()
                subCatBean = body?.data
                // A null body or null data stops here, so the grid stays empty and no materials
                // are requested.
                val data = subCatBean ?: return
                hasMoreCats = ValidationUtils.isCollectionNotEmpty(data.more_cat_list)
                dataList.addAll(data.cat_list)
                // If the list is already expanded, more_cat_list is appended after cat_list. For
                // example, [A, B, 更多] with more [C, D] gives [A, B, 更多, C, D].
                if (moreExpanded) dataList.addAll(data.more_cat_list)
                adapter?.notifyDataSetChanged()
                // subCatBean was just set, so the guard in selectSubCat passes whenever cat_list
                // is non-empty.
                selectSubCat(0)
            }

        })
    }

    fun loadMaterials(subCatId: String) {
        // The fragment gets the subcategory id before the request, even if the request later
        // fails.
        materialFragment!!.setKeyword(subCatId)
        // Always asks with the fixed arguments 0 and 20. Further loading goes through
        // materialFragment.loadData from the scroll listener.
        val call = ApiClient.getInstance().service.getMaterialV3List(subCatId, 0, 20)
        call.enqueue(object : Callback<MaterialBeanResponse> {
            override fun onFailure(call: Call<MaterialBeanResponse>?, t: Throwable?) {
                ToastUtils2.showShortToast(this@MaterialSubCatActivity, "获取数据失败，请检查网络")
            }

            override fun onResponse(call: Call<MaterialBeanResponse>?, response: Response<MaterialBeanResponse>?) {
                val body = response?.body()
                val materialList = body?.material_list
                // A null list leaves the fragment showing its previous materials.
                if (materialList != null) {
                    materialFragment?.setMaterials(materialList)
                }
            }
        })
    }

    fun selectSubCat(position: Int) {
        // Bad positions are ignored. For example, position 5 with only 4 entries returns without a
        // request.
        if (subCatBean == null || position !in dataList.indices) return
        val subCatId = dataList[position].id
        loadMaterials(subCatId)
    }

    /**
     * The position is stored before the redraw so the highlight moves, and then the materials
     * load.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        adapter?.notifyDataSetChanged()
        selectSubCat(position)
    }

    fun initView() {
        titleView?.text = catName
        titleView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        materialFragment = MaterialFragment.newSearchInstance(true)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.content, materialFragment!!)
                .commit()
        materialFragment?.userVisibleHint = true
        backView?.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        adapter = MaterialSubCatAdapter()
        // Four columns, so six tiles fill one row of 4 and a second row of 2.
        recyclerView?.layoutManager = GridLayoutManager(this, 4)
        recyclerView?.adapter = adapter

        loadSubCats()

        //滑动监听，实现分页
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // Fires only when the scroll reaches the exact bottom. For example, content 3000
                // tall in a 1200 viewport fires at scrollY 1800.
                materialFragment!!.loadData(false)
            }
        })
    }

    /**
     * A tile whose name is exactly "更多" toggles the extra subcategories. Every other tile is a
     * selectable subcategory.
     */
    inner class MaterialSubCatAdapter : RecyclerView.Adapter<SubCatViewHolder>() {

        /**
         * onCreateViewHolder ignores these types and inflates the same layout for both. They only
         * steer the binding in onBindViewHolder.
         */
        private val moreViewType = 0
        private val normalViewType = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCatViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_material_sub_cat, parent, false)
            return SubCatViewHolder(view)
        }

        override fun onBindViewHolder(holder: SubCatViewHolder, position: Int) {
            val item = dataList[position]
            holder.getNameView()?.text = item.name
            if (getItemViewType(position) == moreViewType) {
                holder.getMoreView()?.setOnClickListener {
                    if (moreExpanded) {
                        // Collapsing removes every element equal to an entry of more_cat_list,
                        // wherever it sits in dataList.
                        dataList.removeAll(subCatBean!!.more_cat_list)
                        holder.getIconView().setImageResource(R.drawable.icon_down_darrow)
                    } else {
                        // Expanding inserts before the last entry. For example, [A, B, 更多] with
                        // more [C, D] becomes [A, B, C, D, 更多].
                        dataList.addAll(itemCount -1, subCatBean!!.more_cat_list)
                        holder.getIconView().setImageResource(R.drawable.icon_up_darrow)
                    }

                    // The flag flips only after the list has changed. The full redraw then rebinds
                    // every tile at its new position.
                    moreExpanded = !moreExpanded
                    notifyDataSetChanged()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // The "more" tile always uses the grey style and never shows the selection
                // highlight.
                holder.getNameView()?.setTextColor(Color.parseColor("#FF666666"))
                holder.getBackgroundView()?.background = getDrawable(R.drawable.shape_rect_cccccc_stroke)
                holder.getIconView().visibility = View.VISIBLE
            } else {
                // Highlighting compares the bound position with selectedPosition, so it follows
                // index and not subcategory id.
                if (selectedPosition == position) {
                    holder.getNameView()?.setTextColor(Color.parseColor("#FFF55A45"))
                    holder.getBackgroundView()?.background = getDrawable(R.drawable.shape_rect_f55a45_stroke)
                } else {
                    holder.getNameView()?.setTextColor(Color.parseColor("#FF666666"))
                    holder.getBackgroundView()?.background = getDrawable(R.drawable.shape_rect_cccccc_stroke)
                }

                holder.getMoreView()?.setOnClickListener {
                    // The position captured here is the bind-time one. Every list change in this
                    // class calls notifyDataSetChanged, which rebinds the listener.
                    setSelectedPosition(position)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                holder.getIconView().visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun getItemViewType(position: Int): Int {
            // Only an exact match of the name string decides the view type.
            return if ("更多" == dataList[position].name) {
                moreViewType
            } else {
                normalViewType
            }
        }
    }

    /**
     * Looks up the four child views once per holder. item_material_sub_cat must contain all four
     * ids, because these fields are non-null.
     */
    inner class SubCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.name)
        private val iconView: ImageView = itemView.findViewById(R.id.icon)
        private val moreView: View = itemView.findViewById(R.id.more)
        private val backgroundView: View = itemView.findViewById(R.id.background)

        fun getMoreView() = moreView
        fun getBackgroundView() = backgroundView
        fun getNameView() = nameView
        fun getIconView() = iconView
    }
}

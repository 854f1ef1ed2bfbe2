/*
 * Lets the user pick a province and, where one applies, a city from two three-column grids, then
 * hands the choice back to the caller or forwards it to GroupHobbyActivity. onCreate binds the
 * views, initView wires the adapters and click listeners, and initData restores any selection
 * passed in the intent. The AreaView callback showAllArea fills the province grid. Picking a
 * province reloads the city adapter with that province's children. The province and city rows, the
 * two grids and the hint bar are switched between visible and invisible by the show and hide
 * helpers below.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.GroupCountry
import cn.galvivo.modules.group.adapter.GroupDirectAreaAdapter
import cn.galvivo.modules.group.adapter.GroupSecondAreaAdapter
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import contract.AreaPresenter
import contract.AreaView
import app.group.presenter.CountryPresenter

class GroupAreaNewActivity : BaseActivity(), AreaView {

    lateinit var tv_province_2: TextView
    lateinit var tv_city_2: TextView
    lateinit var rl_city: RelativeLayout
    lateinit var rv_province: RecyclerView
    lateinit var top_bar: TopBar
    lateinit var rl_province: RelativeLayout
    lateinit var rv_city: RecyclerView
    lateinit var rl_hint: RelativeLayout
    lateinit var tv_clear_hint: TextView
    lateinit var tv_hint: TextView

    /**
     * Read from the intent. When true, submitSelection returns the choice as an activity result;
     * otherwise it starts GroupHobbyActivity.
     */
    private var fromGroupInfo: Boolean = false
    private var parentArea: String? = null
    private var childArea: String? = null

    /**
     * Areas with no city step. For these the city row is hidden and no city is preselected. "其他"
     * also matches the entry that showAllArea appends.
     */
    val noSubArea = arrayListOf("北京", "天津", "上海", "重庆", "香港", "澳门", "台湾", "其他")

    /**
     * The activity is passed as both constructor arguments, once as context and once as AreaView.
     */
    val presenter: AreaPresenter by lazy { CountryPresenter(this, this) }

    val directAreaAdapter: GroupDirectAreaAdapter by lazy { GroupDirectAreaAdapter() }

    val secondAreaAdapter: GroupSecondAreaAdapter by lazy { GroupSecondAreaAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_area_new)
        tv_province_2 = findViewById(R.id.tv_province_2)
        tv_city_2 = findViewById(R.id.tv_city_2)
        rl_city = findViewById(R.id.rl_city)
        rv_province = findViewById(R.id.rv_province)
        top_bar = findViewById(R.id.top_bar)
        rl_province = findViewById(R.id.rl_province)
        rv_city = findViewById(R.id.rv_city)
        rl_hint = findViewById(R.id.rl_hint)
        tv_clear_hint = findViewById(R.id.tv_clear_hint)
        tv_hint = findViewById(R.id.tv_hint)

        // initView runs first, so the adapters are attached and the province listener is installed
        // before initData calls selectByName on them.
        initView()
        initData()
    }


    fun initData() {
        fromGroupInfo = intent.getBooleanExtra("from_group_info", false)
        parentArea = intent.getStringExtra("area_parent")
        childArea = intent.getStringExtra("area_child")

        // Trimmed so that padded extras still match noSubArea and the adapter names.
        parentArea = parentArea?.trim()
        childArea = childArea?.trim()

        presenter.getLocation()

        val province = ValidationUtils.isStringNotEmpty(parentArea)
        // Both a province and a city were passed in, so both are restored. For example, province
        // "北京" with any city hides the city row because 北京 is in noSubArea.
        if (province && ValidationUtils.isStringNotEmpty(childArea)) {
            // 省份
            showSelectedProvince(parentArea!!)
            // 城市
            if (noSubArea.contains(parentArea!!)) {
                hideCity()
            } else {
                showSelectedCity(childArea!!)
            }
            hideAreaLists()
            // If no item matches, selected is null and the city adapter gets null items.
            directAreaAdapter.selectByName(parentArea, false)
            var bean = directAreaAdapter.selected
            secondAreaAdapter.setItems(bean?.children)
            // 能否自动勾选原来所选择的城市
            if (!noSubArea.contains(parentArea!!)) {
                secondAreaAdapter.selectByName(childArea, false)
            }
        } else if (ValidationUtils.isStringNotEmpty(parentArea)) {
            if (resources.getText(R.string.nationwide) == parentArea!!.trim()) {
                clearSelectedProvince()
                hideCity()
                hideAreaLists()
            } else {
                // 省份
                directAreaAdapter.selectByName(parentArea)
                showSelectedProvince(parentArea!!)
                // 城市
                if (noSubArea.contains(parentArea!!)) {
                    hideCity()
                } else {
                    showDefaultCity()
                }
                hideAreaLists()
                val bean = directAreaAdapter.selected
                // The city list is loaded only when the name matched a province item.
                if (bean != null) {
                    secondAreaAdapter.setItems(bean.children)
                }
            }
        }
    }

    fun initView() {
        top_bar.leftBtn.setOnClickListener {
            confirmSelection()
            // The statistics event is sent after the selection has been submitted.
            StatUtil.onEvent(53702016)
        }
        top_bar.rightBtn.setOnClickListener { resetSelection() }
        rl_province.setOnClickListener { showProvinceList() }
        rl_city.setOnClickListener { showCityList() }

        val offset = AppUtil.dp2px(10f)

        // 省/直辖市 列表
        val decor = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                // With three columns, positions 2, 5, 8 and so on are the last in their row and
                // get no right gap. Every other cell gets 10dp. The same decoration is shared by
                // both grids.
                if (position % 3 == 2) {
                    outRect.right = 0
                } else {
                    outRect.right = offset
                }
            }
        }
        rv_province.adapter = directAreaAdapter
        rv_province.layoutManager = GridLayoutManager(this, 3)
        rv_province.addItemDecoration(decor)
        rv_province.setHasFixedSize(true)
        // When a province is tapped, its children become the city choices, the province row shows
        // its name, and the grids close. The city row is then hidden for noSubArea names, or reset
        // to its placeholder otherwise.
        directAreaAdapter.provinceListener = (object : GroupDirectAreaAdapter.OnProvinceSelectedListener {
            override fun onProvinceSelected() {
                val bean = directAreaAdapter.selected
                if (bean != null) {
                    // 加载城市
                    secondAreaAdapter.setItems(bean.children)
                    // 显示上一级选中的省份
                    val name = bean.name!!
                    showSelectedProvince(name)
                    // 能否直接显示城市列表
                    if (noSubArea.contains(bean.name!!)) {
                        hideCity()
                    } else {
                        showDefaultCity()
                    }
                    hideAreaLists()
                }
            }
        })

        // 设置城市列表
        rv_city.adapter = secondAreaAdapter
        rv_city.layoutManager = GridLayoutManager(this, 3)
        rv_city.setHasFixedSize(true)
        rv_city.addItemDecoration(decor)
        // When a city is tapped, its name is shown in the city row and the grids close.
        secondAreaAdapter.areaListener = (object : GroupSecondAreaAdapter.OnAreaSelectedListener {
            override fun onAreaSelected() {
                val bean = secondAreaAdapter.selected
                if (bean != null) {
                    showSelectedCity(bean.name!!)
                    hideAreaLists()
                }
            }
        })

        rv_province.setHasFixedSize(true)
    }

    /**
     * Shows the city row with the grey placeholder text. It also hides the province grid.
     */
    fun showDefaultCity() {
        rv_province.visibility = View.INVISIBLE
        rl_city.visibility = View.VISIBLE
        tv_city_2.setText(resources.getText(R.string.title_choose_city))
        tv_city_2.setTextColor(Color.parseColor("#a6a6a6"))
    }

    fun confirmSelection() {
        submitSelection()
    }

    /**
     * Restores the grey province placeholder, hides the city row and clears both adapters'
     * selections.
     */
    fun resetSelection() {
        clearSelectedProvince()
        hideCity()
        hideAreaLists()
        directAreaAdapter.clearSelection(true)
        secondAreaAdapter.clearSelection(false)
    }

    fun clearSelectedProvince() {
        tv_province_2.setText(resources.getText(R.string.title_province))
        tv_province_2.setTextColor(Color.parseColor("#a6a6a6"))
    }

    fun showSelectedProvince(name: String) {
        tv_province_2.text = name
        tv_province_2.setTextColor(Color.parseColor("#4f4f4f"))
    }

    fun showSelectedCity(name: String) {
        rl_city.visibility = View.VISIBLE
        tv_city_2.text = name
        tv_city_2.setTextColor(Color.parseColor("#4f4f4f"))
    }

    fun showProvinceList() {
        rv_province.visibility = View.VISIBLE
        rv_city.visibility = View.INVISIBLE
        showHint(true)
    }

    fun showCityList() {
        rv_province.visibility = View.INVISIBLE
        rv_city.visibility = View.VISIBLE
        showHint(false)
    }

    /**
     * true shows the province prompt and false the city prompt. The clear hint is hidden while
     * either grid is open.
     */
    fun showHint(state: Boolean) {
        tv_clear_hint.visibility = View.INVISIBLE
        rl_hint.visibility = View.VISIBLE
        if (state) {
            tv_hint.text = "请选择所在的省份、直辖市"
        } else {
            tv_hint.text = "请选择所在城市"
        }
    }

    /**
     * Hides the city row and also resets its text to the placeholder, so a stale city name is not
     * left behind.
     */
    fun hideCity() {
        rl_city.visibility = View.INVISIBLE

        tv_city_2.setText(resources.getText(R.string.title_choose_city))
        tv_city_2.setTextColor(Color.parseColor("#a6a6a6"))
    }

    /**
     * Closes both grids and swaps the prompt bar for the clear hint.
     */
    fun hideAreaLists() {
        rv_province.visibility = View.INVISIBLE
        rv_city.visibility = View.INVISIBLE

        rl_hint.visibility = View.INVISIBLE
        tv_clear_hint.visibility = View.VISIBLE
    }

    fun submitSelection() {

        // The province and city are each null when nothing is selected in that adapter. Both are
        // put into the intent as they are.
        val bean = directAreaAdapter.selected
        val province = bean?.name
        val cityBean = secondAreaAdapter.selected
        val city = cityBean?.name

        if (fromGroupInfo) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("province", province)
                putExtra("city", city)
            })
            finish()
        } else {
            startActivity(Intent(this, GroupHobbyActivity::class.java).apply {
                putExtra("province", province)
                putExtra("city", city)
            })

            // Only non-null values are added, so the event map can have zero, one or two keys.
            val sts = mutableMapOf<String, String>()
            province?.let { sts["province"] = it }
            city?.let { sts["city"] = it }
            StatUtil.onEvent(53702019, sts)
        }
    }


    override fun showAllArea(list: MutableList<GroupCountry.CitysBean.ChildrenBeanX>?) {
        // A null list throws here. The appended "其他" entry is in noSubArea, so choosing it skips
        // the city step.
        list!!.add(GroupCountry.CitysBean.ChildrenBeanX().apply { name = "其他" })
        directAreaAdapter.setItems(list)
    }

    /**
     * Back does not call the superclass. Instead it submits the current selection, which finishes
     * the screen or opens the next one.
     */
    override fun onBackPressed() {
        confirmSelection()
    }
}

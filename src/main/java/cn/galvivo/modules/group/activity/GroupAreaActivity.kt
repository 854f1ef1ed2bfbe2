/*
 * Lets the user pick a region, either from a three-column grid of areas delivered through
 * showAllArea or from the device's current location fetched once through the Tencent location SDK.
 * A pick is handled in one of two ways. When launched with from_group_info, it is returned to the
 * caller as an activity result with province and city extras. Otherwise it is forwarded to
 * GroupHobbyActivity. The shared province and city fields are written by a grid pick or by a
 * location fix and read when the current-location row is tapped. initData uses views bound in
 * initAfterStatusBar, so it must be called after it.
 */
package cn.galvivo.modules.group.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.config.AppConfig
import app.util2.AppContext
import app.util2.LogUtils2
import app.group.presenter.CountryPresenter
import contract.AreaPresenter
import contract.AreaView
import listener.OnAreaSelectedListener
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.GroupCountry
import cn.galvivo.modules.group.adapter.GroupAreaAdapter
import cn.galvivo.modules.group.view.CustomGroupPositionItemDecoration
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.PermissionUtils
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

class GroupAreaActivity : BaseVpActivity<AreaPresenter>(), AreaView, TencentLocationListener {
    private val TAG = "GroupAreaActivity"
    lateinit var top_bar: TopBar
    lateinit var ll_current_location: LinearLayout
    lateinit var current_station: TextView
    lateinit var recycleView_area: RecyclerView
    private lateinit var areaListener: OnAreaSelectedListener
    private val areaAdapter = GroupAreaAdapter()
    /**
     * Both start as "", so tapping the current-location row before any fix or pick does nothing.
     */
    private var province: String? = ""
    private var city: String? = ""
    private var locationManager: TencentLocationManager? = null
    private var fromGroupInfo = false
    /**
     * These two preselect an entry in the grid once showAllArea passes them to the adapter.
     */
    private var areaParent: String? = null
    private var areaChild: String? = null
    private val requestCode = 11
    override val layoutRes: Int
        get() = R.layout.act_group_area

    override fun initAfterStatusBar() {
        top_bar = findViewById(R.id.top_bar)
        ll_current_location = findViewById(R.id.ll_current_location)
        current_station = findViewById(R.id.current_station)
        recycleView_area = findViewById(R.id.recycleView_area)
        initAreaList()
        top_bar.setTitle("选择地区")
        top_bar.leftBtn.setOnClickListener {
            finish()
            StatUtil.onEvent(53702016)
        }
        ll_current_location.setOnClickListener {
            // One non-empty field is enough to continue. After a location fix the whole place text
            // is in province and city is "", so the fix travels through province alone.
            if (fromGroupInfo == true) {
                if(ValidationUtils.isStringNotEmpty(province) || ValidationUtils.isStringNotEmpty(city)) {
                    val intent = Intent()
                    intent.putExtra("province", province)
                    intent.putExtra("city", city)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                if(ValidationUtils.isStringNotEmpty(province) || ValidationUtils.isStringNotEmpty(city)) {
                    val intent = Intent(this@GroupAreaActivity, GroupHobbyActivity::class.java)
                    intent.putExtra("province", province.toString())
                    intent.putExtra("city", city.toString())
                    startActivity(intent)
                }
            }
        }
        // This page-view event fires once, when the views are first set up.
        StatUtil.onEvent(53702015)
    }

    private fun createLocationRequest(): TencentLocationRequest? {
        val request = TencentLocationRequest.create()
        // Admin-area level makes the result carry the nation, city and district that
        // tMapReceiveLocation joins into the label.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        //设置定位请求间隔，单位毫秒
        request.setInterval(2000)
        //允许使用GPS
        request.setAllowGPS(true)
        //不设置GPS优先
        request.setGpsFirst(false)
        //不使用上次的定位结果
        request.setAllowCache(false)
        //不返回定位结果的方向信息
        request.setAllowDirection(false)
        request.setLocMode(10)
        return request
    }

    public override fun getPresenter(): AreaPresenter? {
        return CountryPresenter(this, this)
    }

    /**
     * Any exception while setting up the SDK falls back to the default label. Callbacks come on
     * the main looper, so onLocationChanged can update views directly.
     */
    private fun requestLocation() {
        try {
            locationManager = TencentLocationManager.getInstance(AppContext.context)
            locationManager?.setDeviceID(AppContext.context, AppConfig.deviceId)
            val request = createLocationRequest()
            locationManager?.requestSingleFreshLocation(request, this, Looper.getMainLooper())
        } catch (e: Exception) {
            current_station.text = MyApplication.getToString(R.string.current_location)
        }
    }

    private fun initAreaList() {
        recycleView_area.layoutManager = GridLayoutManager(this@GroupAreaActivity, 3)
        recycleView_area.adapter = areaAdapter
        recycleView_area.itemAnimator = DefaultItemAnimator()
        // The decoration is given the adapter as well as the spacing values.
        recycleView_area.addItemDecoration(CustomGroupPositionItemDecoration(16, 4, this@GroupAreaActivity, areaAdapter))
        // A grid pick overwrites province and city before branching. In result mode the activity
        // finishes; in forward mode it stays in the back stack. The selection event is logged only
        // in forward mode, and only when both keys are non-empty.
        areaListener = object : OnAreaSelectedListener {
            override fun onAreaSelected(childKey: String?, parentKey: String?) {
                province = parentKey
                city = childKey
                if (fromGroupInfo == true) {
                    val intent = Intent()
                    intent.putExtra("province",parentKey)
                    intent.putExtra("city", childKey)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent =  Intent(this@GroupAreaActivity, GroupHobbyActivity::class.java)
                    intent.putExtra("province",parentKey)
                    intent.putExtra("city", childKey)
                    startActivity(intent)
                    if (ValidationUtils.isStringNotEmpty(parentKey) && ValidationUtils.isStringNotEmpty(childKey)) {
                        StatUtil.onEvent(53702019, linkedMapOf(Pair("province", parentKey.toString()), Pair("city", childKey.toString())))
                    }
                }
            }
        }
        areaAdapter.listener = areaListener
    }

    public override fun initData() {
        fromGroupInfo = intent.getBooleanExtra("from_group_info", false)
        areaParent = intent.getStringExtra("area_parent")
        areaChild = intent.getStringExtra("area_child")

        top_bar.rightBtn.visibility = View.GONE
        // Location is requested only when the policy is agreed and fine location is already
        // granted. No permission prompt is made here; otherwise the default label is shown.
        if (MyPreference.isAgreePolicy() && PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocation()
        } else {
            current_station.text = MyApplication.getToString(R.string.current_location)
        }
        // The area list is requested whichever location branch ran.
        getPresenter()?.getLocation()
    }

    override fun onDestroy() {
        // 退出时销毁定位
        locationManager?.removeUpdates(this)
        locationManager = null
        super.onDestroy()
    }

    override fun onLocationChanged(loc: TencentLocation?, error: Int, reason: String?) {
        if (loc != null) {
            // The buffer is filled only on failure, so a successful fix logs an empty result.
            val TencentLocationString = StringBuffer()
            if (error == TencentLocation.ERROR_OK) {
                // 定位成功
                tMapReceiveLocation(loc)
            } else {
                // 定位失败
                TencentLocationString.append("定位失败")
                TencentLocationString.append("\n")
                TencentLocationString.append("错误码:" + error)
                TencentLocationString.append("\n")
                TencentLocationString.append("错误描述:" + reason)
                TencentLocationString.append("\n")
                current_station.text = MyApplication.getToString(R.string.current_location)
            }
            LogUtils2.logWithTag(TAG, "onLocationChanged, result = $TencentLocationString")
        } else {
            LogUtils2.logWithTag(TAG, "onLocationChanged 定位失败，loc is null")
            current_station.text = MyApplication.getToString(R.string.current_location)
        }
    }

    override fun onStatusUpdate(s: String?, i: Int, s1: String?) {
        LogUtils2.logWithTag(TAG, "onStatusUpdate, name = $s, status = $i, desc = $s1")
    }

    private fun tMapReceiveLocation(loc: TencentLocation) {
        try {
            // A null manager means a fix was already handled or the activity is being destroyed,
            // so a late callback is ignored and the location is applied at most once.
            if (locationManager == null) return
            locationManager?.removeUpdates(this)
            locationManager = null
            // With nation "A", city "B" and district "C", province becomes "A B C" and city
            // becomes "". The current-location tap then sends exactly those values.
            province = loc.nation + " " + loc.city + " " + loc.district
            city = ""
            current_station.text = loc.nation + " " + loc.city + " " + loc.district
        } catch (e: Exception) {
            current_station.text = MyApplication.getToString(R.string.current_location)
        }

    }

    override fun showAllArea(beans: MutableList<GroupCountry.CitysBean.ChildrenBeanX>?) {
        if (beans != null) {
            // The selection is set before the data so that the first binding already shows the
            // preselected area; a null list leaves the grid unchanged.
            areaAdapter.setSelection(areaParent, areaChild)
            areaAdapter.setData(beans)
        }
    }
}

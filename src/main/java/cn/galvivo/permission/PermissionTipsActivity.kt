/*
 * Shows a translucent screen listing the permission groups being asked for and runs the system
 * request through PermissionUtils. onCreate sets up an empty list, then requestPermissions takes
 * PermissionHelper.pendingPermissions, shows them, and asks. The result is forwarded to
 * PermissionHelper.listener before the activity finishes. On denial, the permissions denied
 * forever are merged into the KvStore cache that PermissionHelper.request checks next time.
 */
package cn.galvivo.permission

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.galvivo.R

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.application.BaseActivity
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.LogUtils
import cn.galvivo.utilcode.util.PermissionUtils
import app.util2.ActivityTranslucentUtil
import util.JsonUtils
import util.KvStore

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlin.concurrent.thread

class PermissionTipsActivity : BaseActivity() {
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var recyclerView: RecyclerView? = null
    lateinit var mAdapter: BaseQuickAdapter<PermissionBean, BaseViewHolder>

    /**
     * 申请权限
     * @param list 要申请的权限
     */
    fun requestPermissions(list: MutableList<PermissionBean>) {
        // An empty list returns without calling finish, so the screen stays open with no request
        // running.
        if (CollectionUtils.isEmpty(list)) return
        val array = arrayOfNulls<String>(list.size)
        var index = 0
        for (it in list) {
            array[index++] = it.permission
        }
        //更新界面提示信息
        refreshView(list)
        PermissionUtils.permission(*array)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    // The listener is called before finish, because finish clears it through
                    // PermissionHelper.clearState.
                    PermissionHelper.listener?.onGranted(granted)
                    finish()

                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    PermissionHelper.listener?.onDenied(deniedForever, denied)
                    // The cache merge runs on a background thread, and any failure in reading,
                    // parsing or writing is swallowed. The listener has already been told of the
                    // denial by then.
                    thread {
                        try {
                            if (deniedForever.isNotEmpty()) {
                                val permissionsDeniedForever =
                                    JsonUtils.jsonStringToList(KvStore.getString("permissionsDeniedForever")).distinct()
                                        .toMutableList()
                                // With a non-empty cache, only entries not yet stored are
                                // appended: stored [a, b] with deniedForever [b, c] gives [a, b,
                                // c], and nothing is written when all are already known. With an
                                // empty cache, all of deniedForever is written as it is.
                                if (permissionsDeniedForever.isNotEmpty()) {
                                    val addPermissions = ArrayList<String>()
                                    // 新的PermissionsDeniedForever
                                    deniedForever.forEach {
                                        if (!permissionsDeniedForever.contains(it)) {
                                            addPermissions.add(it)
                                        }
                                    }
                                    // 仅当新添加的PermissionsDeniedForever元素时更新
                                    if (addPermissions.isNotEmpty()) {
                                        permissionsDeniedForever.addAll(addPermissions)
                                        KvStore.put(
                                            "permissionsDeniedForever",
                                            JsonUtils.listToJsonString(permissionsDeniedForever)
                                        )
                                    }
                                } else {
                                    permissionsDeniedForever.addAll(deniedForever)
                                    KvStore.put(
                                        "permissionsDeniedForever",
                                        JsonUtils.listToJsonString(permissionsDeniedForever)
                                    )
                                }
                            }
                        } catch (ex: Throwable) {
                            // ignore
                        }
                    }
                    LogUtils.i("PermissionTipsActivity", "onDenied")
                    finish()
                }
            }).request()
    }


    /**
     * Clearing here covers every way out, both the callbacks above and the user backing out. A
     * later request therefore starts with no stale listener or pending beans.
     */
    override fun finish() {
        super.finish()
        PermissionHelper.clearState()
    }


    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTranslucentUtil.makeTranslucent(this)
        setContentView(R.layout.activity_permission_tips)
        val startIntent = intent
        // 权限提示列表
        initView(startIntent)
        // 申请权限
        requestPermissions(PermissionHelper.pendingPermissions)
    }


    fun initView(intent: Intent) {
        recyclerView = findViewById(R.id.rv_list)
        recyclerView?.layoutManager = LinearLayoutManager(this@PermissionTipsActivity, RecyclerView.VERTICAL, false)
        // The adapter starts empty, and rows arrive through refreshView once requestPermissions
        // runs.
        mAdapter = PermissionBeanAdapter(ArrayList())
        recyclerView?.setAdapter(mAdapter)
    }

    fun refreshView(permissions: MutableList<PermissionBean>) {
        // Replaces the adapter's rows with the given list, which holds the beans about to be
        // requested.
        mAdapter.setNewInstance(permissions)
    }


}

/*
 * Works out which permission groups still need asking, keeps a cache of permissions the user
 * denied forever, and launches PermissionTipsActivity to ask for the rest. request stores the
 * caller's callback in listener and the beans to ask in pendingPermissions. The activity reads
 * pendingPermissions when it starts, reports results through listener, and calls clearState when
 * it finishes. The denied-forever cache is a JSON list stored under the KvStore key
 * "permissionsDeniedForever". request prunes it when a group turns out to be granted, and the
 * activity extends it after a denial.
 */
package cn.galvivo.permission

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.PermissionUtils
import constant.PermissionGroups
import util.JsonUtils
import util.KvStore
import app.util2.LogUtils2
import cn.galvivo.util.ToastUtils2

object PermissionHelper {
    private const val TAG = "PermissionHelper"

    /** This helper, as the KTV screens reach it from Java (PermissionHelper.instance). */
    @JvmField
    val instance: PermissionHelper = this
    /**
     * These are the beans the next PermissionTipsActivity asks for. The activity reads this in
     * onCreate, so it must be set before launchActivity.
     */
    var pendingPermissions: MutableList<PermissionBean> = mutableListOf()
    var listener: PermissionCallback? = null

    /**
     *  请求申请权限回调的接口
     */
    interface PermissionCallback {
        fun onDenied(deniedForever: List<String>, denied: List<String>)
        fun onGranted(granted: MutableList<String>)
    }

    /**
     *  清除监听和状态
     */
    fun clearState() {
        pendingPermissions.clear()
        listener = null
    }

    /**
     * 权限申请提示框
     * @param context Context
     */
    fun launchActivity(context: Context?) {
        val intent = Intent(context, PermissionTipsActivity::class.java)
        // context不是Activity，设置Intent.FLAG_ACTIVITY_NEW_TASK
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context?.startActivity(intent)
    }

    /**
     * 请求权限
     * @param context Context
     * @param permissionList 待请求的权限
     */
    fun request(context: Context, permissionList: MutableList<PermissionBean>, listener: PermissionCallback) {
        this.listener = listener
        // 待申请权限为空直接回调onGranted
        if (CollectionUtils.isEmpty(permissionList)) {
            this.listener?.onGranted(mutableListOf())
            return
        }
        LogUtils2.logWithTag(TAG, "permissions: ${permissionList.size}")
        // 获取旧数据，去重PermissionsDeniedForever
        dedupeDeniedForever()
        val grantedPermissions = arrayListOf<String>()
        /**
         * 去除禁止再次询问的系统权限
         * 这里通过权限对应类型去过滤系统权限
         */
        val deniedList = JsonUtils.jsonStringToList(KvStore.getString("permissionsDeniedForever"))
        var isChange = false
        val tempList = arrayListOf<String>()
        // 逆向遍历待申请权限
        for (i in permissionList.size - 1 downTo 0) {
            val permission = permissionList[i].permission
            if (PermissionUtils.isGranted(permission)) {
                LogUtils2.logWithTag(TAG, "permissions add : $i + $permission")
                val permissionTemp = PermissionGroups.getPermissions(permission)
                tempList.addAll(permissionTemp)
                grantedPermissions.add(permission)
                // A granted group's permissions are taken out of the denied-forever cache. A group
                // the user later enabled in settings is then asked normally next time.
                if (!deniedList.isNullOrEmpty()) {
                    // 缓存在deniedList中需要从中清除的权限
                    val deleteList = arrayListOf<String>()
                    for (deny in deniedList) {
                        if (permissionTemp.contains(deny)) {
                            deleteList.add(deny)
                        }
                    }
                    // 如果deleteList不为空则删除deniedList中的相关条目并更新状态
                    if (deleteList.isNotEmpty()) {
                        deniedList.removeAll(deleteList)
                        isChange = true
                    }
                }
                permissionList.removeAt(i)
            }
        }
        // The cache is rewritten once, and only when at least one entry was removed.
        if (isChange) {
            KvStore.put("permissionsDeniedForever", JsonUtils.listToJsonString(deniedList))
        }
        LogUtils2.logWithTag(TAG, "permissions: ${permissionList.size}")
        // 待申请权限全部获取到了则直接回调
        if (permissionList.size == 0 && this.listener != null) {
            // This reports tempList, which holds the permissions every granted group expands to
            // through PermissionGroups, not the group names kept in grantedPermissions.
            this.listener?.onGranted(tempList)
            return
        }
        pendingPermissions = permissionList
        val deniedPermissionBeanList = arrayListOf<PermissionBean>()
        // A bean is set aside when any permission its group expands to is in the denied-forever
        // cache. The loop below keeps exactly the other beans, so each remaining bean ends up in
        // one of the two lists.
        permissionList.forEach { permissionBean ->
            val needPermissions = PermissionGroups.getPermissions(permissionBean.permission)
            if (needPermissions.any { deniedList.contains(it) }) {
                deniedPermissionBeanList.add(permissionBean)
            }
        }
        // 待申请权限中去掉：所需权限已在deniedList中的权限，即禁止再次询问的系统权限
        val currentRequestPermissionList = arrayListOf<PermissionBean>().apply {
            permissionList.forEach { permissionBean ->
                val needPermissions = PermissionGroups.getPermissions(permissionBean.permission)
                if (needPermissions.none { deniedList.contains(it) }) {
                    add(permissionBean)
                }
            }
        }
        // 弹出禁止再次询问的系统权限Toast提示
        if (deniedPermissionBeanList.isNotEmpty()) {
            // Builds one toast that names each blocked group by its label. A group not matched by
            // the when adds nothing to the text.
            val sb = StringBuffer()
            deniedPermissionBeanList.forEach {
                when (it.permission) {
                    "CAMERA" -> sb.append("相机")
                    "MICROPHONE" -> sb.append("麦克风")
                    "CONTACTS" -> sb.append("通讯录")
                    "SMS" -> sb.append("短信")
                    "STORAGE" -> sb.append("存储")
                    "LOCATION" -> sb.append("位置")
                }
            }
            ToastUtils2.show("请在设置中授予${sb}权限")
        }
        if (currentRequestPermissionList.isNotEmpty()) {
            // Only askable entries are handed to the activity. If all were denied forever, nothing
            // is launched and onDenied is called directly.
            pendingPermissions = currentRequestPermissionList.toMutableList()
            launchActivity(context)
        } else {
            // Every remaining bean was blocked, so all their expanded permissions are reported as
            // denied forever and the denied list is empty. In this branch pendingPermissions keeps
            // the list from before the filtering.
            val deniedForever = arrayListOf<String>()
            deniedPermissionBeanList.forEach { deniedForever.addAll(PermissionGroups.getPermissions(it.permission)) }
            this.listener?.onDenied(deniedForever, arrayListOf())
        }
    }

    /**
     * 判断是否需要进行去重操作
     */
    fun dedupeDeniedForever() {
        // 首先判断是否进行过去重操作
        val isRunDuplicateMethod = KvStore.getBoolean("isRunDuplicateMethod")
        // The body runs once per KvStore, because after the flag is set later calls only read it.
        // distinct keeps the first occurrence of each entry, so a stored [a, b, a] becomes [a, b].
        // An empty list is not written back, but the flag is still set.
        if (!isRunDuplicateMethod) {
            // 获取缓存「禁止用户再次询问」
            val deniedList = JsonUtils.jsonStringToList(KvStore.getString("permissionsDeniedForever"))
                .distinct()
            // 保存去重后的列表
            if (deniedList.isNotEmpty()) {
                KvStore.put("permissionsDeniedForever", JsonUtils.listToJsonString(deniedList))
            }
            KvStore.put("isRunDuplicateMethod", true)
        }
    }
}

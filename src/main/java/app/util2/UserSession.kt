/*
 * Keeps the signed-in user's profile fields in memory and resolves a device id. The id lookup
 * tries in-memory copies first, then key-value storage. After the privacy-policy flag is set, it
 * next tries a file under the public Documents directory and a helper-read id. Only then does it
 * create a new id. Every id found in a slower source is written back to the faster ones.
 */
package app.util2

import android.os.Environment
import app.config.AppConfig
import cn.galvivo.utilbase.bean.UserBean
import cn.galvivo.utilcode.util.DeviceIdHelper
import java.io.File
import util.KvStore

object UserSession {

    var user: UserBean? = null

    fun getLevel(): Int {
        // A null level reads as 0, and getPoints treats points the same way.
        return level ?: 0
    }

    fun getPoints(): Int {
        return points ?: 0
    }

    var cachedDeviceId: String? = ""

    private var level: Int? = 0
    var token: String? = ""
    var nickname: String? = ""
    var avatarUrl: String? = ""
    private var points: Int? = 0
    var phone: String? = ""
    var email: String? = ""
    var sessionId: String? = null

    /** Whether the home pager shows the circle tab 彩友圈 (the follow feed): for a signed-in user, as the home strip shows its follow tab. */
    fun isCircleTabEnabled(): Boolean {
        return cn.galvivo.net.ServerHandler.isLoggedIn()
    }

    fun setLevel(level: Int?) {
        this.level = level
    }

    fun setPoints(points: Int?) {
        this.points = points
    }

    fun hasCachedDeviceId(): Boolean {
        return StringUtils.isNotEmpty(cachedDeviceId)
    }

    /**
     * Writes the id to AppConfig, AppContext and the key-value store so later lookups stop at the
     * first check.
     */
    fun saveDeviceId(deviceId: String) {
        AppConfig.deviceId = deviceId;
        AppContext.deviceId = deviceId;
        KvStore.putString("device_id", deviceId)

    }

    /**
     * Only after the "is_agree_policy" flag is set, it replaces any existing Documents/DevicesID
     * file with the id.
     */
    fun persistDeviceId(deviceId: String) {
        if (KvStore.getBoolean("is_agree_policy")) {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + "/" + "DevicesID"
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            KtvApi.writeFile(path, deviceId)
        }
    }

    fun getDeviceId(): String {
        var deviceId = AppConfig.deviceId;


        // An empty AppConfig value falls back to AppContext's copy.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = AppContext.deviceId;
        }
        if (StringUtils.isNotEmpty(deviceId)) {
            return deviceId
        }
        // A stored id is copied back into both in-memory fields but is not written to the file.
        deviceId = KvStore.getString("device_id");
        if (StringUtils.isNotEmpty(deviceId)) {
            AppConfig.deviceId = deviceId;
            AppContext.deviceId = deviceId;

            return deviceId
        }

        if (KvStore.getBoolean("is_agree_policy")) {//已同意隐私政策
            deviceId = KtvApi.readFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + "/" + "DevicesID")
            // An id read from the file is saved to memory and storage, and the file is left as is.
            if (StringUtils.isNotEmpty(deviceId)) {
                saveDeviceId(deviceId);
                return deviceId
            }
            deviceId = DeviceIdHelper.readDeviceId()
            if (StringUtils.isNotEmpty(deviceId)) {
                saveDeviceId(deviceId)
                persistDeviceId(deviceId)
                return deviceId
            }
        }
        // Reached when no source yields an id. The new id is saved, and it is written to the file
        // only if the policy flag is set.
        deviceId = DeviceIdHelper.createDeviceId()
        saveDeviceId(deviceId);
        persistDeviceId(deviceId);

        return deviceId
    }
}

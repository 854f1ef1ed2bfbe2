package app.util2

import app.config.AppConfig
import cn.galvivo.util.MyPreference
import java.util.UUID

/**
 * The signed-in user's session. Minimal copy in the start part with the device id only (the
 * first-commit UserSession, waiting in src/pending, also reads a public DevicesID file and keeps
 * the user; it replaces this one when its dependencies are in the build).
 */
object UserSession {

    /**
     * Lookup order is memory, then preferences; a new id is created and stored only when both
     * are empty.
     */
    fun getDeviceId(): String {
        var deviceId = AppConfig.deviceId
        if (deviceId.isNullOrEmpty()) {
            deviceId = AppContext.deviceId
        }
        if (!deviceId.isNullOrEmpty()) {
            return deviceId
        }
        deviceId = MyPreference.getDeviceId()
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString().replace("-", "")
            MyPreference.setDeviceId(deviceId)
        }
        AppConfig.deviceId = deviceId
        AppContext.deviceId = deviceId
        return deviceId
    }
}

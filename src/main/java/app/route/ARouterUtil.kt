/*
 * Turns a short type name into an ARouter Postcard that carries the caller's data string under the
 * key "data". Known types map to fixed route paths and any other value is used as the path itself.
 * isValidGroupPath then decides whether that path can be routed or must fall back to
 * "/default/not/route".
 */
package app.route

import android.text.TextUtils
import app.util2.LogUtils2
import cn.galvivo.util.ToastUtils2
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import config.AppConfig

object ARouterUtil {
    fun buildPostcard(type: String?, data: String?): Postcard {
        LogUtils2.logWithTag("ARouterUtil", "goWithData, path = $type, data = $data")
        var path = type
        // Unmatched types keep their own value, so a caller may pass a full path such as "/main/X"
        // directly; "flutter" and "evvivo" share one route.
        when (type) {
            "user" -> path = "/main/UserDetailActivity"
            "video" -> path = "/main/VideoPlayWithCommentActivity"
            "group_card" -> path = "/main/GeneralGroupDetailActivity"
            "fullplay" -> path = "/main/GroupVideoDetailActivity"
            "url_open" -> path = "/main/h5_activity"
            "url_share" -> path = "/main/CommonShareActivity"

            "home_index" -> path = "/main/MainActivity"
            "publish_work_2" -> path = "/main/Make4Activity"
            "join_group" -> path = "/main/JoinGroupActivity"
            "topic_all_detail" -> path = "/main/TopicAllDetailActivity"
            "topic_content_detail" -> path = "/main/TopicDetailActivity"
            "topic_week_ranking" -> path = "/main/TopicRankingActivity"
            "diamond_recharge" -> path = "/main/DiamondGoodsActivity"
            "user_info" -> path = "/main/UserInfoEditActivity"
            "bind_wechat" -> path = "/main/RecommendBindWXActivity"

            "flutter" -> path = "/evvivo/evvivo"
            "evvivo" -> path = "/evvivo/evvivo"
        }

        // Null, empty or group-less paths all end at the same fallback route, so build never
        // receives an unusable path.
        if (!TextUtils.isEmpty(path)) {
            if (!isValidGroupPath(path!!)) {
                path = "/default/not/route"
            }
        } else {
            path = "/default/not/route"
        }

        return ARouter.getInstance().build(path).withString("data", data)
    }

    // 因为ARouter默认使用第一个'/'后面的内容为默认分组（即start、end之间的内容）
    fun isValidGroupPath(path: String): Boolean {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            if (AppConfig.debug) {
                ToastUtils2.log("Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!")
            }
            return false
        }
        try {
            // Example: "/main/UserDetailActivity" gives group "main". "/main" has no second '/',
            // so indexOf returns -1, substring throws and the catch returns false. "//x" gives an
            // empty group and also returns false.
            val defaultGroup = path.substring(1, path.indexOf("/", 1))
            if (TextUtils.isEmpty(defaultGroup)) {
                if (AppConfig.debug) {
                    ToastUtils2.log("Extract the default group failed! There's nothing between 2 '/'!")
                }
                return false
            }
            return true
        } catch (e: Exception) {
            if (AppConfig.debug) {
                ToastUtils2.log("Failed to extract default group! " + e.message)
            }
            return false
        }
    }
}

/*
 * Holds an optional activity, a piece of fans-viewer data and four optional callbacks. The
 * callbacks take a task bean with an Int, a nullable map, or the nullable data. Every property is
 * mutable and defaults to null.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerAudienceInfoTaskInfoBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData

class FansViewerCallbacks(
    var activity: Activity? = null,
    var data: LiveV650FansViewerData? = null,
    var taskCallback: ((LiveV650FansViewerAudienceInfoTaskInfoBean, Int) -> Unit)? = null,
    var mapCallback: ((Map<*, *>?) -> Unit)? = null,
    var dataCallback: ((LiveV650FansViewerData?) -> Unit)? = null,
    var closeCallback: ((LiveV650FansViewerData?) -> Unit)? = null,
)

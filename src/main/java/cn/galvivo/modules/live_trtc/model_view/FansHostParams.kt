/*
 * Carries an optional activity, host data, a string callback and a dismiss callback together as
 * one mutable argument.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost

class FansHostParams(var activity: Activity? = null,
                     var host: LiveV650FansHost? = null,
                     var callback: ((String) -> Unit)? = null,
                     var onDismiss: (() -> Unit)? = null)

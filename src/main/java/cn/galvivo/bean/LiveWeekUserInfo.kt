/*
 * Four nullable strings, each defaulting to null, so any can be omitted.
 */
package cn.galvivo.bean

data class LiveWeekUserInfo(var icon: String? = null,  var icon_url: String? = null,
                            var pendant_path: String? = null, var pendant_url: String? = null)

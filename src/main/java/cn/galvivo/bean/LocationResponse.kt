/*
 * Location parts are typed Any?, so each may hold any value or null.
 */
package cn.galvivo.bean

class LocationResponse {

    var city: Any? = null

    var country: Any? = null

    var district: Any? = null

    var province: Any? = null
}

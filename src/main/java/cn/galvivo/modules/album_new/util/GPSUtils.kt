/*
 * Converts a latitude and longitude into a place name through a synchronous network request, and
 * turns comma-separated rational coordinate strings into decimal degrees. reverseGeocode prefers
 * the response's city field and falls back to its province field. Each field may hold either a
 * string or a list whose first string element is used.
 */
package cn.galvivo.modules.album_new.util

import api.ApiClient
import cn.galvivo.bean.LocationResponse
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import java.text.DecimalFormat
import java.text.NumberFormat

enum class GPSUtils {
    INS;

    companion object {
        /**
         * The request runs with call.execute() on the calling thread, so this blocks until the
         * server answers or an exception is thrown.
         */
        fun reverseGeocode(latitude: Double, longitude: Double): String {
            var address = ""

            // An exact (0.0, 0.0) pair counts as having no location, and the method returns an
            // empty string without making a request.
            if (latitude == 0.0 && longitude == 0.0) {
                return address
            }

            try {
                // Keeps at most six decimal places, e.g. 31.23041678 becomes "31.230417".
                // Longitude is passed before latitude.
                val format: NumberFormat = DecimalFormat("#.######")
                val call = ApiClient.getInstance().apiService
                        .getLocationInfoByGeo(format.format(longitude), format.format(latitude))
                val response = call.execute().body() as BaseResponse<LocationResponse>?
                val data = response?.data
                if (data != null) {
                    val cityObj = data.city
                    if (cityObj is String) {
                        address = cityObj
                    } else if (cityObj is ArrayList<*> && cityObj.isNotEmpty() && cityObj[0] is String) {
                        address = cityObj[0] as String
                    }

                    // The province is only consulted when the city yielded nothing, which includes
                    // a city that is an empty string.
                    if (address.isEmpty()) {
                        val provideObj = data.province
                        if (provideObj is String) {
                            address = provideObj
                        } else if (provideObj is ArrayList<*>) {
                            if (provideObj[0] is String) {
                                address = provideObj[0] as String
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                // Any failure, such as network, parsing or cast errors, is logged and gives an
                // empty result.
                LogUtil.e(e)
                return ""
            }

            return address
        }

        // Sums rational parts such as "d/1,m/1,s/100", each one scaled down by a further power of 60.
        fun parseCoordinate(coordinate: String?): Double {
            if (coordinate == null) {
                return 0.0
            }
            var total = 0.0
            val numberArr = coordinate.split(",")
            for (i in 0 until numberArr.size) {
                val fraction = numberArr[i].split("/")
                // For example, "30/1,15/1,3000/100" gives 30 + 15/60 + 30/3600 = 30.258333. A null
                // input returns 0.0.
                val number = fraction[0].toDouble() / fraction[1].toDouble() / Math.pow(60.0, i.toDouble())
                total += number
            }
            return total
        }
    }
}

/*
 * Data class of five nullable location strings, all null by default; toString is overridden to
 * print each field by name.
 */
package cn.galvivo.modules.main.model.bean

data class CompareLocation(
        var province_code: String? = null,
        var current_province_name: String? = null,
        var current_city_name: String? = null,
        var current_longitude: String? = null,
        var current_latitude: String? = null
) {
    override fun toString(): String {
        // Null fields print as the text null, because string concatenation converts them.
        return "CompareLocation(province_code=" + province_code + ", current_province_name=" + current_province_name +
                ", current_city_name=" + current_city_name + ", current_longitude=" + current_longitude +
                "current_latitude=" + current_latitude + ")"
    }
}

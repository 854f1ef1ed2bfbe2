/*
 * Data class of three nullable strings, null by default; a custom toString lists them by name.
 */
package cn.galvivo.modules.main.model.bean

data class CompareLocationResult(
        var consistent: String? = null,
        var current_province_code: String? = null,
        var current_province_name: String? = null,
        ) {
    override fun toString(): String {
        // Null values appear as the text null.
        return "CompareLocationResult(consistent=" + consistent + ", current_province_code=" + current_province_code +
                ", current_province_name=" + current_province_name + ", )"
    }
}

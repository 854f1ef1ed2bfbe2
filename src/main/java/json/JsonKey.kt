package json

/**
 * The JSON key annotation `bean.Datas` marks its fields with: Gson's own key annotation under that
 * name, so the keys it gives are the ones read.
 */
typealias JsonKey = com.google.gson.annotations.SerializedName

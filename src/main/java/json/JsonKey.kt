package json

/**
 * r8 tabs8: the JSON key annotation `bean.Datas` marks its fields with (no file holds it): Gson's own
 * key annotation under that name, so the keys it gives are the ones read.
 */
typealias JsonKey = com.google.gson.annotations.SerializedName

package serialization

/**
 * The JSON key of a bean field, as `model.bean.MainRecommendDialogEntity` marks its fields. Nothing reads
 * it: the app's Gson maps by field name.
 */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class JsonField(val value: String)

package cn.galvivo.util

/**
 * Kotlin forms of ValidationUtils' checks, as the Kotlin files call them (`text.isStringNotEmpty()`).
 */
fun String?.isStringNotEmpty(): Boolean = ValidationUtils.isStringNotEmpty(this)

// The course room's chat list (CourseBarragesAdapter) checks its lists so.
fun Collection<*>?.isCollectionEmpty(): Boolean = ValidationUtils.isCollectionEmpty(this)

fun Collection<*>?.isCollectionNotEmpty(): Boolean = ValidationUtils.isCollectionNotEmpty(this)

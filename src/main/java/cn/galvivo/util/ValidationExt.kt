package cn.galvivo.util

/**
 * Kotlin forms of ValidationUtils' checks, as the Kotlin files call them (`text.isStringNotEmpty()`).
 * No file holds them: written from their callers (SvgaUtil; the group and course adapters).
 */
fun String?.isStringNotEmpty(): Boolean = ValidationUtils.isStringNotEmpty(this)

// r3 course: the course room's chat list (CourseBarragesAdapter) checks its lists so.
fun Collection<*>?.isCollectionEmpty(): Boolean = ValidationUtils.isCollectionEmpty(this)

fun Collection<*>?.isCollectionNotEmpty(): Boolean = ValidationUtils.isCollectionNotEmpty(this)

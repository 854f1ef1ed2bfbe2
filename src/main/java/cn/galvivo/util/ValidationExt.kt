package cn.galvivo.util

/**
 * Kotlin forms of ValidationUtils' checks, as the Kotlin files call them (`text.isStringNotEmpty()`).
 * No file holds them: written from their callers (SvgaUtil; the group and course adapters).
 */
fun String?.isStringNotEmpty(): Boolean = ValidationUtils.isStringNotEmpty(this)

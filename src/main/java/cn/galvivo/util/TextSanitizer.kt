/*
 * Removes characters outside letters, digits, underscore, CJK ideographs and punctuation, then
 * trims.
 */
package cn.galvivo.util

import java.util.regex.Pattern

object TextSanitizer {
    private const val invalidCharsRegex = "[^a-zA-Z0-9_\u4e00-\u9fa5\\p{P}]+"
    private const val numberRegex = "[^[1-9]\\d*|0]"
    fun sanitize(str: String): String {
        return Pattern.compile(invalidCharsRegex).matcher(str).replaceAll("").trim()
    }
}

package app.util2

import java.io.File

/**
 * The small text files UserSession keeps the device id in.
 */
object KtvApi {

    /** The file's text; empty when it is missing or can't be read. */
    fun readFile(path: String): String = try {
        File(path).takeIf { it.isFile }?.readText()?.trim() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun writeFile(path: String, text: String) {
        try {
            File(path).apply { parentFile?.mkdirs() }.writeText(text)
        } catch (e: Exception) {
        }
    }
}

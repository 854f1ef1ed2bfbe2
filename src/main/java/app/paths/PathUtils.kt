package app.paths

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

open class PathUtils: PathBase() {
    companion object {
        /**
         * Lists file paths in a directory matching the specified file name pattern.
         *
         * @param path The directory path to list files from.
         * @param glob The file name pattern to match against. Default is "*", which matches all files.
         * @return A list of file paths matching the specified pattern.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun listFiles(path: Path, glob: String = "*"): List<Path> {
            // Closes the directory stream on return; the list is fully read first, so paths stay
            // valid after close. Throws if path is not a directory.
            Files.newDirectoryStream(path, glob).use {
                return it.toList()
            }
        }
    }
}

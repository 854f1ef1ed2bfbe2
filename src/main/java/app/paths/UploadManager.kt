package app.paths

/**
 * The class PathBase extends under this name in its own package (PathBase and PathUtils call
 * nothing on it).
 */
open class UploadManager

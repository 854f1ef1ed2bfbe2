package app.paths

/**
 * The class PathBase extends under this name in its own package (no file holds it; PathBase and
 * PathUtils call nothing on it).
 */
open class UploadManager

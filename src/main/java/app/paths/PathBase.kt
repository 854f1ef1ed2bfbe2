/*
 * Declares an open subclass of UploadManager with no members of its own.
 */
package app.paths

open class PathBase: UploadManager()

package callback

/**
 * Told when a course note's resource has expired. No file holds this interface; written from its callers.
 */
interface ExpiredCallback {
    fun onExpired()
}

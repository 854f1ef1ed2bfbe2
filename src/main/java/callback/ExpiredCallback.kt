package callback

/** Told when a course note's resource has expired. */
interface ExpiredCallback {
    fun onExpired()
}

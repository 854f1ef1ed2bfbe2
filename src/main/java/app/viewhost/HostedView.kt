package app.viewhost

/**
 * The hosted code a ViewHost serves (no file holds this type; ViewHost only names it as its bound).
 */
interface HostedView

package app.viewhost

/** The hosted code a ViewHost serves (ViewHost only names it as its bound). */
interface HostedView

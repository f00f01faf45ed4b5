package libraryui

import refresh.RefreshHost

/** Refreshes [host], as a message of its view's queue. */
class RefreshRunnable(private val host: RefreshHost) : Runnable {
    override fun run() = host.refresh()
}

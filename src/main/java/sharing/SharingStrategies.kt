package sharing

import com.torritra.core.common.util.whileSubscribedStarted

/** How the view models share their state flows. */
object SharingStrategies {
    /** Kept while the screen collects, and five seconds after (a rotation keeps it). */
    val Default = whileSubscribedStarted
}

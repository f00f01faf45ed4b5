package com.torritra.core.navigation

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** Turns the app's links into destinations and hands them to the screen that navigates. */
interface DeepLinkController {
    /** Whether a link's redirect is being followed, with a message. */
    val redirectState: StateFlow<Pair<Boolean, String>>
    val navigationEventsFlow: SharedFlow<Destination>
    /** A destination kept for the home to open once it can. */
    val destinationState: StateFlow<Destination?>
    fun setDestination(destination: Destination)
    fun clearDestination()
    suspend fun navigateAfterDelay(destination: Destination, delayDuration: Long)
    fun navigate(destination: Destination)
    fun deepLink(link: String, delayMs: Long)
}

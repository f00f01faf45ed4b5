package com.torritra.feature.playlist

import kotlinx.coroutines.flow.FlowCollector

// The player is shown whenever there is at least one item.
internal suspend fun FlowCollector<Boolean>.emitShowPlayer(items: List<Any?>) {
    // An empty list hides the player; any item, even null, shows it.
    val visible = items.isNotEmpty()
    emit(visible)
}

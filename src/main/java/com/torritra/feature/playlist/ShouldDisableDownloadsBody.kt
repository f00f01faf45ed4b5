/*
 * Reads the disable-downloads preference once, from the flow's first emission.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.first

suspend fun PlaylistViewModel.shouldDisableDownloadsBody(): Boolean? = preferences.disableDownloadsFlow().first()

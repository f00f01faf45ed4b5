/*
 * Skipping to the next video only delegates to playNext, adding no steps.
 */
package com.torritra.core.player

internal fun PlayerControllerImpl.skipVideoToNext() = playNext()

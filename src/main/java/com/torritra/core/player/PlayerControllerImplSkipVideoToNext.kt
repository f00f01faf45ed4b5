package com.torritra.core.player

/**
 * Video skipping has no separate logic; it advances exactly like playNext.
 */
private fun PlayerControllerImpl.skipVideoToNext() = playNext()

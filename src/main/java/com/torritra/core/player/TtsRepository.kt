package com.torritra.core.player

import javax.inject.Inject
import javax.inject.Singleton

/** The text-to-speech voices and utterances of the server. Its members come with the player that calls them. */
@Singleton
class TtsRepository @Inject constructor()

package com.torritra.feature.reader

/** How far a lesson's audio has come, in percent, and whether it is done. */
data class AudioProgress(val progress: Int, val finished: Boolean)

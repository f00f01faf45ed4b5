package com.torritra.feature.reader

/** The taps of the reader's player controls. */
interface PlayerControlsListener {
    fun onSpeedClicked()
    fun onBackClicked()
    fun onForwardClicked()
}

package com.torritra.feature.review.views.speaking

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

/** What the speaking view's controls ask of its screen. */
interface AudioMatchInteraction {
    fun onRecordToggle()
    fun onRecordStart()
    fun onRecordStop()
    fun onSpeakAudio(url: String)
    fun onSpeakAudio()
    fun onSkipClick()

    /** The speak button starts or stops listening. */
    fun onButtonClicked() = onRecordToggle()

    /** The button beside it says the sentence. */
    fun onRecordListener() = onSpeakAudio()

    /** [matchCount] of the sentence's words were heard. */
    fun onMatchCountUpdated(matchCount: Int)
}

/** Told how many of the sentence's words were heard. */
interface MatchTextListener {
    fun onMatchCountUpdated(matchCount: Int)
}

/** Links in the heard text can be tapped. */
object LinkTextView {
    val movementMethod: MovementMethod get() = LinkMovementMethod.getInstance()
}

/** Clears what was heard, for a new round of listening. */
fun MatchTextView.resetText() {
    text = ""
}

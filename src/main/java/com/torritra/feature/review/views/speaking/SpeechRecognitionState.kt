/*
 * Lists the four speech recognition states that AudioMatchView.updateState uses to choose the
 * button colour and label.
 */
package com.torritra.feature.review.views.speaking

enum class SpeechRecognitionState {
    IDLE,
    LISTENING,
    STOPPED,
    ERROR
}

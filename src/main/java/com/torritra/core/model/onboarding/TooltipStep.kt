package com.torritra.core.model.onboarding

/**
 * The steps of the first-use tutorial, in the order a new user meets them: the library, the
 * reader's words and popup, the reader's controls, and its end.
 */
enum class TooltipStep {
    ChooseFirstLesson,
    TapBlueWord,
    TapSecondBlueWord,
    TapThirdBlueWord,
    TapTranslation,
    DoYouKnowThisWord,
    UpdateStatusHighlight,
    TorriTraExpanded,
    TorriTraSwipeUpHighlight,
    FirstTorriTra,
    SentenceModeAudio,
    SentenceModeHighlight,
    PlayAudioHighlight,
    SwipePageHighlight,
    ReviewMenuHighlight,
    ReviewMenu,
    MoveToKnown,
    Finished,
}

package com.torritra.feature.review.data

/** What the review screen's controls show for the activity on screen. */
enum class ReviewActivityShow {
    /** The cards are being fetched: a message, no buttons. */
    Loading,
    /** A flashcard's front: the button that shows its answer. */
    TwoButtons,
    /** A flashcard's back: the two choices, not yet and got it. */
    ThreeButtons,
    /** An activity other than a flashcard (matching): its own views, no flashcard buttons. */
    DoNotKnow,
    /** Unscramble before a word is placed: check and skip can't be used yet. */
    SubmitSkipDisabled,
    /** Unscramble with words placed: check and skip. */
    SubmitSkipEnabled,
    /** An activity's answer: its result. */
    Result,
    /** The session's results, with the button that ends it. */
    SessionComplete,
    /** Nothing asked yet (the session is reset). */
    Nothing,
    /** One button that goes on. */
    OneButton,
    /** The activity shows its own buttons. */
    Custom,
    /** No buttons. */
    Empty,
    /** An answer is being recorded: the next button waits. */
    Waiting,
}

/** What the review screen's controls show, as the screen's state holds it. */
data class ActivityShowState(val activityShow: ReviewActivityShow)

/** How an activity's answer went. */
enum class ReviewActivityResult {
    Correct,
    Incorrect,
    Almost,
    /** Not checked: a flashcard's back. */
    None,
}

package com.torritra.feature.review

/**
 * An activity of the review session that a card is asked in, and where the session stands with
 * the card on screen (its prompt, its feedback, a sentence or terms activity), which the screen's
 * inner navigation shows.
 */
abstract class ReviewMode {
    /** The term on the front, its meanings on the back. */
    data object Flashcards : ReviewMode()

    /** The meanings on the front, the term on the back. */
    data object ReverseFlashcards : ReviewMode()

    /** The term and the next cards' terms, to be paired with their meanings. */
    data object Matching : ReviewMode()

    /** The sentence of the card, its words shuffled, to be put back in order. */
    data object Unscramble : ReviewMode()

    /** The sentence of the card, to be read aloud. */
    data object Speaking : ReviewMode()

    /** Activities of the review settings that the session doesn't run; the result page names their settings. */
    data object MultipleChoice : ReviewMode()
    data object MultipleChoiceAlt : ReviewMode()
    data object Cloze : ReviewMode()
    data object Dictation : ReviewMode()
    data object DictationChoice : ReviewMode()

    /** A flashcard's front. */
    data class Prompt(override val card: ReviewCard) : ReviewMode(), ReviewCardMode

    /** Steps of a card that the inner navigation knows but the session doesn't take. */
    data class Hint(override val card: ReviewCard) : ReviewMode(), ReviewCardMode
    data class Translation(override val card: ReviewCard) : ReviewMode(), ReviewCardMode
    data class Audio(override val card: ReviewCard) : ReviewMode(), ReviewCardMode
    data class Quiz(override val card: ReviewCard) : ReviewMode(), ReviewCardMode

    /** A flashcard's back, the result page. */
    data class Feedback(override val card: ReviewCard) : ReviewMode(), ReviewCardMode

    /** The session's end, after its last card. */
    data class Summary(override val card: ReviewCard) : ReviewMode(), ReviewCardMode

    /** Unscramble: the sentence ([index]) whose words are put in order. */
    data class SentenceSelect(val index: Int) : ReviewMode(), ReviewSentenceMode, ReviewModeResult

    /** Speaking: the sentence ([index]) to say. */
    data class SentenceEdit(val index: Int) : ReviewMode(), ReviewSentenceMode, ReviewModeResult

    /** Matching: the terms to pair with their meanings. */
    data class Terms(val list: List<String>) : ReviewMode(), ReviewSentenceMode, ReviewModeResult
}

/** A step of one card. */
interface ReviewCardMode {
    val card: ReviewCard
}

/** An activity on a sentence or on several terms. */
interface ReviewSentenceMode

/** An activity whose answers are checked, and shown with their result. */
interface ReviewModeResult

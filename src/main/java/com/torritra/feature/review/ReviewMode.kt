package com.torritra.feature.review

/** An activity of the review session that a card is asked in. */
sealed class ReviewMode {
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
}

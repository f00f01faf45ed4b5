package com.torritra.feature.review.data

/** How an answer in a review activity came out. */
enum class ReviewActivityResult {
    Correct,
    Incorrect,
    Almost,
    None,
}

/*
 * Lists the three outcomes a review result can take.
 */
package com.torritra.feature.review.views.result

enum class ReviewResultType {
    CORRECT,
    INCORRECT,
    ALMOST
}

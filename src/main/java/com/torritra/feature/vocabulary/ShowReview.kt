/*
 * True only when reviewing and due are both true; otherwise false.
 */
package com.torritra.feature.vocabulary

internal fun showReview(isReviewing: Boolean, isDue: Boolean): Boolean = isReviewing && isDue

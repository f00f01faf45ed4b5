/*
 * Lists the three kinds of rating content: Review, Feedback and Rate.
 */
package com.torritra.feature.reader.rating

enum class RatingContentType {
    Review,
    Feedback,
    Rate,
}

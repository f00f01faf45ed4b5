/*
 * Holds optional read and listen progress plus lesson and word counts, each null until set.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestLanguageProgress {
    var readProgress: Double? = null
    var listenProgress: Double? = null
    var lessonCount: Int? = null
    var wordCount: Int? = null
}

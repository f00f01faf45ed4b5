/*
 * Mutable request body for bookmarking a lesson. lessonId starts at 0 and platform at "Android".
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestBookmarkLesson {
    var lessonId: Int = 0
    var note: String? = null
    var platform: String = "Android"
}

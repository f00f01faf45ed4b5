/*
 * Carries only a lesson id, which stays 0 until assigned.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestLessonUpdateSave {
    var lessonId: Int = 0
}

package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * The user's last like of a lesson. No caller reads its fields, so it keeps none.
 */
@JsonClass(generateAdapter = true)
class LessonUserLiked

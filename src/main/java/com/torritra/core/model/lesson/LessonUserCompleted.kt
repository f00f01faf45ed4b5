package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * The user's last completion of a lesson. No caller reads its fields, so it keeps none.
 */
@JsonClass(generateAdapter = true)
class LessonUserCompleted

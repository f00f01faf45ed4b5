package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * The translation of a lesson's sentences, as the lesson carries it. No caller reads its fields, so it keeps none.
 */
@JsonClass(generateAdapter = true)
class LessonSentencesTranslation

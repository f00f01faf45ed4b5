package com.torritra.core.model.lesson

import json.JsonModel

@JsonModel(generateAdapter = true)
data class LessonPromotedCourse(
    val ctaText: String? = null, val description: String? = null, val ctaUrl: String? = null
)

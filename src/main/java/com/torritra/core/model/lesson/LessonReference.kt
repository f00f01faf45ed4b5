/*
 * Holds one referenced lesson. id, collectionTitle, status, title and image have no defaults;
 * price defaults to 0, isTaken to false and sharedById to 0.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class LessonReference(
    val id: Int,
    val price: Int = 0,
    val collectionTitle: String?,
    val isTaken: Boolean = false,
    val sharedById: Int? = 0,
    val status: String?,
    val title: String?,
    val image: String?,
    val duration: Int? = null,
    val source: String? = null,
    val url: String? = null
)

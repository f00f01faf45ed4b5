/*
 * Holds one lesson reference from JSON; only id is required, and price, isTaken, sharedById and
 * duration have defaults.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLessonReference(
    val id: Int,
    val price: Int = 0,
    val collectionTitle: String?,
    val isTaken: Boolean = false,
    val sharedById: Int? = 0,
    val status: String?,
    val title: String?,
    val image: String?,
    val duration: Int? = null
)

/*
 * Models a lesson-processing error body of three optional strings, each null when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultErrorLessonProcessing(
    val isLocked: String? = null,
    val status: String? = null,
    val errorType: String? = null
)

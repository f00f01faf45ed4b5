/*
 * Models a lesson error body: two strings that default to empty when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResultErrorLesson(
    val detail: String = "",
    val isLocked: String = ""
)

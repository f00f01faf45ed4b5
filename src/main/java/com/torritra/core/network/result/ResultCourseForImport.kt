/*
 * Moshi-parsed course entry where a missing id becomes 0 and a missing title stays null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultCourseForImport(
    val id: Int = 0,
    val title: String? = null,
)

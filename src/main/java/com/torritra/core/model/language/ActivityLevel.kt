/*
 * Holds an id and a score, both zero by default, with a generated Moshi JSON adapter.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivityLevel(
    val id: Int = 0,
    val score: Int = 0,
) {
    override fun toString(): String {
        return ("ActivityLevel(" +
            "id=$id, " +
            "score=$score" +
            ")")
    }
}

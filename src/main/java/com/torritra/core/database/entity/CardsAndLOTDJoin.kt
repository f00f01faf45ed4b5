/*
 * Pairs a termWithLanguage string with a lotd string, stored as JSON.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class CardsAndLOTDJoin(
    val termWithLanguage: String,
    val lotd: String
)

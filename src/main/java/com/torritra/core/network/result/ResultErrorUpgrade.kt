/*
 * Models an upgrade error body holding one detail string, empty when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResultErrorUpgrade(
    val detail: String = ""
)

/*
 * Immutable pair of lotd and weekly strings, both defaulting to empty; withLotd copies and
 * replaces only lotd.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageContextNotification(val lotd: String = "", val weekly: String = "") {

    fun withLotd(lotd: String) = copy(lotd = lotd)

}

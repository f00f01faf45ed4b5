/*
 * Holds two optional ValidationMessage values keyed by their property names. Absent keys stay
 * null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultRegistrationValidation(
    val email: ValidationMessage? = null,
    val username: ValidationMessage? = null
)

/*
 * Holds the string lists found under the keys email and username. A missing key gives an empty
 * list.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultRegistrationError(
    @field:Json(name = "email")
    val emailError: List<String> = listOf(),
    @field:Json(name = "username")
    val usernameError: List<String> = listOf()
) {
    override fun toString(): String =
        "ResponseRegistrationError{emailError=$emailError, usernameError=$usernameError}"
}

/*
 * Request body carrying an optional email address, which is null when not given.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestEmailLogin(val email: String? = null)

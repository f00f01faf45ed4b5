/*
 * Carries a token string and an order id, both required.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidDetails(val token: String, val orderId: String)

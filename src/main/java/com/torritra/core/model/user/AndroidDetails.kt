package com.torritra.core.model.user

import ne.i_2

/**
 * Both fields are required and have no defaults.
 */
@i_2(generateAdapter = true)
data class AndroidDetails(val token: String, val orderId: String)

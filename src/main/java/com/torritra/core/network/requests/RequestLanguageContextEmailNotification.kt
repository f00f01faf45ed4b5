/*
 * Request body wrapping lotd and weekly settings under the email_notifications key, null unless
 * set.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestLanguageContextEmailNotification {
    @Json(name = "email_notifications")
    var emailNotifications: RequestLanguageContextNotification? = null
}

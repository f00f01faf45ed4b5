/*
 * Request body wrapping lotd and weekly settings under the site_notifications key, null unless
 * set.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestLanguageContextSiteNotification {
    @Json(name = "site_notifications")
    var siteNotifications: RequestLanguageContextNotification? = null
}

package com.torritra.core.network.requests

import json.Json
import json.JsonClass

/**
 * Same structure as the email variant, under "site_notifications".
 */
@JsonClass(generateAdapter = true)
class RequestLanguageContextSiteNotification {
    @Json(name = "site_notifications")
    var siteNotifications: RequestLanguageContextNotification? = null
}

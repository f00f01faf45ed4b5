package com.torritra.core.network.requests

import json.Json
import json.JsonClass

/**
 * Nests the shared notification settings under "email_notifications".
 */
@JsonClass(generateAdapter = true)
class RequestLanguageContextEmailNotification {
    @Json(name = "email_notifications")
    var emailNotifications: RequestLanguageContextNotification? = null
}

package com.torritra.core.common.util

import android.util.Patterns

object UrlValidator {
    /** True for an http or https address. */
    fun isWebUrl(url: String): Boolean =
        (url.startsWith("http://") || url.startsWith("https://")) && Patterns.WEB_URL.matcher(url).matches()
}

/*
 * Lists the app usage modes, each paired with a lowercase string key.
 */
package com.torritra.core.model.language

enum class AppUsageType(val key: String) {
    Reading("reading"), Listening("listening"), Review("review")
}

package com.torritra.core.model

/** Which content a library search looks in: here, content imported from outside sources. */
enum class ContentType {
    External,
}

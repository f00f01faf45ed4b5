package com.torritra.core.model

/** A topic of the library's feed, by the key that the language's context keeps it under ("tags"). */
@JvmInline
value class FeedTopic(val key: String)

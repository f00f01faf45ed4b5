package com.torritra.core.model

/** A topic of the library's feed, by the key that the language's context keeps it under ("tags"). */
enum class FeedTopic(val key: String) {
    Animals("animals"),
    Art("art"),
    DailyLife("daily life"),
    Food("food"),
    Stories("stories"),
    Travel("travel"),
    Weather("weather"),
}

/*
 * Maps each badge kind to its lowercase slug string.
 */
package com.torritra.core.model.milestones

enum class BadgeType(val slug: String) {
    KNOWN_WORDS("known_words"),
    LEVEL("level"),
    STREAK_DAYS("streak_days")
}

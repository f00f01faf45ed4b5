package com.torritra.core.model

/**
 * The learner levels of the library, in order; serverName is how the server names each.
 */
enum class LearningLevel(val serverName: String) {
    Beginner1("beginner1"),
    Beginner2("beginner2"),
    Intermediate1("intermediate1"),
    Intermediate2("intermediate2"),
    Advanced1("advanced1"),
    Advanced2("advanced2"),
}

/** The level's number on the server, from 1 (Beginner 1). */
fun LearningLevel.getServerName(): String = "${ordinal + 1}"

package com.torritra.core.model.library

/**
 * The shelves the app treats apart; value is the shelf's code.
 */
enum class LibraryShelfType(val value: String) {
    MyLessons("my_lessons"),
    MyCourses("my_courses"),
    MiniStories("mini_stories"),
    Trending("trending"),
    Guided("guided"),
    Search("search"),
    SourceSearch("source_search"),
}

package com.torritra.feature.challenges.bookchallenge

/**
 * Each book course type carries a string value.
 */
internal enum class BookCourseType(val value: String) {
    Library("books"),
    MyImport("my_import"),
    File("file")
}

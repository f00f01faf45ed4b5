/*
 * Pairs each library content kind with a lowercase string held in value.
 */
package com.torritra.core.model.library

enum class LibraryContentType(val value: String) {
    Lessons("lessons"),
    Courses("courses"),
    Mixed("mixed")
}

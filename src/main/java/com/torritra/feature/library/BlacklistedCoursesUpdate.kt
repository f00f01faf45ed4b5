/*
 * Replaces the blacklisted courses with a deduplicated set, then rebuilds the library.
 */
package com.torritra.feature.library

internal fun <T> LibraryViewModel.setBlacklistedCourses(courses: List<T>) {
    blacklistedCourses.value = courses.toHashSet()
    updateLibrary()
}

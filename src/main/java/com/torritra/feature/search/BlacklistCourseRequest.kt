package com.torritra.feature.search

public suspend fun SearchViewModel.blacklistCourseRequest(
    courseId: Int,
    courseTitle: String,
) {
    // With no current language the request still goes out, using 0 as the language code.
    val languageCode = userSession.languageFlow().value?.pk ?: 0
    val username = userSession.username()
    blacklistRepository.blacklistCourse(languageCode, courseId, username, courseTitle)
}

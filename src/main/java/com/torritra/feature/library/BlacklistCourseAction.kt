/*
 * Blacklists one course through the blacklist repository, tagging it with the session's current
 * language code.
 */
package com.torritra.feature.library

class BlacklistCourseAction(
    private val model: LibraryViewModel,
    private val languageId: Int,
    private val courseId: String
) {

    suspend operator fun invoke() {
        // The uid is the current language's pk, or 0 when no language is loaded.
        model.blacklistRepository.blacklistCourse(
            uid = model.userSession.languageFlow().value?.pk ?: 0,
            languageId = languageId,
            languageCode = model.userSession.currentLanguageCode(),
            courseId = courseId
        )
    }
}

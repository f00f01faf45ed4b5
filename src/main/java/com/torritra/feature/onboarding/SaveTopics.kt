/*
 * Forwards the language code and topic set to the repository's topic update.
 */
package com.torritra.feature.onboarding

internal suspend fun AuthenticationViewModel.saveTopics(
    languageCode: String,
    topics: Set<String>,
) = languageRepository.updateTopics(
    language = languageCode,
    topics = topics,
)

/*
 * Watches the session's current language and, for each non-null one, seeds stored feed levels if
 * none exist, turns the selected levels into a server level filter, then refreshes and observes
 * that language's shelves. Each tab of the first three emitted shelves starts a background lesson
 * fetch in the view model scope. The nested collectLatest calls cancel work for an older language
 * or shelf list when a newer one arrives.
 */
package com.torritra.feature.onboarding

import com.torritra.core.model.LearningLevel
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryShelf
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import shelves.shelfLessonsKey

internal fun OnboardingFinishViewModel.initLibrary() {
    scope.launch {
        userSession.currentLanguage.collectLatest { newLanguage ->
            if (newLanguage == null) return@collectLatest
            val sharedPrefs = levelPreferences.feedLevels().first()
            // Seed the saved levels from the language's feed levels when none are stored yet
            if (sharedPrefs[userSession.currentLanguageCode()] == null) {
                val feedLevels = newLanguage.feedLevels
                if (feedLevels != null) {
                    val savedLevels = LinkedHashMap<LearningLevel, Boolean>()
                    // Levels are matched to feedLevels by position, so feedLevels needs at least
                    // one entry per level in declaration order.
                    LearningLevel.values().forEachIndexed { index, level ->
                        savedLevels[level] = feedLevels[index].toBoolean()
                    }
                    levelPreferences.saveFeedLevels(mapOf(userSession.currentLanguageCode() to savedLevels))
                }
            }
            // Read again after seeding so that newly saved defaults are used.
            val levels = levelPreferences.feedLevels().first()[newLanguage.code]
            // Selected levels become their server names. For example, two selected levels give two
            // names. No stored map, or nothing selected, gives an empty list, which is not the
            // same as the null used below.
            val levelServerNames = levels?.filter { it.value }?.map { it.key }.orEmpty().map { level -> level.serverName }
            // All levels selected means no level filter
            val lessonsLevels = if (levelServerNames.size == LearningLevel.entries.size) null else levelServerNames
            // onStart requests a refresh before the stored shelves are observed. flowOn runs that
            // upstream work on ioDispatcher.
            lessonDataSource.getShelves(newLanguage.code, lessonsLevels).onStart {
                lessonDataSource.updateShelves(newLanguage.code, lessonsLevels)
            }.catch { error ->
                error.printStackTrace()
            }.flowOn(ioDispatcher).collectLatest { shelves ->
                shelves.take(3).forEach { shelf ->
                    handleTabs(shelf)
                }
            }
        }
    }
}

/**
 * Both branches fetch for the tab returned by shelf.findTab(), not the loop's tab. A shelf with
 * several tabs therefore starts one such fetch per tab.
 */
private fun OnboardingFinishViewModel.handleTabs(shelf: LibraryShelf) {
    shelf.tabs.forEach { tab ->
        if (tab.display == LibraryContentType.Courses.value) {
            val shelfTab = shelf.findTab()
            // Read before launching, so the fetch uses the language that was current at this
            // moment.
            val languageCode = userSession.currentLanguageCode()
            scope.launch {
                try {
                    lessonDataSource.fetchLessons(
                        languageCode,
                        shelf.shelfLessonsKey(shelfTab),
                        "",
                        true,
                        shelfTab.apiUrl
                    )
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        } else {
            shelf.findTab().apply {
                fetchLessonsNetwork(
                    languageCode = userSession.currentLanguageCode(),
                    apiUrl = this.apiUrl,
                    shelf = shelf,
                    tab = this
                )
            }
        }
    }
}

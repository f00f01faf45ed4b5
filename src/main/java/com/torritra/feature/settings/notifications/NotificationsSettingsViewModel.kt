/*
 * Builds the rows of a per-language notification settings screen and sends switch changes to the
 * language repository. adapterItemList combines the session's languages with the current language
 * into section headers and language rows, held as a StateFlow that starts empty. adapterItems
 * expands each language row with its email and site switches, and asks the repository to load
 * whenever collection starts. Saves and refreshes run in viewModelScope. A failed save emits on
 * saveFailed, while a failed load or refresh is dropped by runCatching.
 */
package com.torritra.feature.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import com.torritra.core.session.UserSessionViewModelDelegate
import sharing.SharingStrategies
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsSettingsViewModel @Inject constructor(
    internal val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val languageRepository: LanguageRepository,
) : ViewModel(),
    UserSessionViewModelDelegate by userSessionViewModelDelegate {
    // The current language first, then all other languages sorted by title
    val adapterItemList: StateFlow<List<NotificationsSettingsAdapter.AdapterItem>> =
        combine(
            LessonReferenceFlow(userSessionViewModelDelegate.languages, 1),
            userSessionViewModelDelegate.currentLanguage,
        ) { languages, current ->
            buildList<NotificationsSettingsAdapter.AdapterItem> {
                // This header is added even when no language matches the current one, so the
                // active section can be empty.
                add(
                    NotificationsSettingsAdapter.AdapterItem.Section(
                        "Active Language",
                    ),
                )
                languages.find {
                    // Matching is by code only; with no current language, current?.code is null
                    // and no language with a non-null code is found.
                    it.code == current?.code
                }?.let { language ->
                    add(
                        NotificationsSettingsAdapter.AdapterItem.LanguageItem(
                            LanguageToLearn(
                                code = language.code,
                                title = language.title,
                            ),
                        ),
                    )
                }

                add(
                    NotificationsSettingsAdapter.AdapterItem.Section(
                        "Other Languages",
                    ),
                )

                // With no current language, nothing is excluded, so every language lands under
                // this header.
                languages.filter { it.code != current?.code }.sortedWith(LanguageTitleComparator()).forEach { language ->
                    add(
                        NotificationsSettingsAdapter.AdapterItem.LanguageItem(
                            LanguageToLearn(
                                code = language.code,
                                title = language.title,
                            ),
                        ),
                    )
                }
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStrategies.Default,
            initialValue = emptyList(),
        )

    /** The rows that the screen shows: each language's row followed by its term-of-the-day switches. */
    val adapterItems =
        combine(adapterItemList, LessonReferenceFlow(userSessionViewModelDelegate.languages)) { items, languages ->
            items.flatMap { item ->
                val code = (item as? NotificationsSettingsAdapter.AdapterItem.LanguageItem)?.language?.code
                // Headers give a null code and so get no switches. A language row with code "es"
                // is followed by one EMAIL and one SITE switch for each language whose code is
                // "es". A switch shows on only when emailLotd or siteLotd is exactly "on", and off
                // for any other value.
                listOf(item) + languages.filter { it.code == code }.flatMap {
                    listOf(
                        NotificationsSettingsAdapter.AdapterItem.Preference(it.code, NotificationsSettingsAdapter.EMAIL, it.emailLotd == "on"),
                        NotificationsSettingsAdapter.AdapterItem.Preference(it.code, NotificationsSettingsAdapter.SITE, it.siteLotd == "on"),
                    )
                }
            }
        }.onStart { runCatching { languageRepository.load() } }

    /** A switch whose save failed: the screen draws the switches again from what is kept. */
    val saveFailed = mutableEventFlow<Unit>()

    /** Saves a switch: [group] is the language's code, [preference] the email or the site. */
    fun saveNotificationPreference(group: String, preference: String, isEnabled: Boolean) {
        viewModelScope.launch {
            runCatching {
                // Any preference other than EMAIL is saved as the site switch.
                if (preference == NotificationsSettingsAdapter.EMAIL) languageRepository.updateEmailNotification(group, isEnabled)
                else languageRepository.updateSiteNotification(group, isEnabled)
            }.onFailure { saveFailed.tryEmit(Unit) }
        }
    }

    /** Fetches the languages again, after their daily reminders changed. */
    fun refreshSettings() {
        // Unlike a save, a failed refresh emits nothing, so the screen keeps its current rows.
        viewModelScope.launch { runCatching { languageRepository.refresh() } }
    }

    /**
     * Orders languages by title alone, so languages with equal titles compare as equal.
     */
    private class LanguageTitleComparator : Comparator<Language> {
        override fun compare(
            p0: Language,
            p1: Language,
        ): Int {
            // compareValues uses the titles' natural order and puts a null title before any
            // non-null one.
            return compareValues(p0.title, p1.title)
        }
    }
}

package com.torritra.feature.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import com.torritra.core.session.UserSessionViewModelDelegate
import sharing.SharingStrategies

/**
 * Delegating the session interface lets callers reach session state through this view model
 * directly.
 */
class NotificationsSettingsViewModel(
    internal val userSessionViewModelDelegate: UserSessionViewModelDelegate,
) : ViewModel(),
    UserSessionViewModelDelegate by userSessionViewModelDelegate {
    // The current language first, then all other languages sorted by title
    val adapterItemList: StateFlow<List<NotificationsSettingsAdapter.AdapterItem>> =
        combine(
            LessonReferenceFlow(userSessionViewModelDelegate.languages, 1),
            userSessionViewModelDelegate.currentLanguage,
        ) { languages, current ->
            buildList<NotificationsSettingsAdapter.AdapterItem> {
                // Both section headers are always emitted, even when the language list is empty.
                add(
                    NotificationsSettingsAdapter.AdapterItem.Section(
                        "Active Language",
                    ),
                )
                // Only the first language whose code matches is shown; if none matches, the
                // "Active Language" header still appears with no item under it.
                languages.find {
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

                // The filter uses the same code match as the find above, so the active language
                // never appears twice; when current is null, every language lands here.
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

    private class LanguageTitleComparator : Comparator<Language> {
        override fun compare(
            p0: Language,
            p1: Language,
        ): Int {
            // compareValues orders nulls first, then titles by String.compareTo, which is
            // case-sensitive, so "Zulu" sorts before "afrikaans".
            return compareValues(p0.title, p1.title)
        }
    }
}

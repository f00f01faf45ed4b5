/*
 * Builds the grouped rows of a language picker and applies the language the user picks. The
 * repository's languages are sorted by localized display name and placed under one header. Learn
 * languages that have never been used and are not already in that list follow in two headed
 * groups, supported and then unsupported. Both lists are state flows in viewModelScope that start
 * as an empty list and run only while the view subscribes. updateLanguage writes the choice to
 * profile, learn language, current language and dictionary, in that order, on the application
 * scope, and then signals a conflated channel.
 */
package com.torritra.feature.language

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.core.common.util.whileSubscribedStarted as WhileViewSubscribed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LocaleRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.common.util.LanguageUtils as LanguageNames
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class LanguageSelectorViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val dictionaryRepository: DictionaryRepository,
    private val localeRepository: LocaleRepository,
    private val languageRepository: LanguageRepository,
    private val applicationScope: CoroutineScope,
    @ApplicationContext context: Context,
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    savedStateHandle: SavedStateHandle,
) : ViewModel(),
    UserSessionViewModelDelegate by userSessionViewModelDelegate {

    /**
     * CONFLATED keeps only the latest pending signal, so trySend never suspends, and several
     * updates sent before collection arrive as one.
     */
    private val languageChannel = Channel<Unit>(Channel.CONFLATED)

    private val _languageUpdateFlow = languageChannel.receiveAsFlow()

    /**
     * transformLatest cancels the previous learn-language collection on every profile emission and
     * starts a fresh one, so the list follows the current profile.
     */
    private val _allLanguages =
        userSessionViewModelDelegate.observeProfile().transformLatest { profile ->
            emitAll(languageRepository.observeLearnLanguages())
        }
            .stateIn(viewModelScope, WhileViewSubscribed, listOf())

    val languagesFlow = languageRepository.observeLanguages()

    /**
     * combineTransform rebuilds the list whenever either source emits, but only after both have
     * emitted at least once.
     */
    val languageSelectList = combineTransform(languagesFlow.filterNotNull(), _allLanguages.filterNotNull()) { languages, learnLanguages ->
        val orderedItems = mutableSetOf<LanguageSelectorAdapter.LanguageListItem>()
        orderedItems.add(LanguageSelectorAdapter.LanguageListItem.Header(R.string.all_languages))
        // If either list is empty, the result is only the "all languages" header.
        if (languages.isNotEmpty() && learnLanguages.isNotEmpty()) {
            // Languages to display
            val displayLanguages = languages.sortedBy { LanguageNames.displayName(context, it.code) }
                .map { LanguageSelectorAdapter.LanguageListItem.Item(LanguageToLearn(it.code, it.supported, it.title, it.knownWords, it.dictionaryLocaleActive, it.lastUsed)) }
            orderedItems.addAll(displayLanguages)

            // Learn languages to display
            val supportedLearnLanguages =
                learnLanguages
                    .filter {
                        // A learn language is kept only if it is supported, its lastUsed is null
                        // or empty, and its code is not in languages. For example, a supported
                        // "de" with no lastUsed is still dropped when languages already contains
                        // "de".
                        it.supported &&
                            it.lastUsed.isNullOrEmpty() &&
                            languages.firstOrNull { lang -> lang.code == it.code } == null
                    }
                    .sortedBy { LanguageNames.displayName(context, it.code) }
                    .map { LanguageSelectorAdapter.LanguageListItem.Item(it) }

            val unsupportedLearnLanguages =
                learnLanguages
                    .filter {
                        // This is the same rule as the supported group, except that only
                        // unsupported entries are kept.
                        !it.supported &&
                            it.lastUsed.isNullOrEmpty() &&
                            languages.firstOrNull { lang -> lang.code == it.code } == null
                    }
                    .sortedBy { LanguageNames.displayName(context, it.code) }
                    .map { LanguageSelectorAdapter.LanguageListItem.Item(it) }

            // A group's header is added only when the group has rows, so empty sections never
            // appear.
            if (supportedLearnLanguages.isNotEmpty()) {
                orderedItems.add(LanguageSelectorAdapter.LanguageListItem.Header(R.string.continue_learning))
                orderedItems.addAll(supportedLearnLanguages)
            }

            if (unsupportedLearnLanguages.isNotEmpty()) {
                orderedItems.add(LanguageSelectorAdapter.LanguageListItem.Header(R.string.unsupported))
                orderedItems.addAll(unsupportedLearnLanguages)
            }
        }
        emit(orderedItems.toList())
    }.stateIn(viewModelScope, WhileViewSubscribed, listOf())

    fun updateLanguage(code: String, learnLanguage: LanguageToLearn) {
        // The writes run on applicationScope, so they are not cancelled when this ViewModel is
        // cleared.
        applicationScope.launch {
            // first() suspends until the profile flow emits and then uses that current profile as
            // the base for the copy.
            val profile = userSessionViewModelDelegate.observeProfile().first()
            userSessionViewModelDelegate.saveProfile(profile.copy(language = code))
            languageRepository.setLearnLanguage(code, learnLanguage)
            profileRepository.setCurrentLanguage(code)
            dictionaryRepository.setDictionaryLanguage(code)

            // The signal is sent only after all four writes have completed.
            languageChannel.trySend(Unit)
        }
    }
}

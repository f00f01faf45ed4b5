/*
 * Loads the status of a set of lesson words, fills in a machine translation for each word that has
 * no meanings, and lets the user turn a word into a new card. setupWords feeds _wordsToComplete,
 * and two collectors started in init react to it: one requests translations for words without
 * meanings, and the other merges those translations into the items exposed as tokens. Translations
 * reach _translations asynchronously, keyed by the normalized term. Adding a meaning first checks
 * the account's word allowance and either emits an upgrade request or creates the card.
 */
package com.torritra.feature.reader.tutorial

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.token.TokenControllerDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow as eventFlow
import com.torritra.core.common.util.whileSubscribedStarted as defaultSharingStarted
import com.torritra.core.model.token.WordItem
import com.torritra.core.common.util.TextNormalizer.normalize
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.ui.UpgradePopupManager
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.ui.TooltipsController
import java.util.Locale
import javax.inject.Inject

/**
 * Most session, tooltip, token and upgrade calls used below, such as languageCode(), userId(),
 * isPremium() and updateToken(), resolve through the interface delegation declared here.
 */
@HiltViewModel
internal class LessonMoveKnownViewModel @Inject constructor(
    private val tooltipsController: TooltipsController,
    private val wordRepository: WordStatusRepository,
    private val cardRepository: TokenRepository,
    private val tokenDataRepository: TranslationRepository,
    analytics: AnalyticsTracker,
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val tokenControllerDelegate: TokenControllerDelegate,
    private val upgradePopupDelegate: UpgradePopupManager,
    savedStateHandle: SavedStateHandle
) : ViewModel(),
    TooltipsController by tooltipsController,
    UserSessionViewModelDelegate by userSessionViewModelDelegate,
    TokenControllerDelegate by tokenControllerDelegate,
    UpgradePopupManager by upgradePopupDelegate {
    /**
     * -1 marks that no page argument was saved, and setupWords uses it to choose which word list
     * to load.
     */
    val page = savedStateHandle.get<Int>("page") ?: -1
    val words = savedStateHandle.get<List<String>>("words") ?: emptyList()

    /**
     * The locale is fixed at construction, and both the writer and the reader of _translations
     * normalize terms with it, so their keys match.
     */
    private val locale = Locale.forLanguageTag(languageCode())
    /**
     * Null means no statuses have loaded yet, and the init collectors use filterNotNull to wait
     * until the first list arrives.
     */
    private val _wordsToComplete = MutableStateFlow<List<WordItem>?>(null)
    val wordsToComplete = _wordsToComplete.stateIn(viewModelScope, defaultSharingStarted, null)

    private val _tokens = MutableStateFlow(emptyList<WordItem>())
    val tokens = _tokens.stateIn(viewModelScope, defaultSharingStarted, emptyList())

    private val _translations = MutableStateFlow<Map<String, String>>(emptyMap())
    val translations = _translations.stateIn(viewModelScope, defaultSharingStarted, emptyMap())

    private val _upgradeRequests = eventFlow<Unit>()
    val upgradeRequests = _upgradeRequests.shareIn(viewModelScope, defaultSharingStarted)

    /**
     * The argument is used only when there is no page (page == -1). With a page, the saved words
     * are loaded instead, so page = 3 and words = ["a"] ignore the argument. If the chosen list is
     * empty, nothing loads.
     */
    fun setupWords(wordsToComplete: List<String>) {
        if (wordsToComplete.isNotEmpty() && page == -1) {
            viewModelScope.launch {
                // Each call starts another collector, and every emission from the repository
                // replaces the whole list.
                wordRepository
                    .fetchWordStatuses(languageCode(), wordsToComplete)
                    .collectLatest { wordItems ->
                        _wordsToComplete.value = wordItems
                    }
            }
        } else if (words.isNotEmpty() && page != -1) {
            viewModelScope.launch {
                wordRepository
                    .fetchWordStatuses(languageCode(), words)
                    .collectLatest { wordItems ->
                        _wordsToComplete.value = wordItems
                    }
            }
        }
    }

    init {
        viewModelScope.launch {
            // Each list emission starts a translation fetch for every word with no meanings. Those
            // fetches run in viewModelScope, so a newer list does not cancel fetches that already
            // started.
            _wordsToComplete.filterNotNull().collectLatest { wordItems ->
                wordItems.forEach { wordItem ->
                    if (wordItem.meanings.isEmpty()) {
                        fetchTokenTranslation(wordItem.term)
                    }
                }
            }
        }

        viewModelScope.launch {
            // This re-runs whenever either the word list or the translations map changes, so a
            // word's placeholder meaning fills in once its translation arrives.
            combine(
                _wordsToComplete.filterNotNull(),
                _translations
            ) { wordItems, translationsMap ->
                wordItems.map { wordItem ->
                    if (wordItem.meanings.isEmpty()) {
                        // Until the translation arrives, the word shows a single
                        // machine-translated meaning with empty text.
                        val googleTranslate = translationsMap[normalize(wordItem.term, locale)] ?: ""
                        wordItem.copy(
                            meanings = listOf(
                                TokenMeaning(
                                    text = googleTranslate,
                                    isGoogleTranslate = true
                                )
                            )
                        )
                    } else {
                        // Words that already have meanings pass through unchanged.
                        wordItem
                    }
                }
            }.collectLatest { itemWithTranslation ->
                _tokens.update { itemWithTranslation }
            }
        }
    }

    private fun fetchTokenTranslation(term: String) {
        viewModelScope.launch {
            tokenDataRepository
                .fetchTranslations(languageCode(), userId(), term)
                .collectLatest { tokenTranslations ->
                    if (tokenTranslations != null) {
                        // The map is copied and replaced rather than edited in place, so the
                        // StateFlow sees a new value and emits it.
                        val translationsMap = _translations.value.toMutableMap()
                        // Only the first translation is kept, and an empty translation list stores
                        // "".
                        translationsMap[normalize(term, locale)] = tokenTranslations.translations.firstOrNull()?.translatedText ?: ""
                        _translations.update { translationsMap }
                    } else {
                        // No translations yet; request an update after a short delay
                        delay(500)
                        // The save runs in a separate coroutine, so the collector returns right
                        // after launching it.
                        updateTokenTranslation(term)
                    }
                }
        }
    }

    private fun updateTokenTranslation(term: String) {
        viewModelScope.launch {
            try {
                // Failures are swallowed, so nothing retries here and the term keeps its empty
                // placeholder.
                tokenDataRepository.saveTranslation(languageCode(), userId(), term)
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * index is passed to the repository as the lesson id.
     */
    fun onAddMeaning(index: Int, wordItem: WordItem, fragment: String) {
        viewModelScope.launch {
            // Only the current account value is read, and the check is not repeated if the account
            // changes later.
            val account = accountFlow().first()
            // Operator precedence makes this `wordsUsed >= (wordsLimit ?: 0)`, so a null limit
            // counts as zero and any non-premium account is treated as at its limit.
            if (account.wordsUsed >= account.wordsLimit ?: 0 && !isPremium()) {
                _upgradeRequests.tryEmit(Unit)
            } else {
                // Only the first meaning becomes the card, which may be the empty machine
                // placeholder built in init. A word with no meanings creates no card and triggers
                // no token update.
                wordItem.meanings.firstOrNull()?.let { tokenMeaning ->
                    cardRepository.createCard(
                        lessonId = index,
                        languageCode = languageCode(),
                        term = wordItem.term,
                        meaning = tokenMeaning,
                        status = CardStatus.New.value,
                        editedNote = fragment,
                        torritraCreateLocation = LqAnalyticsValues.TorriTraCreatedLocation.PagingPrompt.value,
                        sentenceToImageEnabled = false
                    )
                    // The reader fetches the lesson again, so that the word leaves the list as a card
                    updateToken(wordItem.term)
                }
            }
        }
    }
}

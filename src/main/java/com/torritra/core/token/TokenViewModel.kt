package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.TokenRelatedPhrases
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenRelatedPhrase
import com.torritra.core.model.token.TokenTranslations
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.io.IOException
import retrofit2.HttpException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import com.torritra.core.common.util.TextNormalizer
import java.util.Locale

/**
 * The word popup: the word's card and the meanings that users gave it, read from the server when
 * the popup opens, and each change the user makes (a card with a meaning, the status, hints and
 * their locale, tags, notes), sent to the server and told to the screen through [controller].
 */
@HiltViewModel
class TokenViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: TokenRepository,
    internal val cardRepository: CardRepository,
    internal val userSession: UserSessionViewModelDelegate,
    val controller: TokenControllerDelegate,
) : ViewModel() {
    val args: TokenFragmentArgs = TokenFragmentArgs.fromSavedStateHandle(savedStateHandle)
    val popupData = MutableStateFlow(args.popupData)
    val viewState = MutableStateFlow(args.popupData.viewState)
    /** The user's card of the word; null while the word has none. */
    val card = MutableStateFlow<ResultVocabularyCard?>(null)
    /** The meanings that users gave the word, most popular first. */
    val meanings = MutableStateFlow<List<TokenMeaning>>(emptyList())
    val meaningsStatus = MutableStateFlow(DataResource.Status.LOADING)
    /** The card's tags, shown as chips. */
    val chips: Flow<List<String>> = card.map { it?.tags.orEmpty() }
    private val languageTags = MutableStateFlow<List<String>>(emptyList())
    private val tagQuery = MutableStateFlow("")
    /** The tags dialog's rows: the language's tags that hold the query, the card's own checked. */
    val tags: Flow<List<TagsAdapter.TagItem.Tag>> = combine(languageTags, tagQuery, card) { all, query, card ->
        val own = card?.tags.orEmpty()
        (own + all).distinct().filter { it.contains(query, ignoreCase = true) }.map { TagsAdapter.TagItem.Tag(it, it in own) }
    }
    internal var saveNotesJob: Job? = null
    private val changes = Mutex()
    private val _relatedPhrasesState = MutableStateFlow<TokenRelatedPhrases?>(null)
    private val relatedPhrasesStatus = MutableStateFlow(DataResource.Status.LOADING)
    private val preferLongestPhrase = MutableStateFlow(false)
    private val selectedRelatedPhrase = MutableStateFlow<TokenRelatedPhrase?>(null)
    private val _tokenCwtState = MutableStateFlow<TokenCwt?>(null)
    private val _translationStatus = MutableStateFlow(DataResource.Status.LOADING)
    private val _tokenTranslationStatus = MutableStateFlow(DataResource.Status.LOADING)
    private val _translationsState = MutableStateFlow<TokenTranslations?>(null)
    private val _meaningState = MutableStateFlow<TokenMeaning?>(null)
    private val searchQuery = MutableStateFlow("" to "")

    private val term: String get() = popupData.value.term
    private val language: String get() = userSession.currentLanguageCode

    /** The popup's word, as the notes read it. */
    internal val uiState: StateFlow<TokenPopupData> get() = popupData
    /** Where the notes are read and kept: the user's cards on the server. */
    internal val tokenCacheDao: TokenRepository get() = repository

    internal fun languageCode(): String = language

    /** The user's first dictionary locale, the one their meanings are written in. */
    private suspend fun meaningLocale(): String =
        userSession.observeProfile().first().dictionaryLocales.firstOrNull() ?: Locale.getDefault().language

    fun setViewState(state: TokenViewState) {
        viewState.value = state
    }

    fun onPause() {
        saveNotesJob?.let { job -> viewModelScope.launch { job.join() } }
    }

    /** Reads the word's card and its popular meanings. */
    suspend fun loadToken() {
        meaningsStatus.value = DataResource.Status.LOADING
        meaningsStatus.value = try {
            card.value = repository.findCard(language, term)
            meanings.value = repository.getPopularMeanings(language, term, null)
            if (meanings.value.isEmpty()) DataResource.Status.EMPTY else DataResource.Status.SUCCESS
        } catch (e: IOException) {
            DataResource.Status.ERROR
        } catch (e: HttpException) {
            DataResource.Status.ERROR
        }
    }

    /** Saves [meaning] to the word's card, making the card (status new) when there is none. */
    fun insertMeaning(meaning: TokenMeaning) = change {
        val current = card.value
        if (current == null) {
            repository.addCard(language, term, CardStatus.New.value, meaning)
        } else if (current.hints.none { it.text == meaning.text && it.locale == meaning.locale }) {
            repository.addTokenMeaning(language, current, meaning)
        } else {
            current
        }
    }

    /** A meaning that the user typed, in their meaning locale. */
    fun insertMeaning(text: String) = viewModelScope.launch {
        if (text.isNotBlank()) insertMeaning(TokenMeaning(locale = meaningLocale(), text = text.trim()))
    }

    fun removeTokenMeaning(meaning: TokenMeaning) = change {
        cardRepository.removeCardHint(language, term, meaning)
        repository.findCard(language, term)
    }

    fun updateHintLocale(meaning: TokenMeaning, locale: String) = change {
        cardRepository.updateCardHintLocale(language, term, meaning, locale)
        repository.findCard(language, term)
    }

    /**
     * A card gets [status] in place. A word with no card becomes known or ignored through its word
     * id, when the popup, its meanings or a stored lesson has one; otherwise it gets a card with that
     * status.
     */
    fun updateCardStatus(status: Int) = change {
        val current = card.value
        val wordId = (popupData.value.tokenId ?: meanings.value.firstOrNull()?.wordId)?.takeIf { it > 0 }
            ?: repository.wordId(language, term) ?: 0
        val wordStatus = status == CardStatus.Known.value || status == CardStatus.Ignored.value
        when {
            current != null -> repository.updateCard(language, current, "status" to status)
            wordStatus && wordId > 0 -> {
                repository.updateWordsStatus(language, wordId, args.lessonId, status == CardStatus.Known.value)
                null
            }
            else -> repository.addCard(language, term, status, null)
        }
    }

    /** Adds [tag] to the card, or takes it off when the card has it already. */
    fun updateWithTag(tag: String) = change {
        val current = card.value ?: repository.addCard(language, term, CardStatus.New.value, null)
        val tags = if (tag in current.tags) current.tags - tag else current.tags + tag
        repository.updateCard(language, current, "tags" to tags).also { updateLanguageTags() }
    }

    fun searchTags(query: String) {
        tagQuery.value = query
    }

    fun updateLanguageTags() {
        viewModelScope.launch { languageTags.value = repository.getTags(language) }
    }

    /**
     * Runs a change of the card, keeps the card that it leaves and tells the screen of it. Changes
     * run one at a time, so each starts from the card that the one before left.
     */
    private fun change(block: suspend () -> ResultVocabularyCard?) = viewModelScope.launch {
        try {
            changes.withLock { card.value = block() }
        } catch (e: IOException) {
            return@launch
        } catch (e: HttpException) {
            return@launch
        }
        controller.updateToken(term)
    }

    private fun selectRelatedPhrase(phrase: TokenRelatedPhrase) {
        selectedRelatedPhrase.value = phrase
    }

    /** With no CWT from the server, the popup's own word stands for it. */
    private fun updateTokenCwt(normalizedPhrase: String, tokenId: Int?, courseId: Int?) {
        _tokenCwtState.value = TokenCwt(word = normalizedPhrase)
    }

    private fun updateTokenTranslation(token: String) {
        _translationStatus.value = DataResource.Status.EMPTY
    }

    private suspend fun TokenViewModel.fetchRelatedPhrases(
        context: String,
        items: String,
        tokenType: TokenType,
        tokenPhrase: String,
        page: Int,
    ) = repository
        .getRelatedPhrases(
            languageCode = context,
            sourceLanguage = items,
            type = tokenType,
            term = tokenPhrase,
        ).onStart {
            // LOADING is set again on every collection start, so a refetch resets the status until
            // data arrives.
            relatedPhrasesStatus.value = DataResource.Status.LOADING
        }.collectLatest { relatedPhrases ->
            if (relatedPhrases != null) {
                // The state is stored even for an empty result, so the UI clears earlier phrases
                // before EMPTY is shown.
                _relatedPhrasesState.value = relatedPhrases
                if (relatedPhrases.phrases.isEmpty()) {
                    relatedPhrasesStatus.value = DataResource.Status.EMPTY
                } else {
                    relatedPhrasesStatus.value = DataResource.Status.SUCCESS
                    // Only when the preference is on, the phrase with the longest term is picked
                    // automatically. The list is non-empty here, so maxBy cannot throw.
                    if (preferLongestPhrase.value) {
                        selectRelatedPhrase(relatedPhrases.phrases.maxBy { it.term.length })
                    }
                }
            }
        }

    private suspend fun fetchTokenCwt(
        query: String,
        tokenId: Int,
        sourceId: Int,
        popupData: TokenPopupData,
    ) {
        repository
            .getTokenCwt(
                languageCode = userSession.currentLanguageCode,
                sourceLanguage = meaningLocale(),
                lessonId = args.lessonId,
                term = query,
                tokenId = tokenId,
                sourceId = sourceId,
            ).onStart {
                // Placeholder state shown while the CWT is loading
                _tokenCwtState.value = TokenCwt(query = "LOADING_CWT")
            }.collectLatest { tokenCWt ->
                if (tokenCWt != null) {
                    _tokenCwtState.value = tokenCWt
                } else {
                    // A null CWT falls back to building one locally from the popup data instead of
                    // leaving the loading placeholder in place.
                    val locale: Locale =
                        Locale.forLanguageTag(userSession.currentLanguageCode)
                    // Normalizes the popup term, not the query that was fetched, using the
                    // learning language's locale, so case and character folding follow that
                    // language's rules.
                    val normalized = TextNormalizer.normalize(popupData.term, locale)
                    updateTokenCwt(
                        normalizedPhrase = normalized,
                        tokenId = popupData.tokenId,
                        courseId = popupData.sourceId,
                    )
                }
            }
    }

    private suspend fun fetchTokenTranslation(token: String) {
        repository
            .getTokenTranslations(
                languageCode = userSession.currentLanguageCode,
                sourceLanguage = meaningLocale(),
                term = token,
            ).onStart {
                _translationStatus.value = DataResource.Status.LOADING
            }.collectLatest { response ->
                if (response != null) {
                    _translationsState.value = response
                    // Both translation status flows are set together on success, so observers of
                    // either one see the loaded state.
                    _tokenTranslationStatus.value = DataResource.Status.SUCCESS
                    _translationStatus.value = DataResource.Status.SUCCESS
                } else {
                    // A null response hands the term to updateTokenTranslation; neither status
                    // flag is set to SUCCESS here.
                    updateTokenTranslation(token)
                }
            }
    }

    private suspend fun TokenViewModel.flagMeaning(meaning: TokenMeaning) {
        repository.flagMeaning(
            lang = userSession.currentLanguageCode,
            term = _meaningState.value?.text.orEmpty(),
            meaning = meaning,
            secondaryEnabled =
                searchQuery.value.second.ifEmpty { meaningLocale() },
            sourceId = 0,
        )
    }
}

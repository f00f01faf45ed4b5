package com.torritra.feature.lessoninfo

import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.ContentType
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.Sort
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import session.UserSessionViewModel
import com.torritra.core.common.util.TextNormalizer

class LessonInfoViewModel(
    private val userSession: UserSessionViewModel,
    private val lessonRepository: LessonRepository,
    private val playlistRepository: PlaylistRepository,
    private val libraryRepository: LibraryRepository,
    private val profileStore: ProfileStore,
    private val currentLanguage: LanguageRef,
) {
    /**
     * Must be assigned before any method reads lesson.value, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lesson: StateFlow<LessonInfo?>

    private val navigationEvents = LessonInfoEventChannel()

    // 0 - lessonPrice, 1 - userCoins
    private val priceFlow = MutableSharedFlow<Pair<Int, Int>>()

    // 0 - lessonPrice, 1 - userCoins, 2 - lessonId
    private val insufficientFlow = MutableSharedFlow<Triple<Int, Int, Int>>()

    /**
     * Sends the lesson and its collection counter together as one pair.
     */
    private suspend fun emitLessonWithCounters(
        flow: FlowCollector<Pair<LessonInfo, LibraryItemCounter>>,
        lesson: LessonInfo,
        collectionCounter: LibraryItemCounter,
    ) {
        flow.emit(Pair(lesson, collectionCounter))
    }

    private suspend fun removeLessonFromPlaylist(id: String) {
        val username = userSession.languageCode()
        val languageCode = currentLanguage.id
        playlistRepository.removeFromPlaylist(languageCode, username, id)
    }

    private suspend fun navigateToSearchSource(sourceKey: String) {
        // Nothing is saved and no event is sent until a lesson has loaded.
        if (lesson.value == null) {
            return
        }

        // Saved search queries are keyed by shelf type and language
        val shelfType = LibraryShelfType.SourceSearch.value
        val shelfSearchKey = TextNormalizer.joinKey(shelfType, userSession.languageCode())
        val searchQuery =
            libraryRepository.searchQueries().first()[shelfSearchKey] ?: LibrarySearchQuery(sort = Sort.Newest)
        // The chosen query, whether stored or newly built with newest-first sort, is always
        // narrowed to external content before saving.
        searchQuery.contentType = ContentType.External
        // The map is read again and copied, so the updated query is written back beside every
        // other saved shelf query instead of replacing the whole map.
        val updatedSearchQuery = libraryRepository.searchQueries().first().toMutableMap()
        updatedSearchQuery[TextNormalizer.joinKey(LibraryShelfType.SourceSearch.value, userSession.languageCode())] =
            searchQuery
        libraryRepository.saveSearchQueries(updatedSearchQuery)
        navigationEvents.send(LessonInfoEvent.SearchSource(sourceKey = sourceKey))
    }

    private suspend fun showBuyPremiumLesson() {
        // With no lesson loaded, price and id fall back to 0, so any coin balance of zero or more
        // takes the insufficientFlow branch.
        val lessonPrice = lesson.value?.price ?: 0
        val lessonId = lesson.value?.id ?: 0
        val coins =
            profileStore
                .profile()
                .first()
                .coins
        // With fewer coins than the price, price and coins go to priceFlow; otherwise price, coins
        // and lesson id go to insufficientFlow.
        if (coins < lessonPrice) {
            priceFlow.emit(Pair(lessonPrice, coins))
        } else {
            insufficientFlow.emit(Triple(lessonPrice, coins, lessonId))
        }
    }

    private suspend fun updateLessonPreview(
        id: String,
        fragmentId: Int,
    ) {
        // Any failure while updating the preview is swallowed, so the caller never sees it.
        try {
            lessonRepository.updatePreview(fragmentId, id)
        } catch (_: Exception) {
        }
    }

    private suspend fun updateSave() {
        // With no active language, 0 is passed as the language id.
        val userPk = userSession.activeLanguage().value?.pk ?: 0
        lessonRepository.saveLesson(
            languageId = userPk,
            lessonId = currentLanguage.id,
            true,
            userSession.languageCode(),
        )
    }

    private suspend fun updateUser() {
        userSession.updateUser()
    }
}

// События, передаваемые из ViewModel экрана информации об уроке.
sealed class LessonInfoEvent : ViewEvent {
    data class SearchSource(
        val sourceKey: String,
    ) : LessonInfoEvent()
}

internal class LessonInfoEventChannel : BaseEventReceiver<LessonInfoEvent>()

package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaning
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Joins the screens that show words to the word popup: a screen asks for the popup through
 * [showTokenPopup], and the popup tells, through [tokenUpdates], of each word whose card, status,
 * meanings, tags or notes it changed, so that the screen's highlight follows it. Screens also hand
 * the shown popup meanings to remove or change, and ask it to close.
 */
interface TokenControllerDelegate {
    fun tokenPopups(): Flow<TokenPopupData>
    suspend fun showTokenPopup(data: TokenPopupData)
    /** The word (term) of each change made in the popup. */
    fun tokenUpdates(): Flow<String>
    suspend fun updateToken(term: String)
    /** The words that a screen asks to edit: each opens the word's edit (ObserveTokenEdits). */
    fun tokenEdits(): Flow<TokenPopupData>
    suspend fun editToken(data: TokenPopupData)

    /** The popups that screens ask for while one shows, as the popup reads them. */
    fun popupDataUpdates(): Flow<TokenPopupData> = tokenPopups()
    /** Meanings to take off the shown word's card, and meanings to give another text. */
    fun meaningRemovals(): Flow<TokenMeaning>
    fun meaningUpdates(): Flow<Pair<TokenMeaning, String>>
    suspend fun removeMeaning(meaning: TokenMeaning)
    suspend fun updateMeaning(meaning: TokenMeaning, text: String)
    /** Asks the shown popup to close, making its word's card first when the settings say so. */
    fun autoCreateFlow(): Flow<Boolean>
    suspend fun requestAutoCreate()
}

@Singleton
class TokenControllerDelegateImpl @Inject constructor() : TokenControllerDelegate {
    private val popups = MutableSharedFlow<TokenPopupData>(extraBufferCapacity = 1)
    private val updates = MutableSharedFlow<String>(extraBufferCapacity = 16)

    override fun tokenPopups(): Flow<TokenPopupData> = popups
    override suspend fun showTokenPopup(data: TokenPopupData) = popups.emit(data)
    override fun tokenUpdates(): Flow<String> = updates
    override suspend fun updateToken(term: String) = updates.emit(term)
    private val edits = MutableSharedFlow<TokenPopupData>(extraBufferCapacity = 1)
    override fun tokenEdits(): Flow<TokenPopupData> = edits
    override suspend fun editToken(data: TokenPopupData) = edits.emit(data)

    private val removals = MutableSharedFlow<TokenMeaning>(extraBufferCapacity = 1)
    private val meaningChanges = MutableSharedFlow<Pair<TokenMeaning, String>>(extraBufferCapacity = 1)
    private val autoCreates = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    override fun meaningRemovals(): Flow<TokenMeaning> = removals
    override fun meaningUpdates(): Flow<Pair<TokenMeaning, String>> = meaningChanges
    override suspend fun removeMeaning(meaning: TokenMeaning) = removals.emit(meaning)
    override suspend fun updateMeaning(meaning: TokenMeaning, text: String) = meaningChanges.emit(meaning to text)
    override fun autoCreateFlow(): Flow<Boolean> = autoCreates
    override suspend fun requestAutoCreate() = autoCreates.emit(true)
}

@Module
@InstallIn(SingletonComponent::class)
abstract class TokenControllerModule {
    @Binds
    abstract fun tokenController(controller: TokenControllerDelegateImpl): TokenControllerDelegate
}

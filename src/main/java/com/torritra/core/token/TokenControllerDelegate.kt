package com.torritra.core.token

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
 * meanings, tags or notes it changed, so that the screen's highlight follows it.
 */
interface TokenControllerDelegate {
    fun tokenPopups(): Flow<TokenPopupData>
    suspend fun showTokenPopup(data: TokenPopupData)
    /** The word (term) of each change made in the popup. */
    fun tokenUpdates(): Flow<String>
    suspend fun updateToken(term: String)
}

@Singleton
class TokenControllerDelegateImpl @Inject constructor() : TokenControllerDelegate {
    private val popups = MutableSharedFlow<TokenPopupData>(extraBufferCapacity = 1)
    private val updates = MutableSharedFlow<String>(extraBufferCapacity = 16)

    override fun tokenPopups(): Flow<TokenPopupData> = popups
    override suspend fun showTokenPopup(data: TokenPopupData) = popups.emit(data)
    override fun tokenUpdates(): Flow<String> = updates
    override suspend fun updateToken(term: String) = updates.emit(term)
}

@Module
@InstallIn(SingletonComponent::class)
abstract class TokenControllerModule {
    @Binds
    abstract fun tokenController(controller: TokenControllerDelegateImpl): TokenControllerDelegate
}

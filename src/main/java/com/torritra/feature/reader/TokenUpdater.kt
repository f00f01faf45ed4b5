/*
 * Sends the fragment's current token to the page view model only when it differs from the last one
 * sent and has text.
 */
package com.torritra.feature.reader

internal suspend fun TokenUpdater(fragment: ReaderPageFragment): Unit {
    val token = fragment.currentToken()
    val lastToken = fragment.lastToken
    if (!token.equals(lastToken) && (token.text != "")) {
        fragment.lastToken = token
        fragment.pageViewModel().updateToken(token.id, token.index, forceScroll = false)
    }
}

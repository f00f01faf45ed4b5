/*
 * Sets the term to Ignored in the word repository for the current user, passing wordPosition as
 * courseId along with a fixed tag.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus

internal class IgnoreWordAction(
    private val model: ReaderPageViewModel,
    private val wordPosition: Int,
    private val text: String,
) {
    suspend operator fun invoke() {
        model.wordRepository.updateStatus(
            username = model.userSession.currentUsername(),
            courseId = wordPosition,
            term = text,
            status = WordStatus.Ignored.value,
            tag = "Deal with blue word pop up",
        )
    }
}

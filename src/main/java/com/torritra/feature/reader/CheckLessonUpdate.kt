package com.torritra.feature.reader

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.core.common.util.DateUtils

/**
 * Compares the lesson bookmark before and after [updateLanguageTimestamp] is called and, if the
 * newer bookmark points to another page, asks whether to move there.
 */
class CheckLessonUpdate(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke() {
        // Without phrases no token can be matched to a page, so the bookmark compare is skipped.
        if (viewModel.phrases.value.isEmpty()) return

        // Read before the timestamp update so it can be compared with the bookmark afterwards.
        val oldBookmark = viewModel.lessonRepository.getBookmark(viewModel.currentLessonId())

        viewModel.lessonRepository.updateLanguageTimestamp(
            viewModel.currentLessonId(),
            viewModel.userPreferences.languageCode()
        )

        val newBookmark = viewModel.lessonRepository.getBookmark(viewModel.currentLessonId())
        val allTokens = viewModel.phrases.value.flatMap { it.tokens }
        val remoteBookmarkToken = allTokens.find {
            newBookmark?.wordIndex != null && newBookmark.wordIndex == it.wordIndex
        }

        // A missing timestamp becomes empty, which sorts before any non-empty string, so a remote
        // time wins over a missing local one.
        val remoteTime = newBookmark?.timestamp ?: ""
        val localTime = oldBookmark?.timestamp ?: ""

        // Plain string comparison; this orders times correctly only if both use the same
        // fixed-width format.
        val timeRemoteIsNewer = localTime < remoteTime

        try {
            if (oldBookmark != null && newBookmark != null && oldBookmark.wordIndex != newBookmark.wordIndex &&
                timeRemoteIsNewer
            ) {
                // remoteBookmarkToken is null when the bookmark word index is not among the loaded
                // tokens, which also lands in the no-change branch.
                if (remoteBookmarkToken != null && remoteBookmarkToken.pageNumber != viewModel.currentPageIndex()) {
                    val currentPage = viewModel.currentPageIndex()
                    viewModel.updatePromptEvents.tryEmit(
                        Triple(
                            currentPage,
                            remoteBookmarkToken.pageNumber,
                            DateUtils.formatDate(remoteTime, 1, "dd MMM, yyyy")
                        )
                    )
                    // Stores the target page so the prompt can move there if accepted.
                    viewModel.bookmarkedPage.value = remoteBookmarkToken.pageNumber
                } else {
                    // Nothing to move to: the bookmark is already on this page
                    viewModel.noChangeEvents.tryEmit(Unit)
                }
            }
        } catch (e: Exception) {
            // Failures here, such as date formatting, are reported instead of stopping the caller.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}

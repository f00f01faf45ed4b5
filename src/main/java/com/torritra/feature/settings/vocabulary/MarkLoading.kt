/*
 * Switches the shared loading flag on.
 */
package com.torritra.feature.settings.vocabulary

internal fun VocabularyFilterSelectionViewModel.markLoading() {
    loading.value = true
}

/*
 * Forwards a page index string unchanged to the binding's pages view.
 */
package com.torritra.feature.vocabulary

internal fun VocabularyFragment.setPageIndex(pageIndex: String) {
    binding().pages.setPageIndex(pageIndex)
}

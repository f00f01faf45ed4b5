package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

// Forwards the page's items to the reader together with the page position.
internal suspend fun ItemsCollector(
    fragment: ReaderPageFragment,
    position: Int,
): Unit = fragment.pageViewModel().itemsFlow.collectLatest { items -> ItemsHandler(fragment, position, items) }

/*
 * Asks the reader view model to show an upgrade prompt with reason LIMIT_WORDS.
 */
package com.torritra.feature.reader

import com.torritra.core.ui.UpgradeReason

internal suspend fun LimitWordsHandler(fragment: ReaderPageFragment): Unit = fragment.readerViewModel.showUpgrade(UpgradeReason.LIMIT_WORDS)

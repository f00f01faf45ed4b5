/*
 * Reports to ConditionChecker.check whether newCount is positive, along with hasItems.
 */
package com.torritra.feature.playlist

import util.ConditionChecker

internal suspend fun CollectionPlaylistViewModel.checkCount(newCount: Int) {
    ConditionChecker.check(newCount > 0, this.hasItems, null)
}

/*
 * Passes count > 0 to hasCreatedLingqs, so a count of zero gives false.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.common.util.FlowUtils

internal suspend fun VocabularyViewModel.onCreatedLingqsCount(count: Int) {
    FlowUtils.emitValue(count > 0, hasCreatedLingqs, null)
}

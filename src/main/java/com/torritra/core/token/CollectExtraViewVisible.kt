/*
 * Keeps the extra view in step with the view model's flag: only a value equal to true shows it,
 * and any other value hides it.
 */
package com.torritra.core.token

import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectExtraViewVisible(
    thisD: TokenFragment,
) {
    thisD.viewModel.extraViewVisible.collectLatest {
        if (it == true) {
            thisD.binding.extraView.show()
        } else {
            thisD.binding.extraView.hide()
        }
    }
}

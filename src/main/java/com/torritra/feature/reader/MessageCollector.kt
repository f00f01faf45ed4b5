/*
 * Each time openScreenEvents emits, navigates through the fragment's nav controller to the same
 * destination. The emitted value itself is never read.
 */
package com.torritra.feature.reader

import com.torritra.core.common.util.ListConverter
import navigation.NavigationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class MessageCollector(
    private val fragment: ReaderFragment
) {
    suspend fun CoroutineScope.invoke() {
        fragment.viewModel.openScreenEvents.collectLatest { event ->
            NavigationHelper.navigate(2131427403, ListConverter.findNavController(fragment), null)
        }
    }
}

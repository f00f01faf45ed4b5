/*
 * Sorts languages by title and maps them to filter items that show a name from ImportUtils. Each
 * item is keyed by language code, the current language is selected, and the list is published as
 * the view model's items.
 */
package com.torritra.feature.imports

import android.content.Context
import com.torritra.core.model.language.Language
import com.torritra.core.ui.FilterItem

internal class ViewModelCoursesCollector(
    private val viewModel: UserImportSelectionViewModel,
    private val context: Context,
) {
    suspend fun collect(languages: List<Language>) {
        val items =
            languages.sortedWith(LanguageComparator()).map {
                FilterItem(
                    type = 1,
                    null,
                    title = ImportUtils.displayName(context, it.code),
                    value = it.code,
                    selected = it.code == viewModel.importStore.languageState.value.code,
                )
            }
        viewModel.items.value = items
    }
}

/*
 * Actions that the import screen sends up; the fragment handles the navigation ones itself and
 * passes the rest to the view model.
 */
package com.torritra.feature.imports

/** What the user does on the import screen. */
sealed interface UserImportAction {
    object Back : UserImportAction
    object SelectLanguage : UserImportAction
    object SelectCourse : UserImportAction
    object SelectLevel : UserImportAction
    object SelectTags : UserImportAction
    object Scan : UserImportAction
    object PickFile : UserImportAction
    object Import : UserImportAction
    object Retry : UserImportAction
    /**
     * Each Update action only replaces one field of the view model's form data; it does not set a
     * new UI state.
     */
    data class UpdateTitle(val title: String) : UserImportAction
    data class UpdateText(val text: String) : UserImportAction
    data class UpdateUrl(val url: String) : UserImportAction
}

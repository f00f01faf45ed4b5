package com.torritra.feature.settings.vocabulary

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.vocabulary.resLabel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The vocabulary filters of the active language, as the stored search query holds them: the status
 * range, the order, the tags, the course and its lesson. A row opens its choices.
 */
@HiltViewModel
class VocabularyFilterViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    filterStore: UtilStore,
    userSession: UserSessionViewModelDelegate,
    private val navGraphController: NavGraphController,
) : ViewModel() {

    val items: StateFlow<List<SettingsItem>> =
        combine(userSession.currentLanguageFlow, filterStore.vocabularySearchQueries()) { language, queries ->
            settingsItems(queries[language] ?: VocabularySearchQuery())
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private fun settingsItems(query: VocabularySearchQuery): List<SettingsItem> {
        val all = context.getString(R.string.key_all)
        val statuses = listOf(query.minStatus, query.maxStatus).distinct()
            .joinToString(" - ") { status -> context.getString(CardStatus.entries.first { it.value == status }.resLabel()) }
        return listOfNotNull(
            SettingsItem.Selection(R.string.vocabulary_filter_status_range, 0, ViewKeys.StatusRange, statuses),
            SettingsItem.Selection(R.string.vocabulary_filter_sort, 0, ViewKeys.SortBy, context.getString(query.sortBy.label())),
            SettingsItem.Selection(R.string.vocabulary_filter_tags, 0, ViewKeys.Tags, query.tags.joinToString(", ").ifEmpty { all }),
            SettingsItem.Selection(R.string.vocabulary_filter_course, 0, ViewKeys.Course, query.course.first ?: all),
            // A course's lessons are chosen once a course is.
            query.course.second?.let {
                SettingsItem.Selection(R.string.vocabulary_filter_lesson, 0, ViewKeys.Lesson, query.lesson.first ?: all)
            },
        )
    }

    /** A filter's choice was made: the filters close and the tab lists the cards they select. */
    fun onSelectionDone() {
        navGraphController.navigateUp()
    }
}

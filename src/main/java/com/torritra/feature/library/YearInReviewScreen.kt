/*
 * Shows a year-in-review card for the user's current language. The view model reads the year from
 * the saved navigation arguments, takes the language code from the session, and requests that
 * language's statistics once when it is created. The screen collects the stats flow and renders a
 * title with the year and the language's display name. Once stats arrive, it adds five rows of
 * overall figures, each truncated to a whole number. Until the request succeeds, or if it fails,
 * only the title and the close button show.
 */
package com.torritra.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.ResultLanguageStats
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The year's numbers of the active language, from its statistics. */
@HiltViewModel
class YearInReviewViewModel @Inject constructor(
    api: ApiService,
    userSession: UserSessionViewModelDelegate,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Read from the saved state under the key "year"; when it is absent the title shows 0.
     */
    val year: Int = savedStateHandle["year"] ?: 0

    val language: String = userSession.currentLanguageCode

    val stats = MutableStateFlow<ResultLanguageStats?>(null)

    init {
        // The request runs once per view model instance. A thrown error is caught by runCatching
        // and leaves stats null, so the screen keeps showing no numbers.
        viewModelScope.launch { runCatching { api.languageStats(language) }.onSuccess { stats.value = it } }
    }
}

@Composable
fun YearInReviewScreen(onClose: () -> Unit, viewModel: YearInReviewViewModel = hiltViewModel()) {
    val stats by viewModel.stats.collectAsState()
    Column(modifier = Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            stringResource(R.string.year_in_review_title, viewModel.year, LanguageUtils.displayName(androidx.compose.ui.platform.LocalContext.current, viewModel.language)),
            style = MaterialTheme.typography.headlineSmall,
        )
        // All five rows appear together, and only after stats is non-null; each row shows the
        // overall figure of one statistic.
        stats?.let {
            YearInReviewNumber(R.string.year_in_review_lessons, it.lessonCompleted.overall)
            YearInReviewNumber(R.string.year_in_review_known_words, it.knownWords.overall)
            YearInReviewNumber(R.string.year_in_review_words_read, it.reading.overall)
            YearInReviewNumber(R.string.year_in_review_listening, it.listening.overall)
            YearInReviewNumber(R.string.year_in_review_cards, it.createdLingQs.overall)
        }
        TextButton(onClick = onClose) { Text(stringResource(R.string.year_in_review_close)) }
    }
}

@Composable
private fun YearInReviewNumber(label: Int, value: Double) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(stringResource(label))
        // toLong truncates toward zero, so 12.9 shows as 12.
        Text(value.toLong().toString(), style = MaterialTheme.typography.titleMedium)
    }
}

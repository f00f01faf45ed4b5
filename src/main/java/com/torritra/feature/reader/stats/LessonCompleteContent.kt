package com.torritra.feature.reader.stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import com.torritra.core.ui.theme.AppTheme
import com.torritra.core.ui.theme.LocalDimens
import com.torritra.feature.reader.R
import com.torritra.feature.reader.vocabulary.LessonVocabularyList
import com.torritra.feature.reader.vocabulary.VocabularyType
import kotlinx.coroutines.flow.StateFlow

/** The top of the complete screen: the lesson's title and its stats. */
@Composable
fun LessonCompleteTopContent(viewModel: LessonCompleteViewModel) {
    val lesson by viewModel.currentLesson.collectAsState()
    val stats by viewModel.lessonStats.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxWidth().padding(LocalDimens.current.screenPadding)) {
            Text(stringResource(R.string.lesson_complete_title), style = MaterialTheme.typography.headlineSmall)
            Text(lesson?.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
            stats?.let {
                StatRow(stringResource(R.string.lesson_complete_words), it.words)
                StatRow(stringResource(R.string.lesson_complete_known_words), it.knownWords)
                StatRow(stringResource(R.string.lesson_complete_new_words), it.newWords)
                StatRow(stringResource(R.string.lesson_complete_cards), it.cards)
            }
        }
    }
}

@Composable
private fun StatRow(title: String, value: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        Text(value.toString(), style = MaterialTheme.typography.bodyLarge)
    }
}

/** The bottom of the complete screen: the next lesson, which opens or is bought, and the ways out. */
@Composable
fun LessonCompleteBottomContent(
    viewModel: LessonCompleteViewModel,
    onCloseClicked: () -> Unit,
    onHomeClicked: () -> Unit,
    onPlaylistClicked: () -> Unit,
    onNextLessonClicked: () -> Unit,
    onWordsClicked: () -> Unit,
    onVocabularyClicked: () -> Unit,
) {
    val lesson by viewModel.currentLesson.collectAsState()
    val info by viewModel.nextLessonInfo.collectAsState()
    val isPremiumLesson by viewModel.isPremiumLesson.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding), verticalArrangement = Arrangement.Bottom) {
            val nextTitle = lesson?.nextLesson?.title ?: info?.title
            if (nextTitle != null) {
                Text(stringResource(R.string.lesson_complete_next_lesson), style = MaterialTheme.typography.labelMedium)
                Text(nextTitle, style = MaterialTheme.typography.titleMedium)
            } else {
                Text(stringResource(R.string.lesson_complete_no_next_lesson), style = MaterialTheme.typography.bodyMedium)
            }
            Button(onClick = onNextLessonClicked, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(if (isPremiumLesson) R.string.lesson_complete_buy_lesson else R.string.lesson_complete_next_lesson))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = onCloseClicked) { Text(stringResource(R.string.lesson_complete_close)) }
                TextButton(onClick = onWordsClicked) { Text(stringResource(R.string.lesson_complete_words)) }
                TextButton(onClick = onVocabularyClicked) { Text(stringResource(R.string.lesson_vocabulary)) }
                TextButton(onClick = onPlaylistClicked) { Text(stringResource(R.string.tab_playlists)) }
                TextButton(onClick = onHomeClicked) { Text(stringResource(R.string.lesson_complete_home)) }
            }
        }
    }
}

/** The lesson's words still new: each can be ignored; the rest move to known when the user finishes. */
@Composable
fun LessonCompleteDealBlueScreen(viewModel: LessonCompleteDealBlueViewModel) {
    val words by viewModel.tokenWords.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding)) {
            Text(stringResource(R.string.lesson_complete_deal_blue_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.lesson_complete_deal_blue_hint), style = MaterialTheme.typography.bodyMedium)
            LazyColumn(Modifier.weight(1f)) {
                items(words.orEmpty(), key = { it.term }) { word ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            word.term,
                            Modifier.weight(1f).clickable { viewModel.onTtsClicked(word.term) },
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        OutlinedButton(onClick = { viewModel.onIgnore(word) }) { Text(stringResource(R.string.lesson_complete_ignore)) }
                    }
                }
            }
            Button(onClick = viewModel::navigate, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.lesson_complete_move_known))
            }
        }
    }
}

/** The lesson's words with a filter of their status; each can be marked known or ignored. */
@Composable
fun LessonCompleteAllWordsContent(
    entries: StateFlow<List<WordItem>>,
    filter: StateFlow<String?>,
    setFilter: (String?) -> Unit,
    onStatusChanged: (WordItem, String) -> Unit,
    onKnowAllEntries: () -> Unit,
    onFinishClicked: (Boolean) -> Unit,
) {
    val words by entries.collectAsState()
    val status by filter.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding)) {
            Row(Modifier.fillMaxWidth()) {
                TextButton(onClick = { setFilter(null) }, enabled = status != null) { Text(stringResource(R.string.lesson_complete_words)) }
                TextButton(onClick = { setFilter(WordStatus.New.value) }, enabled = status != WordStatus.New.value) {
                    Text(stringResource(R.string.lesson_complete_new_words))
                }
            }
            LazyColumn(Modifier.weight(1f)) {
                items(words, key = { it.term }) { word ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(word.term, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                        Text(word.status, style = MaterialTheme.typography.labelMedium)
                        TextButton(onClick = { onStatusChanged(word, WordStatus.Known.value) }) { Text(stringResource(R.string.lesson_complete_known)) }
                        TextButton(onClick = { onStatusChanged(word, WordStatus.Ignored.value) }) { Text(stringResource(R.string.lesson_complete_ignore)) }
                    }
                }
            }
            OutlinedButton(onClick = onKnowAllEntries, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_know_all)) }
            Button(onClick = { onFinishClicked(true) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_close)) }
        }
    }
}

/** The lesson's vocabulary page: its cards, new words or all of them, by tab, and the way out. */
@Composable
fun LessonCompleteVocabularyScreen(viewModel: LessonCompleteVocabularyViewModel) {
    val type by viewModel.vocabularyType.collectAsState()
    val entries by viewModel.entries.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) {
                LessonVocabularyList(
                    selectedTab = type.ordinal,
                    tokens = entries,
                    showStatus = type == VocabularyType.All,
                    onTabSelected = { viewModel.vocabularyType.value = VocabularyType.entries[it] },
                    onTokenClicked = viewModel::onTokenClicked,
                    onTokenMoveKnownIgnored = viewModel::onMoveClicked,
                    onTokenAdded = viewModel::onTokenAdded,
                    onTokenStatusClicked = viewModel::onStatusUpdated,
                    onTtsClicked = viewModel::onTtsClicked,
                )
            }
            Button(onClick = viewModel.navigation::close, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_close)) }
        }
    }
}

/*
 * Compose screens for the end of a lesson: the top and bottom halves of the complete screen, the
 * page of new words to deal with, the all-words page and the vocabulary page. Each screen reads
 * its StateFlows with collectAsState, so every new value recomposes it, and it sends each tap back
 * as a view model call or a callback lambda. Row composables lay out one item and leave its parts
 * to slot lambdas. The lazy lists build each row by constructing a helper with the list and those
 * slots, then invoking it with the item scope and index.
 */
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import com.torritra.core.model.token.TokenType
import com.torritra.core.ui.theme.LocalSpacing
import com.torritra.core.model.token.CardEntry
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.torritra.core.model.status.CardStatus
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
    val stats by viewModel.statsUiState.collectAsState()
    // lessonUiState can be null, so later checks compare against true and treat null as false.
    val lessonState by viewModel.lessonUiState.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxWidth().padding(LocalDimens.current.screenPadding)) {
            Text(stringResource(R.string.lesson_complete_title), style = MaterialTheme.typography.headlineSmall)
            // Until the lesson loads, the title line shows an empty string.
            Text(lesson?.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
            // While stats is null, only the headline and title show.
            stats?.let {
                // These two rows appear only when trackProgress is true. A null lessonState hides
                // them too.
                if (lessonState?.trackProgress == true) {
                    StatRow(stringResource(R.string.lesson_complete_words_read), it.collection)
                    StatRow(stringResource(R.string.lesson_complete_listening_minutes), it.url)
                }
                // The remaining four rows show whenever stats is non-null, whatever trackProgress
                // is.
                StatRow(stringResource(R.string.lesson_complete_cards), it.linkWordsTotal)
                StatRow(stringResource(R.string.lesson_complete_new_words), it.linkWordsUnknown)
                StatRow(stringResource(R.string.lesson_complete_known_words), it.linkWordsNew)
                StatRow(stringResource(R.string.lesson_complete_daily_goal), it.dailyGoalNew)
            }
        }
    }
}

@Composable
private fun StatRow(title: String, value: Int) {
    // SpaceBetween puts the label at the start and the number at the end of the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        // The number is printed raw with toString, so 1200 shows as "1200" with no grouping.
        Text(value.toString(), style = MaterialTheme.typography.bodyLarge)
    }
}

/** A row of the lesson's words: each opens its popup; a card may be set known. */
@Composable
private fun WordsRow(title: String, words: List<Card>, showAnnouncement: Boolean, onWordClicked: (Card) -> Unit, onKnown: ((Card) -> Unit)?) {
    // An empty list draws nothing, not even the title, so a row never appears with no words under
    // it.
    if (words.isEmpty()) return
    Text(title, style = MaterialTheme.typography.labelMedium)
    if (showAnnouncement) Text(stringResource(R.string.lesson_complete_purchase_announcement), style = MaterialTheme.typography.bodySmall)
    LazyRow {
        // Items are keyed by term, and a lazy list needs unique keys, so each term may appear only
        // once in words.
        items(words, key = { it.term }) { word ->
            TextButton(onClick = { onWordClicked(word) }) { Text(word.term) }
            // The Known button appears only when onKnown is given. The cards row passes one and
            // the new-words row passes null.
            if (onKnown != null) TextButton(onClick = { onKnown(word) }) { Text(stringResource(R.string.lesson_complete_known)) }
        }
    }
}

/** The bottom of the complete screen: the next lesson, which opens or is bought, the lesson's words and the ways out. */
@Composable
fun LessonCompleteBottomContent(
    viewModel: LessonCompleteViewModel,
    onCloseClicked: () -> Unit,
    onHomeClicked: () -> Unit,
    onLikeClicked: () -> Unit,
    onPlaylistClicked: () -> Unit,
    onNextLessonClicked: () -> Unit,
    onLessonStatUpdated: (Boolean) -> Unit,
    onTranslateLanguageClicked: () -> Unit,
    onWordsClicked: () -> Unit,
    onVocabularyClicked: () -> Unit,
) {
    val next by viewModel.nextLessonUiState.collectAsState()
    val isPremiumLesson by viewModel.isPremiumLesson.collectAsState()
    // purchaseState drives both the error text and whether the next-lesson button is enabled.
    val purchase by viewModel.purchaseState.collectAsState()
    val cards by viewModel.cardsUiState.collectAsState()
    val words by viewModel.wordsUiState.collectAsState()
    val lessonState by viewModel.lessonUiState.collectAsState()
    val liked by viewModel.liked.collectAsState()
    val counted by viewModel.lessonStatEnabled.collectAsState()
    AppTheme {
        // Arrangement.Bottom stacks every section against the bottom of the screen.
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding), verticalArrangement = Arrangement.Bottom) {
            (cards as? CardsUiState.Content)?.let {
                // Only this row gets the Known action; it sets the card's status to
                // CardStatus.Known.value.
                WordsRow(stringResource(R.string.lesson_complete_cards), it.cards, it.showPurchaseAnnouncement, viewModel::onWordClicked) { card ->
                    viewModel.onCardStatusUpdated(card.term, CardStatus.Known.value)
                }
            }
            (words as? WordsUiState.Content)?.let {
                // New words get no announcement and no Known button.
                WordsRow(stringResource(R.string.lesson_complete_new_words), it.cards, false, viewModel::onWordClicked, null)
            }
            // Binding next to a local val lets the branches smart-cast it, which a delegated
            // property read cannot.
            when (val tile = next) {
                is NextLessonUiState.Tile -> {
                    // showIcon picks the suggested-lesson label over the next-lesson one.
                    Text(stringResource(if (tile.showIcon) R.string.lesson_complete_suggested_lesson else R.string.lesson_complete_next_lesson), style = MaterialTheme.typography.labelMedium)
                    Text(tile.item.title, style = MaterialTheme.typography.titleMedium)
                    // trim drops the joining space when a part is empty. An empty description with
                    // duration "5 min" gives " 5 min", shown as "5 min".
                    Text("${tile.item.description} ${tile.item.duration}".trim(), style = MaterialTheme.typography.bodySmall)
                }
                // None shows a message, while Loading draws nothing.
                NextLessonUiState.None -> Text(stringResource(R.string.lesson_complete_no_next_lesson), style = MaterialTheme.typography.bodyMedium)
                is NextLessonUiState.Loading -> Unit
            }
            // The failure text shows only in the Error state.
            if (purchase == PurchaseState.Error) Text(stringResource(R.string.lesson_complete_purchase_failed), style = MaterialTheme.typography.bodySmall)
            // The button is disabled only while purchase is Loading. In every other state,
            // including Error, it can be pressed.
            Button(onClick = onNextLessonClicked, enabled = purchase != PurchaseState.Loading, modifier = Modifier.fillMaxWidth()) {
                // Only the label changes for a premium lesson. The same onNextLessonClicked runs
                // either way, and the caller decides between opening and buying.
                Text(stringResource(if (isPremiumLesson) R.string.lesson_complete_buy_lesson else R.string.lesson_complete_next_lesson))
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Like is disabled once liked is true.
                TextButton(onClick = onLikeClicked, enabled = !liked) { Text(stringResource(R.string.lesson_complete_like)) }
                // The translation-language button appears only when hasTranslation is true; null
                // hides it.
                if (lessonState?.hasTranslation == true) {
                    TextButton(onClick = onTranslateLanguageClicked) { Text(stringResource(R.string.lesson_complete_translation_language)) }
                }
                // weight(1f) gives the label the leftover width, which pushes the Switch to the
                // row's end.
                Text(stringResource(R.string.lesson_complete_count_in_stats), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // checked comes only from lessonStatEnabled. A toggle just passes the new value to
                // onLessonStatUpdated, so the switch moves only when that flow emits.
                Switch(checked = counted, onCheckedChange = onLessonStatUpdated)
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

/** A new word of the deal-with-words page: its term and meaning, then three contents, its actions. */
@Composable
fun DealWordItemRow(
    modifier: Modifier,
    item: WordItem,
    firstContent: @Composable (WordItem) -> Unit,
    secondContent: @Composable (WordItem) -> Unit,
    thirdContent: @Composable (WordItem) -> Unit,
) {
    // The term column takes all leftover width; the three slots follow at their own widths.
    Row(modifier.fillMaxWidth().padding(horizontal = LocalSpacing.current.small), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.term, style = MaterialTheme.typography.bodyLarge)
            // Only the first meaning is shown, and nothing at all when meanings is empty.
            item.meanings.firstOrNull()?.text?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        firstContent(item)
        secondContent(item)
        thirdContent(item)
    }
}

/** A row of the all-words page: its header, which gets the row's room, then its footer. */
@Composable
private fun <T> ItemRow(modifier: Modifier, item: T, headerContent: @Composable (T, Modifier) -> Unit, footerContent: @Composable (T) -> Unit) {
    Row(modifier.fillMaxWidth().padding(horizontal = LocalSpacing.current.small), verticalAlignment = Alignment.CenterVertically) {
        // The header gets the weighted modifier and must apply it itself to fill the row; the
        // footer keeps its natural width.
        headerContent(item, Modifier.weight(1f))
        footerContent(item)
    }
}

/** A word of the all-words page. */
@Composable
fun WordItemRow(modifier: Modifier, item: WordItem, headerContent: @Composable (WordItem, Modifier) -> Unit, footerContent: @Composable (WordItem) -> Unit) =
    ItemRow(modifier, item, headerContent, footerContent)

/** A card of the all-words page. */
@Composable
fun CardEntryRow(modifier: Modifier, item: CardEntry, headerContent: @Composable (CardEntry, Modifier) -> Unit, footerContent: @Composable (CardEntry) -> Unit) =
    ItemRow(modifier, item, headerContent, footerContent)

/** The lesson's words still new: each opens its popup, is heard, saved as a card or ignored; the rest move to known when the user finishes. */
@Composable
fun LessonCompleteDealBlueScreen(viewModel: LessonCompleteDealBlueViewModel) {
    // tokenWords may be null; it is read through orEmpty below.
    val words by viewModel.tokenWords.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.lesson_complete_deal_blue_title), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = viewModel.closeHandler::close) { Text(stringResource(R.string.lesson_complete_close)) }
            }
            Text(stringResource(R.string.lesson_complete_deal_blue_hint), style = MaterialTheme.typography.bodyMedium)
            // A null word list renders as an empty list.
            val list = words.orEmpty()
            // The weighted list fills the space between the title row and the bottom button, so
            // the button stays on screen however long the list is.
            LazyColumn(Modifier.weight(1f)) {
                // Rows are keyed by term, so each term must be unique in list.
                items(
                    count = list.size,
                    key = DealBlueItemProvider({ it.term }, list),
                    contentType = DealBlueItemKey(DealBlueDefaultKey, list),
                ) { index ->
                    // Called on the row class itself: through its function type, Compose finds no
                    // composable invoke
                    DealBlueItemContent(
                        list,
                        viewModel::onTokenClicked,
                        { word -> TextButton(onClick = { viewModel.onTtsClicked(word.term) }) { Text(stringResource(R.string.lesson_complete_listen)) } },
                        { word -> TextButton(onClick = { viewModel.onAddMeaning(word) }, enabled = word.meanings.isNotEmpty()) { Text(stringResource(R.string.lesson_vocabulary_save)) } },
                        { word -> OutlinedButton(onClick = { viewModel.onIgnore(word) }) { Text(stringResource(R.string.lesson_complete_ignore)) } },
                    ).invoke(this, index)
                }
            }
            // This button passes straight to viewModel.navigate.
            Button(onClick = viewModel::navigate, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.lesson_complete_move_known))
            }
        }
    }
}

/**
 * The lesson's words with a filter of their status, then its cards; a word opens its popup, and is
 * set known or ignored until the changes are saved.
 */
@Composable
fun LessonCompleteAllWordsContent(
    entries: StateFlow<List<WordItem>>,
    showTranslation: StateFlow<Boolean>,
    setShowTranslation: (Boolean) -> Unit,
    filter: StateFlow<String?>,
    setFilter: (String?) -> Unit,
    onWordClicked: (String, TokenType) -> Unit,
    onStatusChanged: (WordItem, String) -> Unit,
    onSaveEntries: () -> Unit,
    onKnowAllEntries: () -> Unit,
    onFinishClicked: (Boolean) -> Unit,
    pagingSource: StateFlow<List<CardEntry>>,
) {
    val words by entries.collectAsState()
    val status by filter.collectAsState()
    val translated by showTranslation.collectAsState()
    val cards by pagingSource.collectAsState()
    AppTheme {
        Column(Modifier.fillMaxSize().padding(LocalDimens.current.screenPadding)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The all-words filter button is disabled while no filter is set, that is while
                // status is null.
                TextButton(onClick = { setFilter(null) }, enabled = status != null) { Text(stringResource(R.string.lesson_complete_words)) }
                // The New button sends WordStatus.New.value as the filter and is disabled while
                // that filter is already active.
                TextButton(onClick = { setFilter(WordStatus.New.value) }, enabled = status != WordStatus.New.value) {
                    Text(stringResource(R.string.lesson_complete_new_words))
                }
                Text(stringResource(R.string.lesson_complete_show_translation), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The switch only reports the new value. Whether meanings exist to show depends on
                // what the caller puts into the entries.
                Switch(checked = translated, onCheckedChange = setShowTranslation)
            }
            LazyColumn(Modifier.weight(1f)) {
                // Word rows are keyed by their bare term, so each term may appear only once among
                // words.
                items(
                    count = words.size,
                    key = AllWordsItemContentTypeProvider({ it.term }, words),
                    contentType = AllWordsItemContentType(AllWordsDefaultContentType, words),
                ) { index ->
                    // Called on the row class itself: through its function type, Compose finds no
                    // composable invoke
                    AllWordsItemBody(
                        words,
                        { onWordClicked(it.term, TokenType.WordType) },
                        { word, modifier ->
                            Column(modifier) {
                                Text(word.term, style = MaterialTheme.typography.bodyLarge)
                                // A meaning line shows only while translation is on and the word
                                // has at least one meaning.
                                if (translated) word.meanings.firstOrNull()?.text?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            }
                        },
                        { word ->
                            Text(word.status, style = MaterialTheme.typography.labelMedium)
                            // Known and Ignore only pass the word and a status to onStatusChanged.
                            // Saving is a separate callback on the button below.
                            TextButton(onClick = { onStatusChanged(word, WordStatus.Known.value) }) { Text(stringResource(R.string.lesson_complete_known)) }
                            TextButton(onClick = { onStatusChanged(word, WordStatus.Ignored.value) }) { Text(stringResource(R.string.lesson_complete_ignore)) }
                        },
                    ).invoke(this, index)
                }
                // Card keys are prefixed with "card ", so a card and a word with the same term
                // share the LazyColumn without clashing. The word "casa" keys as "casa" and its
                // card as "card casa".
                items(
                    count = cards.size,
                    key = AllWordsItemProvider({ "card " + it.term }, cards),
                    contentType = AllWordsItemKey(AllWordsDefaultKey, cards),
                ) { index ->
                    // Called on the row class itself: through its function type, Compose finds no
                    // composable invoke
                    AllWordsItemContent(
                        cards,
                        { onWordClicked(it.term, TokenType.WordType) },
                        { card, modifier -> Text(card.term, modifier, style = MaterialTheme.typography.bodyLarge) },
                        { Text(stringResource(R.string.lesson_complete_cards), style = MaterialTheme.typography.labelMedium) },
                    ).invoke(this, index)
                }
            }
            // Save, know-all and close each call their callback directly; this screen keeps no
            // state of its own.
            Button(onClick = onSaveEntries, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_save_changes)) }
            OutlinedButton(onClick = onKnowAllEntries, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_know_all)) }
            // Close always passes true to onFinishClicked.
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
                // The tab index is the VocabularyType ordinal, and a selected tab maps back
                // through entries[it], so the tab order must match the enum's declaration order.
                // Statuses show only on the All tab.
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
            // Closing goes through viewModel.navigation.close and saves nothing on this screen.
            Button(onClick = viewModel.navigation::close, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.lesson_complete_close)) }
        }
    }
}

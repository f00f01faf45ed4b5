/*
 * Renders one vocabulary entry as a column: a term row, an optional meaning line and a row of
 * action buttons picked by the entry's type and status. The callbacks only report the term and the
 * target status, and the caller applies the change.
 */
package com.torritra.feature.reader.vocabulary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem
import com.torritra.core.ui.theme.LocalDimens
import com.torritra.feature.reader.R

/**
 * One entry of a lesson's vocabulary: its term (a tap reads it aloud), its first meaning and, when
 * [showStatus], its status. A new word can be saved as a card or moved to known or ignored; a card
 * can be set known or ignored.
 */
@Composable
fun VocabularyItem(
    modifier: Modifier,
    entry: VocabularyEntry,
    showStatus: Boolean,
    onMoveClicked: (String, String) -> Unit,
    onTokenAdded: (WordItem) -> Unit,
    onTtsClicked: (String) -> Unit,
    onStatusUpdated: (String, Int) -> Unit,
) {
    Column(modifier.fillMaxWidth().padding(LocalDimens.current.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the term the leftover width, keeping the status label at the end;
            // the whole term is the tap target for speech.
            Text(entry.term, Modifier.weight(1f).clickable { onTtsClicked(entry.term) }, style = MaterialTheme.typography.bodyLarge)
            // The status is shown as its raw string value.
            if (showStatus) Text(entry.status, style = MaterialTheme.typography.labelMedium)
        }
        // A missing or blank first meaning leaves the line out instead of leaving a gap.
        entry.meanings.firstOrNull()?.text?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        Row {
            // WordItem entries use WordStatus strings through onMoveClicked and onTokenAdded; any
            // other entry, such as a Card, uses CardStatus ints through onStatusUpdated.
            if (entry is WordItem) {
                // Only new words get buttons, so a word that is already known, ignored or saved
                // shows none.
                if (entry.status == WordStatus.New.value) {
                    TextButton(onClick = { onTokenAdded(entry) }) { Text(stringResource(R.string.lesson_vocabulary_save)) }
                    TextButton(onClick = { onMoveClicked(entry.term, WordStatus.Known.value) }) { Text(stringResource(R.string.lesson_complete_known)) }
                    TextButton(onClick = { onMoveClicked(entry.term, WordStatus.Ignored.value) }) { Text(stringResource(R.string.lesson_complete_ignore)) }
                }
            } else {
                // Cards get known and ignore but no save button.
                TextButton(onClick = { onStatusUpdated(entry.term, CardStatus.Known.value) }) { Text(stringResource(R.string.lesson_complete_known)) }
                TextButton(onClick = { onStatusUpdated(entry.term, CardStatus.Ignored.value) }) { Text(stringResource(R.string.lesson_complete_ignore)) }
            }
        }
    }
}

/*
 * Draws the book-challenge chooser's page as a single lazy column: a title, one row for each
 * course type, the join or change button, a playlist header with a search toggle, an optional
 * search field, the playlists, and a "more" button. It reads the chooser delegate's state and the
 * playlist title and playlists flows. Course-type taps and the button go to the delegate
 * (selectCourseType, confirm). Search and paging go to the caller's callbacks. Everything is drawn
 * inside AppTheme.
 */
package com.torritra.feature.challenges.bookchallenge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torritra.core.ui.theme.AppTheme
import com.torritra.feature.challenges.R
import com.torritra.feature.playlist.PlaylistsViewModel.PlaylistsUiState
import kotlinx.coroutines.flow.StateFlow

/**
 * The book-challenge chooser's page: the kinds of book to choose from (the library's books and the
 * user's imports, each opening its courses, or a file), the one chosen, and the button that joins
 * with it (or changes to it, when [isJoined]); under them the user's playlists, the one of
 * [playlistId] named by [playlistTitle], searched by name. [playlistImageUrl] isn't drawn.
 */
@Composable
internal fun BookChallengeChooserContent(
    playlistId: Int,
    playlistImageUrl: String?,
    playlistTitle: StateFlow<String>,
    uiState: StateFlow<PlaylistsUiState>,
    onLoadNext: () -> Unit,
    onPlaylistSearchUpdate: (String) -> Unit,
    onToggleSearch: () -> Unit,
    chooser: BookChallengeChooserDelegate,
    isJoined: Boolean,
) {
    // Recomposes whenever the delegate's state changes, so the chosen mark moves with it.
    val state by chooser.chooserState().collectAsState()
    val title by playlistTitle.collectAsState()
    val playlists by uiState.collectAsState()
    // A user who has joined changes the book; anyone else joins with it.
    val action = if (isJoined) R.string.book_challenge_change_book else R.string.challenge_join
    AppTheme {
        LazyColumn(Modifier.fillMaxWidth().padding(16.dp)) {
            item { Text(stringResource(R.string.book_challenge_choose_book), style = MaterialTheme.typography.titleLarge) }
            // One row for each BookCourseType, in declaration order. Through the delegate, File
            // emits a file-pick event and every other type emits a course-type event.
            items(BookCourseType.entries) { type ->
                Row(Modifier.fillMaxWidth().clickable { chooser.selectCourseType(type) }.padding(vertical = 12.dp)) {
                    Text(stringResource(type.label()), Modifier.weight(1f))
                    // The mark appears only on the row of the chosen type. It shows the file name
                    // when the state has one, and otherwise the generic "chosen" label.
                    if (state.courseType == type) Text(state.fileName ?: stringResource(R.string.book_challenge_chosen))
                }
            }
            item {
                // Enabled only once a course id or a file name is set. Both are null at the start
                // and after clear().
                Button(onClick = chooser::confirm, enabled = state.collectionId != null || state.fileName != null) { Text(stringResource(action)) }
            }
            item {
                Row(Modifier.fillMaxWidth()) {
                    Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = onToggleSearch) { Text(stringResource(R.string.book_challenge_search)) }
                }
            }
            // A null searchQuery hides the field. A non-null one, even an empty one, shows it with
            // that text.
            playlists.searchQuery?.let { query -> item { OutlinedTextField(query, onPlaylistSearchUpdate, Modifier.fillMaxWidth()) } }
            items(playlists.playlists) { playlist ->
                Text(playlist.name, Modifier.padding(vertical = 8.dp), fontWeight = if (playlist.pk == playlistId) FontWeight.Bold else null)
            }
            // Each tap calls onLoadNext. The button is drawn whatever the number of playlists.
            item { TextButton(onClick = onLoadNext) { Text(stringResource(R.string.book_challenge_more)) } }
        }
    }
}

/**
 * Maps each course type to its label. The when is exhaustive, so a new BookCourseType entry needs
 * a label here before this compiles.
 */
private fun BookCourseType.label() = when (this) {
    BookCourseType.Library -> R.string.book_challenge_library_books
    BookCourseType.MyImport -> R.string.book_challenge_my_imports
    BookCourseType.File -> R.string.book_challenge_file
}

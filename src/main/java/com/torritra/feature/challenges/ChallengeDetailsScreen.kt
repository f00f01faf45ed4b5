/*
 * Draws a challenge's details from the four state flows of ChallengeDetailsViewModel: a top bar
 * with the title and a back button, a book button for book challenges, and one row for each
 * ranking entry. Through collectAsState the screen recomposes whenever the view model sets a flow
 * after a fetch. Back and book clicks go to the caller's callbacks.
 */
package com.torritra.feature.challenges

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.torritra.core.model.challenge.ChallengeRanking
import com.torritra.core.ui.challenges.ChallengeType
import com.torritra.core.ui.theme.LocalSpacing

/** A challenge's title and its ranking, one row for each participant. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChallengeDetailsScreen(viewModel: ChallengeDetailsViewModel, onBackPressed: () -> Unit, onChooseBook: () -> Unit) {
    // The title starts as the screen's argument and is replaced once the fetched challenge has
    // one.
    val title by viewModel.title.collectAsState()
    val rankings by viewModel.rankings.collectAsState()
    // challengeType stays null until a fetch matches a known type. While it is null, the book
    // button is not drawn and the book column is blank.
    val challengeType by viewModel.challengeType.collectAsState()
    val isJoined by viewModel.isJoined.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // A book challenge's book is chosen, or changed, in the book-challenge chooser.
            if (challengeType == ChallengeType.BookChallenge) {
                // The label depends on isJoined: a participant gets "change book", anyone else
                // gets "choose book".
                item {
                    Button(onClick = onChooseBook, modifier = Modifier.padding(LocalSpacing.current.itemSpacing)) {
                        Text(stringResource(if (isJoined) R.string.book_challenge_change_book else R.string.book_challenge_choose_book))
                    }
                }
            }
            // Rows follow the order of the rankings list. An empty list draws only the top bar and
            // any book button.
            items(rankings) { ChallengeRankingItem(ranking = it, challengeType = challengeType) }
        }
    }
}

/** A participant's rank and score; in a book challenge, the book that they read. */
@Composable
fun ChallengeRankingItem(modifier: Modifier = Modifier, ranking: ChallengeRanking, challengeType: ChallengeType?) {
    // A row holds the rank, the book title filling the remaining width, and the score at the end.
    Row(modifier = modifier.fillMaxWidth().padding(LocalSpacing.current.itemSpacing)) {
        Text(text = "${ranking.rank}", modifier = Modifier.padding(end = LocalSpacing.current.itemSpacing))
        // For other challenge types the weighted text stays, but empty, so the score stays pushed
        // to the row's end.
        Text(text = if (challengeType == ChallengeType.BookChallenge) ranking.bookTitle else "", modifier = Modifier.weight(1f))
        Text(text = "${ranking.score}")
    }
}

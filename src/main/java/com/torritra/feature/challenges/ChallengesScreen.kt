/*
 * Shows a list of challenges with a top bar, back navigation and pull-to-refresh, plus a
 * placeholder layout shaped like that list. ChallengesScreen holds only refresh state. A pull on
 * the pull-to-refresh state calls onPullToRefresh, which sets a local flag, calls the caller's
 * onRefresh, and clears the flag two seconds later. Two effects keep the pull state and that flag
 * in step. ScrollableContent draws one ChallengeCard per challenge and passes clicks and joins to
 * the caller. ChallengeListSkeleton stands alone and draws six placeholder rows.
 */
package com.torritra.feature.challenges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torritra.core.ui.challenges.ChallengeCard
import com.torritra.core.model.challenge.Challenge
import com.torritra.core.ui.skeleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import com.torritra.core.ui.theme.LocalAppColors
import com.torritra.core.ui.theme.LocalSpacing
import com.torritra.core.ui.theme.blendColors

/**
 * The opt-in is needed because TopAppBar and the pull-to-refresh APIs used here are marked
 * experimental in material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChallengesScreen(
    challengesUiState: ChallengesUiState,
    onChallengeClicked: (Challenge) -> Unit,
    onJoinChallenge: (Challenge) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
) {
    // This flag is true from the start of a refresh until the fixed delay ends. It does not track
    // whether the work started by onRefresh has finished.
    var isRefreshing by remember { mutableStateOf(false) }
    val pullRefreshState = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()

    // onRefresh and scope are keys, so the lambda is rebuilt when the caller passes a new
    // onRefresh; without them the first callback would be kept and called forever.
    val onPullToRefresh: () -> Unit = remember(onRefresh, scope) {
        {
            isRefreshing = true
            onRefresh()
            // Hide the refresh indicator after a fixed delay
            scope.launch {
                // For example, a pull at t=0 hides the indicator at t=2s, whether the data load
                // took 0.5s or 10s.
                delay(2.seconds)
                isRefreshing = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.challenges_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = LocalAppColors.current.background,
                    scrolledContainerColor = blendColors(
                        LocalAppColors.current.background,
                        LocalAppColors.current.overlay,
                    ),
                ),
            )
        },
    ) { innerPadding ->
        // material3 1.2 has no PullToRefreshBox: the state's pull starts the refresh, and the
        // local flag ends it.
        LaunchedEffect(pullRefreshState.isRefreshing) { if (pullRefreshState.isRefreshing && !isRefreshing) onPullToRefresh() }
        // Full cycle: a pull sets the state's isRefreshing, and the effect above calls
        // onPullToRefresh; its !isRefreshing guard stops a second refresh while one is running.
        // When the flag drops back to false, this effect calls endRefresh to reset the pull state.
        // On first composition the flag is already false, so endRefresh also runs once on an idle
        // state.
        LaunchedEffect(isRefreshing) { if (!isRefreshing) pullRefreshState.endRefresh() }
        // The nestedScroll connection lets list scrolling drive the pull gesture once the list is
        // at its top.
        Box(modifier = Modifier.nestedScroll(pullRefreshState.nestedScrollConnection)) {
            ScrollableContent(
                innerPadding = innerPadding,
                challengesUiState = challengesUiState,
                onChallengeClicked = onChallengeClicked,
                onJoinChallenge = onJoinChallenge,
            )
            // It comes after the list in the Box, so the indicator is drawn over the content at
            // top center.
            PullToRefreshContainer(state = pullRefreshState, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

@Composable
fun ScrollableContent(
    innerPadding: PaddingValues,
    challengesUiState: ChallengesUiState,
    onChallengeClicked: (Challenge) -> Unit,
    onJoinChallenge: (Challenge) -> Unit,
) {
    val challenges = challengesUiState.challenges
    // The top comes from the Scaffold's inner padding, so the list starts below the app bar. The
    // sides use screenPadding, and the bottom inset is not applied here.
    LazyColumn(
        modifier =
            Modifier
                .padding(
                    start = LocalSpacing.current.screenPadding,
                    top = innerPadding.calculateTopPadding(),
                    end = LocalSpacing.current.screenPadding,
                ),
        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.itemSpacing),
    ) {
        // Keying by id keeps each card's composition state with its challenge when the list
        // changes order. LazyColumn throws if two challenges share an id.
        items(challenges, key = { it.id }) { item ->
            ChallengeCard(
                challenge = item,
                onClick = { onChallengeClicked(item) },
                onJoin = { onJoinChallenge(item) },
            )
        }
    }
}

/**
 * The row shape follows a card: an image square, three text lines and a small trailing pill.
 */
@Composable
fun ChallengeListSkeleton(modifier: Modifier = Modifier) {
    // The modifier parameter is applied to the outer column of this layout.
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The row count is fixed at six and does not depend on any data.
        repeat(6) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LocalSpacing.current.rowSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Padding comes after size, so the clipped skeleton area is smaller than 90dp. For
                // example, with 8dp end and 8dp vertical spacing it is 82dp wide and 74dp tall.
                Box(
                    modifier = Modifier
                        .size(90.dp)
                        .padding(end = LocalSpacing.current.imageSpacing)
                        .padding(vertical = LocalSpacing.current.itemSpacing)
                        .clip(RoundedCornerShape(12.dp))
                        .skeleton(),
                )
                // The weight makes the text column take all the width left between the image and
                // the trailing pill.
                Column(
                    modifier = Modifier.weight(1f, fill = true),
                    verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.textSpacing),
                ) {
                    // The fractions are of the text column's width: 0.3, 0.5 and 0.3 make short,
                    // long and short bars, and the 16dp middle bar stands in for a title.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.3f)
                            .height(8.dp)
                            .clip(RoundedCornerShape(50.dp))
                            .skeleton(),
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(50.dp))
                            .skeleton(),
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.3f)
                            .height(8.dp)
                            .clip(RoundedCornerShape(50.dp))
                            .skeleton(),
                    )
                }
                // The 24x12dp pill sits inside itemSpacing padding on all sides, so it takes more
                // room than its visible size.
                Box(
                    modifier = Modifier
                        .padding(LocalSpacing.current.itemSpacing)
                        .height(12.dp)
                        .width(24.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .skeleton(),
                )
            }
        }
    }
}

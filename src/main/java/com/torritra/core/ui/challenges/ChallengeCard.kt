/*
 * Draws one challenge as a full-width row that can be tapped, with a join button shown only while
 * the challenge's status is CanJoin.
 */
package com.torritra.core.ui.challenges

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.torritra.core.model.challenge.Challenge
import com.torritra.core.model.challenge.ChallengeStatus
import com.torritra.core.ui.R
import com.torritra.core.ui.theme.LocalSpacing

/** A challenge's row: its title, and a join button while the user can join it. */
@Composable
fun ChallengeCard(challenge: Challenge, onClick: () -> Unit, onJoin: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = LocalSpacing.current.itemSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the title take whatever width the button leaves, so a long title doesn't
        // push the button out of the row.
        Text(text = challenge.title, modifier = Modifier.weight(1f))
        // The button handles its own clicks, so a tap on it calls onJoin, not the row's onClick.
        if (challenge.status == ChallengeStatus.CanJoin) {
            Button(onClick = onJoin) { Text(text = stringResource(R.string.challenge_join)) }
        }
    }
}

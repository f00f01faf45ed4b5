/*
 * Draws the rating dialog from the view model's content step: one question picked by the step and
 * a row of two buttons. On the Review step the buttons call thumbSelected, which moves content on
 * to Rate or Feedback. On those steps they call respond, which emits a dismiss event. Because
 * content is collected as state, a step change recomposes the dialog with the new question and
 * buttons.
 */
package com.torritra.feature.reader.rating

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.torritra.feature.reader.R

/** The rating dialog's content: the thumb question, then the ask to rate or to write feedback. */
@Composable
fun RatingContent(fragment: RatingFragment) {
    val viewModel = fragment.viewModel
    // Collected as state, so each step the view model sets recomposes this dialog.
    val content by viewModel.content.collectAsState()
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Used as a value, this when must cover every RatingContentType, so a new step won't
        // compile until it gets a question here.
        val question = when (content) {
            RatingContentType.Review -> R.string.rating_question
            RatingContentType.Rate -> R.string.rating_rate_question
            RatingContentType.Feedback -> R.string.rating_feedback_question
        }
        Text(stringResource(question), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the Review step shows thumbs. thumbSelected then sets content to Rate for up or
            // Feedback for down.
            if (content == RatingContentType.Review) {
                TextButton(onClick = { viewModel.thumbSelected(true) }) { Text(stringResource(R.string.rating_thumb_up)) }
                TextButton(onClick = { viewModel.thumbSelected(false) }) { Text(stringResource(R.string.rating_thumb_down)) }
            } else {
                // respond(true) emits the current step as the dismiss value; respond(false) emits
                // null.
                TextButton(onClick = { viewModel.respond(true) }) { Text(stringResource(R.string.rating_yes)) }
                TextButton(onClick = { viewModel.respond(false) }) { Text(stringResource(R.string.rating_not_now)) }
            }
        }
    }
}

/*
 * Renders the daily-goal onboarding step: a title naming the language, one selectable card per
 * DailyGoal entry, an animated coin count for the chosen goal and a Continue button. Tapping a
 * card changes selectedGoal, which restarts the LaunchedEffect. That effect resolves the goal's
 * coin count for the given language and learning level, then updates showCoins and selectedCoins
 * together, and AnimatedContent reads both to animate the number. Continue hands the selected goal
 * to onContinue.
 */
package com.torritra.feature.onboarding.dailygoal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.model.LearningLevel
import com.torritra.feature.onboarding.R
import com.torritra.core.ui.theme.LocalDimens
import com.torritra.core.common.util.LanguageUtils.languageName as languageDisplayName
import com.torritra.core.ui.theme.AppTheme as LingQTheme

@Composable
fun OnboardingDailyGoalScreen(
    languageCode: String,
    learningLevel: LearningLevel,
    coins: Int? = null,
    onContinue: (DailyGoal) -> Unit
) {
    val context = LocalContext.current
    val dimens = LocalDimens.current
    val colors = LingQTheme.colors
    // Preselects the first goal whose coins equal the coins argument; with no match nothing is
    // selected and Continue stays disabled. remember has no keys, so a later change of the coins
    // argument does not reselect.
    var selectedGoal by remember { mutableStateOf(DailyGoal.entries.firstOrNull { it.coins == coins }) }
    // Holds the count currently shown; it stays null until a goal resolves, so the number area
    // starts empty.
    var selectedCoins: Int? by remember { mutableStateOf<Int?>(null) }
    // True when the latest count is higher than the previous one; transitionSpec reads it to pick
    // the slide direction.
    var showCoins by remember { mutableStateOf(true) }
    // Keyed on selectedGoal, so it runs once on entry and again on each change of card; tapping
    // the card that is already selected sets the same value and does not restart it.
    LaunchedEffect(selectedGoal) {
        val dailyGoalData =
            allDailyGoalData.firstOrNull { it.languages.contains(languageCode) && it.level == learningLevel }
        // Without data for this language and level, fixed defaults are used
        when (selectedGoal) {
            DailyGoal.Casual -> dailyGoalData?.casual?.toInt() ?: 1500
            DailyGoal.Steady -> dailyGoalData?.steady?.toInt() ?: 3000
            DailyGoal.Intense -> dailyGoalData?.intense?.toInt() ?: 6000
            DailyGoal.Insane -> dailyGoalData?.insane?.toInt() ?: 9000
            // With no goal selected, the let block is skipped and the shown count stays as it was.
            null -> null
        }?.let {
            // Compares with the old count before overwriting it, counting null as zero. For
            // example, Casual at the 1500 default to Steady at 3000 gives 3000 > 1500, so true;
            // Intense at 6000 back to Casual at 1500 gives false.
            showCoins = it > (selectedCoins ?: 0)
            selectedCoins = it
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing)
    ) {
        Text(
            text = stringResource(
                id = R.string.onboarding_coins_title,
                languageDisplayName(context, languageCode)
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spacing),
            color = colors.primary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = LingQTheme.typography.title
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimens.spacing),
            verticalArrangement = Arrangement.spacedBy(dimens.spacing)
        ) {
            // Cards follow the declaration order of DailyGoal.entries, and each tap only writes
            // selectedGoal; the effect above derives everything else.
            DailyGoal.entries.forEach { goal ->
                DailyGoalItem(
                    goal = goal,
                    selected = selectedGoal == goal,
                    onSelected = { selectedGoal = goal }
                )
            }
        }
        // Animates only when selectedCoins actually changes. When showCoins is true, the new
        // number enters from below and the old one leaves upward; otherwise the directions are
        // reversed.
        AnimatedContent(
            targetState = selectedCoins,
            transitionSpec = {
                // Slide direction follows whether the coin count went up or down
                if (showCoins) {
                    (slideInVertically { height -> height } + fadeIn()) togetherWith
                        (slideOutVertically { height -> -height } + fadeOut())
                } else {
                    (slideInVertically { height -> -height } + fadeIn()) togetherWith
                        (slideOutVertically { height -> height } + fadeOut())
                }
            },
            contentAlignment = Alignment.Center,
            label = "learnWords"
        ) { coinCount ->
            if (coinCount != null) {
                // A null count draws nothing.
                Text(text = coinCount.toString())
            }
        }
        // Takes all remaining height so the button sits at the bottom of the column.
        Spacer(modifier = Modifier.weight(1f))
        Button(
            onClick = {
                selectedGoal?.let {
                    // The let guard matches enabled below, so onContinue never receives null.
                    onContinue(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimens.spacing),
            enabled = selectedGoal != null,
            shape = LingQTheme.shapes.rounded,
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
        ) {
            Text(text = stringResource(R.string.onboarding_continue))
        }
    }
}

/**
 * Draws one goal card. The caller owns the selection state and receives taps through onSelected;
 * the card shows selected only through its container colour.
 */
@Composable
fun DailyGoalItem(
    modifier: Modifier = Modifier,
    goal: DailyGoal,
    selected: Boolean,
    onSelected: () -> Unit
) {
    val dimens = LocalDimens.current
    val colors = LingQTheme.colors
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.spacing)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onSelected),
        shape = LingQTheme.shapes.rounded,
        colors = CardDefaults.cardColors(
            containerColor = if (selected) colors.selectedCard else colors.card
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(modifier = Modifier.padding(dimens.spacing)) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                style = LingQTheme.typography.header,
                textAlign = TextAlign.Center,
                text = goal.title
            )
            // The description uses the default text style, unlike the header-styled, centred title
            // above it.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = goal.description
            )
        }
    }
}

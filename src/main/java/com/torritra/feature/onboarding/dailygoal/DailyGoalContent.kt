/*
 * Shows the daily goal screen for the active language and the saved goal's coins. On a choice it
 * saves the goal and moves to the dictionary locale page.
 */
package com.torritra.feature.onboarding.dailygoal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.torritra.core.model.LearningLevel
import com.torritra.core.ui.theme.AppTheme
import com.torritra.feature.onboarding.R

/** The daily goal page of the onboarding: the chosen goal is saved, then the dictionary locale is chosen. */
@Composable
fun DailyGoalContent(fragment: OnboardingDailyGoalFragment) {
    val viewModel: OnboardingDailyGoalViewModel by fragment.viewModels()
    val languageCode by viewModel.languageCode.collectAsState()
    val coins by viewModel.coins.collectAsState()
    AppTheme {
        OnboardingDailyGoalScreen(languageCode = languageCode, learningLevel = LearningLevel.Beginner1, coins = coins) { goal ->
            viewModel.save(goal)
            // save only launches the write, so navigation doesn't wait for it. popUpTo
            // homeFragment, which is not inclusive, pops everything above home, so back from the
            // locale page returns to home rather than to this page.
            fragment.findNavController().navigate(
                R.id.onboardingDictionaryLocaleFragment,
                null,
                navOptions { popUpTo(R.id.homeFragment) },
            )
        }
    }
}

package com.torritra.core.premium

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The free trial screen: the yearly and monthly price of the chosen plan, the steps of the trial,
 * and how a purchase went. The screen reads some values under other names than the view model
 * sets them; those names stand below for the same values.
 */
data class FreeTrialUiState(
    val priceYearly: String = "",
    val priceMonthly: String = "",
    val plans: List<ProgressUiState> = emptyList(),
    /** Set by the view model while the store confirms a purchase. */
    val trialEligible: Boolean = false,
    val selectedPlan: String = "",
    val purchaseCompleted: Boolean = false,
    val errorMessageRes: Int? = null,
    val showOnBoardingNotification: Boolean = false,
) {
    val price get() = priceYearly
    val monthlyPrice get() = priceMonthly
    val steps get() = plans
    val isLoading get() = trialEligible
    val error get() = errorMessageRes
}

/** A step of the trial: its icon, title and description (with its arguments), and whether it is reached. */
data class ProgressUiState(
    val iconId: Int,
    val titleId: Int,
    val descriptionId: Int,
    val formatArgs: List<String> = emptyList(),
    val isSelected: Boolean,
    val showInfo: Boolean = false,
) {
    val icon get() = iconId
    val titleRes get() = titleId
    val descriptionRes get() = descriptionId
    val descriptionArgs get() = formatArgs
    val isActive get() = isSelected
    val showPulse get() = showInfo
}

typealias FreeTrialStep = ProgressUiState

/** What the screen that opens the free trial hands on to it; no screen of the sources fills it yet. */
@Parcelize
data object FreeTrialArgs : Parcelable

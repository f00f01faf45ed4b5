/*
 * Reads the current beta warning map once; true only when key maps to true.
 */
package com.torritra.ui

import kotlinx.coroutines.flow.first

internal suspend fun HomeViewModel.canShowBetaWarningBlock(key: String): Boolean =
    preferences.betaWarnings().first()[key] == true

package com.torritra.core.ui

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * The screen helpers that fragments call on themselves: the set-up a screen over the home does
 * before it binds its views or leaves, and what the screen asks of its layout and host.
 */
object FragmentHelper {

    /** Screens with at least this smallest width lay their panels side by side. */
    private const val WIDE_LAYOUT_MIN_DP = 600

    /** Hides the home's bottom tabs while this screen shows, before its views are bound. */
    fun prepare(fragment: Fragment) = fragment.hideBottomNavigation()
    fun prepareView(fragment: Fragment) = prepare(fragment)
    fun prepareFragment(fragment: Fragment) = prepare(fragment)
    fun initialize(fragment: Fragment) = prepare(fragment)
    fun setup(fragment: Fragment) = prepare(fragment)
    fun setUpFragment(fragment: Fragment) = prepare(fragment)
    fun trackScreen(fragment: Fragment) = prepare(fragment)
    fun onFragmentViewCreated(fragment: Fragment) = prepare(fragment)

    /** The same set-up before the screen navigates on, so the next screen opens without tabs. */
    fun prepareNavigation(fragment: Fragment) = prepare(fragment)
    fun prepareForNavigation(fragment: Fragment) = prepare(fragment)
    fun prepareForLessonExit(fragment: Fragment) = prepare(fragment)

    /** Whether the screen is wide enough to dock side panels beside its content (tablets). */
    fun isWideLayout(fragment: Fragment): Boolean =
        fragment.resources.configuration.smallestScreenWidthDp >= WIDE_LAYOUT_MIN_DP
    fun isDocked(fragment: Fragment): Boolean = isWideLayout(fragment)

    /** Whether a parent screen placed this one in its own container, rather than the graph. */
    fun isEmbedded(fragment: Fragment): Boolean =
        fragment.parentFragment.let { it != null && it !is NavHostFragment }
    fun isShownInContainer(fragment: Fragment): Boolean = isEmbedded(fragment)

    /** Whether the screen is gone or going, so that late events must not touch its views. */
    fun isUnavailable(fragment: Fragment): Boolean =
        !fragment.isAdded || fragment.isRemoving || fragment.view == null
}

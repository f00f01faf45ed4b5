package com.torritra.core.common.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** Small conversions that screens and view models share: a value to a list, a screen to its navigation. */
object ListConverter {

    /** [item] as a list of one. */
    fun <T> toList(item: T): List<T> = listOf(item)

    /** The navigation controller of the graph that shows [fragment]. */
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
    fun navControllerOf(fragment: Fragment): NavController = findNavController(fragment)

    /** The context of [fragment], which must still be attached; fails if it has left. */
    fun checkFragment(fragment: Fragment): Context = fragment.requireContext()
}

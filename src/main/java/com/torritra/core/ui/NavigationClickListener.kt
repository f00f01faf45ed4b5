package com.torritra.core.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * The back arrow of a screen's toolbar: leaves [fragment]'s screen. [id] numbers the screens'
 * back actions as the calls give it; each of them leaves the screen.
 */
class NavigationClickListener(private val id: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}

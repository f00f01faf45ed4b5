package com.torritra.core.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Puts screens into a container of another screen. */
object FragmentReplacer {
    /** Shows [fragment] in [containerId] in place of what was there, found again under [key]. */
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, key: String, animate: Boolean) {
        fragmentManager.beginTransaction()
            .apply { if (animate) setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out) }
            .replace(containerId, fragment, key)
            .commit()
    }

    /** Adds [fragment] over [containerId] under [key]; with [addToBackStack], closing it pops [key]. */
    fun showFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, key: String, addToBackStack: Boolean) {
        fragmentManager.beginTransaction().add(containerId, fragment, key).apply { if (addToBackStack) addToBackStack(key) }.commit()
    }

    fun replace(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, key: String, animate: Boolean) =
        replaceFragment(fragmentManager, fragment, containerId, key, animate)

    /** Shows or hides the screens put into containers of [fragmentManager]'s host (its side panels). */
    fun setPanelVisible(fragmentManager: FragmentManager, visible: Boolean) {
        val panels = fragmentManager.fragments.filter { it.id != 0 && it.isHidden == visible }
        if (panels.isEmpty()) return
        fragmentManager.beginTransaction().apply { panels.forEach { if (visible) show(it) else hide(it) } }.commit()
    }

    /** Takes down the screen that [host] shows in a container of its own, the last put there. */
    fun close(host: Fragment, animate: Boolean) {
        val shown = host.childFragmentManager.fragments.lastOrNull { it.id != 0 } ?: return
        host.childFragmentManager.beginTransaction()
            .apply { if (animate) setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out) }
            .remove(shown)
            .commit()
    }
}

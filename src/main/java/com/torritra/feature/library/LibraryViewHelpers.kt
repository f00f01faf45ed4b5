package com.torritra.feature.library

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.MainActivity
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController

/** The library's view helpers: its dropdowns' visibility, the home's loader and its messages. */
fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

/** Runs [block] with the home activity when the fragment is shown in it. */
fun Fragment.ifMainActivity(block: (MainActivity) -> Unit) {
    (activity as? MainActivity)?.let(block)
}

fun Context.showMessageDialog(content: String) {
    MaterialAlertDialogBuilder(this).setMessage(content).setPositiveButton(android.R.string.ok, null).show()
}

/** Where the library opens a screen from. */
object Action {
    const val CONTENT_MENU = "content_menu"
}

/** Opens the settings; [from] names the place they are opened from, and they open the same from each. */
fun NavGraphController.navigateToSettingsFrom(from: String) = navigate(Destination.Settings(null))

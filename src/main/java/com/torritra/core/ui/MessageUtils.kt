package com.torritra.core.ui

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows a screen's short messages at the bottom of its activity. */
object MessageUtils {

    /**
     * Shows [message] over [activity]'s content, above [anchor] when one is given. [defaults] is
     * the mask of defaulted arguments that the calls carry and changes nothing.
     */
    fun showMessage(activity: Activity, message: String, anchor: View?, defaults: Int) {
        val content = activity.findViewById<View>(android.R.id.content) ?: activity.window.decorView
        Snackbar.make(content, message, Snackbar.LENGTH_LONG)
            .setAnchorView(anchor)
            .show()
    }
    fun show(activity: Activity, message: String, anchor: View?, defaults: Int) =
        showMessage(activity, message, anchor, defaults)
}

/** Shows [message] at the bottom of the activity's screen. */
fun Activity.showSnackbar(message: String) = MessageUtils.showMessage(this, message, null, 0)

/** Readies the fragment's screen for a message at its bottom: the keyboard goes, so that it hides none of it. */
fun prepareForSnackbar(fragment: Fragment) = KeyboardUtils.hideKeyboard(fragment)

/** Shows [message] at the bottom of the screen that holds [view]; nothing when it is null. */
fun showSnackbar(view: View, message: String?) {
    if (message != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
}

/** The keyboard as the screens call it from Java-style code. */
object KeyboardUtils {
    /** Hides the keyboard that the [fragment]'s view holds, if it shows. */
    fun hideKeyboard(fragment: Fragment) {
        val view = fragment.view ?: return
        (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/** As above, above [anchor] when one is given; [defaults] is the mask of defaulted arguments that the calls carry and changes nothing. */
fun showSnackbar(view: View, message: String?, anchor: View?, defaults: Int) {
    if (message != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAnchorView(anchor).show()
}

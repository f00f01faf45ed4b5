package com.torritra.core.ui

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/** Pads [view] by the status bar's height, so it isn't drawn under it. */
fun applyWindowInsets(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        v.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
}

/** Pads a screen's view clear of the system bars and hands the insets on. */
class WindowInsetsListener(private val fragment: Fragment) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }
}

/** Pads a screen's view clear of the system bars and the keyboard, and keeps the insets. */
class AcceptAllInsets(private val fragment: Fragment) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }
}

/** Lets the screen draw under the system bars; it pads itself by their insets. */
fun Fragment.setupEdgeToEdge() {
    androidx.core.view.WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
}

/** Pads a screen shown over the others clear of the system bars. */
fun setupFragment(fragment: Fragment) {
    ViewCompat.setOnApplyWindowInsetsListener(fragment.requireView(), WindowInsetsListener(fragment))
}

/** Runs [block] while the view's lifecycle is started, and again each time it starts anew. */
fun Fragment.launchAndRepeatWithViewLifecycle(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
    }
}

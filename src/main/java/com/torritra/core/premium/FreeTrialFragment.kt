/*
 * Hosts the free trial Compose screen in a fragment and passes it the card from the navigation
 * arguments and the nav controller. The screen's onBack callback pops the back stack.
 */
package com.torritra.core.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import com.torritra.core.ui.ComposeScaffold

class FreeTrialFragment : Fragment() {
    /**
     * Read lazily from the fragment's arguments bundle.
     */
    private val args: FreeTrialFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(inflater.context).apply {
            // The composition is disposed when the view's lifecycle is destroyed, so it follows
            // the fragment's view, not the fragment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ComposeScaffold(false) {
                    FreeTrialScreen(
                        args = args.card,
                        navController = findNavController(),
                        onBack = { findNavController().popBackStack() },
                    )
                }
            }
        }
    }
}

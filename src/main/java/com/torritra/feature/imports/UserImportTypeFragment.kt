/*
 * Lets the user choose an import source type from a Compose list, then navigates to the import
 * with that type plus the url and title from the navigation arguments. Both a click and an
 * automatic check end in startImport. When the arguments already hold a title or url, a delayed
 * check picks URL or Text without waiting for a click.
 */
package com.torritra.feature.imports

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.feature.imports.data.UserImportSourceType
import com.torritra.feature.imports.databinding.FragmentUserImportTypeBinding
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.BaseFragment as BaseImportFragment
import com.torritra.feature.imports.UserImportTypeFragmentArgs as UserImportArgs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserImportTypeFragment : BaseImportFragment(R.layout.fragment_user_import_type) {
    val navArgs by navArgs<UserImportArgs>()
    private val binding by viewBinding(FragmentUserImportTypeBinding::bind)

    private fun startImport(sourceType: UserImportSourceType) {
        FragmentHelper.prepareNavigation(this)
        // Both the click path and the automatic path pass the same url and title from the
        // arguments; only the type differs.
        val request = ImportRequest(sourceType, navArgs.url, navArgs.title, false)
        findNavController().navigateTo(request, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.prepareView(this)

        binding.composeView.apply {
            // Ties disposal of the composition to the view's lifecycle, so it ends with the
            // fragment's view rather than with the fragment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                UserImportTypeScreen(onTypeClick = { startImport(it) })
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The inner job, including its pending delay, is cancelled when the view drops below
            // STARTED and runs again each time it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // If the view stops within these 500 ms, the check is cancelled before it can
                    // navigate.
                    delay(500)
                    // Arguments that already carry a title or url skip the type choice.
                    if (navArgs.title.isNotBlank() || navArgs.url.isNotBlank()) {
                        // A url that passes isHttpUrl selects URL; a title with any other url,
                        // including a blank one, selects Text.
                        if (navArgs.url.isHttpUrl()) startImport(UserImportSourceType.URL) else startImport(
                            UserImportSourceType.Text
                        )
                    }
                }
            }
        }
    }
}

package com.torritra.feature.imports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.ui.theme.AppTheme
import com.torritra.feature.imports.data.UserImportDetailType
import com.torritra.feature.imports.data.UserImportSourceType
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/** Hosts the import form for the source type that the type screen chose; a made lesson opens in the reader. */
@AndroidEntryPoint(Fragment::class)
class UserImportFragment : Hilt_UserImportFragment() {
    @Inject
    lateinit var navGraphController: NavGraphController

    val viewModel by viewModels<UserImportViewModel>()

    private val type get() = UserImportSourceType.valueOf(requireArguments().getString("type") ?: UserImportSourceType.Text.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.start(type, requireArguments().getString("url").orEmpty(), requireArguments().getString("text").orEmpty())
        return ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val state by viewModel.uiState.collectAsState()
                    UserImportScreen(state, type) { action ->
                        when (action) {
                            UserImportAction.Back -> findNavController().popBackStack()
                            UserImportAction.SelectCourse, UserImportAction.SelectTags -> findNavController().navigate(
                                R.id.userImportSelectionFragment,
                                UserImportSelectionFragmentArgs(if (action == UserImportAction.SelectTags) UserImportDetailType.Tags else UserImportDetailType.Course).toBundle(),
                            )
                            else -> viewModel.onAction(action)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.importedLesson.collect { navGraphController.navigateToLesson(it) }
            }
        }
    }
}

/*
 * A fragment hosting the Compose import form. onCreateView starts the view model with the
 * navigation arguments, then draws its state and routes each action. The fragment handles
 * navigation itself: back, the four selection screens and the file picker. All other actions go to
 * the view model. While the view is started, each imported-lesson event opens the reader through
 * the graph controller.
 */
package com.torritra.feature.imports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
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
import com.torritra.core.navigation.Destination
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

    /**
     * The view model is scoped to this fragment, so the form outlives trips to a selection screen
     * while the fragment stays on the back stack.
     */
    val viewModel by viewModels<UserImportViewModel>()

    /** The system's document picker, for the text file whose text becomes the lesson's. */
    private val filePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let { viewModel.pickFile(it) } }

    /**
     * The type is read from the arguments on every access. A missing type falls back to Text, but
     * a name that matches no UserImportSourceType makes valueOf throw IllegalArgumentException.
     */
    private val type get() = UserImportSourceType.valueOf(requireArguments().getString("type") ?: UserImportSourceType.Text.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This runs on every view creation, including the return from a selection screen; the view
        // model then takes the choices from ImportStore and does not rebuild the form. A missing
        // url or text becomes an empty string.
        viewModel.start(type, requireArguments().getString("url").orEmpty(), requireArguments().getString("text").orEmpty())
        return ComposeView(inflater.context).apply {
            // The composition is disposed when the view's lifecycle owner is destroyed, so a
            // fragment on the back stack keeps no composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val state by viewModel.uiState.collectAsState()
                    UserImportScreen(state, type) { action ->
                        when (action) {
                            UserImportAction.Back -> findNavController().popBackStack()
                            // All four selection actions open the same selection fragment, and the
                            // detail type tells it which options to load. For example, SelectLevel
                            // passes Level, and SelectCourse reaches the else branch and passes
                            // Course.
                            UserImportAction.SelectCourse, UserImportAction.SelectTags, UserImportAction.SelectLanguage, UserImportAction.SelectLevel -> findNavController().navigate(
                                R.id.userImportSelectionFragment,
                                UserImportSelectionFragmentArgs(
                                    when (action) {
                                        UserImportAction.SelectTags -> UserImportDetailType.Tags
                                        UserImportAction.SelectLanguage -> UserImportDetailType.Languages
                                        UserImportAction.SelectLevel -> UserImportDetailType.Level
                                        else -> UserImportDetailType.Course
                                    },
                                ).toBundle(),
                            )
                            // Only plain-text documents are offered. The picked Uri reaches
                            // pickFile through filePicker's callback, and a cancelled pick (null)
                            // does nothing.
                            UserImportAction.PickFile -> filePicker.launch(arrayOf("text/plain"))
                            else -> viewModel.onAction(action)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on each return, so
            // navigation never runs while the view is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The lesson opens in its own language, switched to first when it isn't the active one.
                viewModel.importedLesson.collect { (language, id) -> navGraphController.navigate(Destination.Wrapped(language, Destination.Lesson(id))) }
            }
        }
    }
}

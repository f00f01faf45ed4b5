/*
 * Shows a bottom sheet that hosts a nested navigation graph for choosing a book challenge and
 * turns the view model's chooser events into UI actions. The view model's chooserDelegate emits
 * the events; the fragment collects them while its view is started and navigates the child graph,
 * goes back, dismisses, opens a file picker or shows toasts. On confirm, the delegate's current
 * course type decides between importing a file and joining or changing a book. Share events pass
 * the challenge code and title to the parent as a fragment result and then close the sheet.
 */
package com.torritra.feature.challenges.bookchallenge

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.navigateSafely
import com.torritra.feature.challenges.R

/**
 * Hilt generates the Hilt_ base class on top of BottomSheetDialogFragment, which lets this
 * fragment receive injected view models.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class BookChallengeChooserParentFragment : Hilt_BookChallengeChooserParentFragment() {

    var activityLauncher: ActivityResultLauncher<Intent>? = null
    val viewModel by viewModels<BookChallengeChooserParentViewModel>()
    val navArgs by navArgs<BookChallengeChooserParentFragmentArgs>()

    override fun getTheme() = R.style.TorriTraBottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) : View? = inflater.inflate(R.layout.fragment_challenge_chooser_parent, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // This runs when the fragment itself is destroyed, not on each view teardown, so clear is
        // reached only once per fragment.
        viewModel.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // File picker events call the launcher through a safe call, so no picker opens while it is
        // still null.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ChooserResultCallback(this))

        val navHost =
            childFragmentManager.findFragmentById(R.id.fragment_container_view) as NavHostFragment
        val graphController = navHost.findNavController()

        // The child graph starts with the join state from the fragment arguments
        val bundle = Bundle()
        // The "isJoined" key has to match the argument name that the child graph declares.
        bundle.putBoolean("isJoined", navArgs.isJoined)
        graphController.setGraph(R.navigation.nav_graph_book_challenge_chooser, bundle)
        val navController = navHost.navController
        viewLifecycleOwner.lifecycleScope.launch {
            // Every collector is cancelled when the view drops below STARTED and restarted when it
            // returns, so no event is handled while the sheet is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.chooserDelegate.selectedCourseType().collectLatest {
                        navController.navigateSafely(BookCourseTypeDirections(it.value), null)
                    }
                }
                launch {
                    viewModel.chooserDelegate.backEvents().collectLatest {
                        navController.popBackStack()
                    }
                }
                launch {
                    viewModel.chooserDelegate.dismissEvents().collectLatest {
                        dismiss()
                    }
                }

                launch {
                    viewModel.chooserDelegate.filePickerEvents().collectLatest {
                        activityLauncher?.launch(filePickerIntent())
                    }
                }

                launch {
                    viewModel.chooserDelegate.confirmEvents().collectLatest {
                        // The course type is read from the state at confirm time: File imports a
                        // file, and any other type joins or changes a book.
                        if (viewModel.chooserDelegate.chooserState().value.courseType == BookCourseType.File) {
                            viewModel.importFile()
                        } else {
                            viewModel.joinOrChangeBook()
                        }
                    }
                }

                launch {
                    viewModel.toastMessages.collectLatest {
                        Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                    }
                }

                launch {
                    viewModel.chooserDelegate.shareChallengeEvents().collectLatest {
                        val bundle = Bundle()
                        // The pair's first value is the challenge code and its second is the
                        // title, and the result is set before the sheet dismisses itself.
                        bundle.putString("challengeCode", it.first)
                        bundle.putString("title", it.second)
                        setFragmentResult("shareBookChallenge", bundle)
                        dismiss()
                    }
                }
            }
        }
    }
}

/*
 * Hosts the book-challenge courses screen as Compose content inside a fragment. On view creation
 * it calls hideBottomNavigation and then fills the layout's ComposeView with
 * BookChallengeCoursesContent. The content gets the navigation controller, the three navigation
 * arguments, the view model's coroutine scope and its selectedCourseType flow, so course-type
 * choices flow back into the view model.
 */
package com.torritra.feature.challenges.bookchallenge

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.challenges.R
import com.torritra.feature.challenges.databinding.FragmentBookChallengeCoursesBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.hideBottomNavigation
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
internal class BookChallengeCoursesFragment : Hilt_BookChallengeCoursesFragment(R.layout.fragment_book_challenge_courses) {

    /**
     * The binding is built with the generated bind function against the view inflated from the
     * layout given to the superclass constructor.
     */
    private val binding by viewBinding(FragmentBookChallengeCoursesBinding::bind)
    private val viewModel: BookChallengeCoursesViewModel by viewModels()
    private val args: BookChallengeCoursesFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideBottomNavigation()

        binding.composeView.apply {
            // Disposes the composition only when the fragment's view lifecycle is destroyed, not
            // whenever the ComposeView is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Any course type emitted into flow starts a reload in the view model, whose fetch
                // jobs run in the passed scope.
                BookChallengeCoursesContent(
                    navController = findNavController(),
                    challengeId = args.challengeId,
                    languageCode = args.challengeLanguageCode,
                    levelTag = args.levelTag,
                    scope = viewModel.viewModelScope,
                    flow = viewModel.selectedCourseType
                )
            }
        }
    }
}

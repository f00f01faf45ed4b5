package com.torritra.feature.challenges.bookchallenge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.torritra.core.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The courses page of the book challenge [challengeId] in [languageCode]: the courses of the type
 * that the page was opened with (its "courseType" argument) at [levelTag], searched by title. The
 * type goes into [flow] from [scope], which loads the courses; a course chosen goes back to the page
 * before as the results "collectionId" and "courseType".
 */
@Composable
internal fun BookChallengeCoursesContent(
    navController: NavController,
    challengeId: Int,
    languageCode: String,
    levelTag: String?,
    scope: CoroutineScope,
    flow: MutableSharedFlow<String?>,
    viewModel: BookChallengeCoursesViewModel = hiltViewModel(),
) {
    val courseType = remember { navController.currentBackStackEntry?.arguments?.getString("courseType") }
    LaunchedEffect(courseType) { scope.launch { flow.emit(courseType) } }
    val courses by viewModel._courses.collectAsState()
    var search by remember { mutableStateOf("") }
    AppTheme {
        BookChallengeCourseSelector(
            courses = courses.filter { it.title.orEmpty().contains(search, ignoreCase = true) },
            searchActive = search.isNotBlank(),
            onCourseSelected = { course ->
                navController.previousBackStackEntry?.savedStateHandle?.apply {
                    set("collectionId", course.id)
                    set("courseType", courseType)
                }
                navController.popBackStack()
            },
            onSearchChanged = { search = it },
            onNavigateBack = { navController.popBackStack() },
        )
    }
}

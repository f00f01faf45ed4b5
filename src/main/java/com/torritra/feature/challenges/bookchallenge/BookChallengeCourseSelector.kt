/*
 * Shows a course picker for a book challenge: a collapsing large top app bar above a lazy list
 * that begins with a search field and then has one clickable row per course.
 * BookChallengeCourseSelector sets up the Scaffold and bar, ScrollableContent builds the list, and
 * CourseItem draws a single row. Filtering belongs to the caller: typed text only goes out through
 * onSearchChanged, and the rows shown are whatever courses list arrives on the next recomposition.
 * Course selection and back navigation are also handed back through callbacks.
 */
package com.torritra.feature.challenges.bookchallenge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torritra.feature.challenges.R

import com.torritra.core.model.vocabulary.CourseTag

import com.torritra.core.ui.theme.AppTheme as LessonTheme
import com.torritra.core.ui.theme.blendColors

/**
 * searchActive only decides whether the search icon appears in the bar's actions. The search field
 * itself is always the first list item.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookChallengeCourseSelector(
    courses: List<CourseTag>,
    searchActive: Boolean,
    onCourseSelected: (CourseTag) -> Unit,
    onSearchChanged: (String) -> Unit,
    onNavigateBack: () -> Unit = {},
) {
    // The same scroll behavior goes to both the Scaffold's nestedScroll and the LargeTopAppBar.
    // List scrolling reaches the bar through the nested scroll connection, so the bar collapses as
    // the list moves up and expands again once the list returns to its top. Without both links,
    // the bar would stay expanded.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // When collapsed, the bar uses a blend of the primary and secondary backgrounds, so it stands
    // out from the list behind it.
    Scaffold(
        modifier =
            androidx.compose.ui.Modifier
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
                actions = {
                    if (!searchActive) {
                        // This icon has no click handler. It only shows while searchActive is
                        // false.
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Search",
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.largeTopAppBarColors(
                        containerColor = LessonTheme.colors.primaryBackground,
                        scrolledContainerColor =
                            blendColors(
                                LessonTheme.colors.primaryBackground,
                                LessonTheme.colors.secondaryBackground,
                            ),
                    ),
                scrollBehavior = scrollBehavior,
            )
        },
        content = { innerPadding ->
            ScrollableContent(
                innerPadding = innerPadding,
                courses = courses,
                onCourseSelected = onCourseSelected,
                onSearchChanged = onSearchChanged,
            )
        },
    )
}

/**
 * Only the top and bottom insets are taken from innerPadding. The horizontal inset comes from
 * grid_2.
 */
@Composable
fun ScrollableContent(
    innerPadding: PaddingValues,
    courses: List<CourseTag>,
    onCourseSelected: (CourseTag) -> Unit,
    onSearchChanged: (String) -> Unit,
) {
    // The typed text is held here rather than passed in, so the field keeps its value while the
    // caller swaps the courses list. A plain remember does not keep it across configuration
    // changes.
    var searchText by remember { mutableStateOf("") }
    LazyColumn(
        modifier =
            Modifier
                .padding(
                    start = LessonTheme.dimensions.grid_2,
                    end = LessonTheme.dimensions.grid_2,
                    top = innerPadding.calculateTopPadding(),
                    bottom = innerPadding.calculateBottomPadding(),
                ).fillMaxSize(1f),
        verticalArrangement = Arrangement.spacedBy(LessonTheme.dimensions.grid_3),
    ) {
        // Putting the field inside the LazyColumn means it scrolls away with the rows instead of
        // staying pinned.
        item {
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(1f),
                value = searchText,
                onValueChange = { value ->
                    searchText = value
                    onSearchChanged(value)
                },
                placeholder = {
                    Text(
                        text = "Search for course",
                        style = LessonTheme.typography.labelMedium,
                    )
                },
                shape = MaterialTheme.shapes.small,
            )
        }
        // Keying rows by id keeps item state and positions tied to each course when the filtered
        // list changes. Two courses with the same id would make LazyColumn fail at runtime.
        items(courses, key = { course -> course.id }) { course ->
            Column(
                verticalArrangement = Arrangement.spacedBy(LessonTheme.dimensions.grid_3),
            ) {
                // clickable is applied before CourseItem adds its grid_1 padding, so the padding
                // is part of the tap area.
                CourseItem(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                onCourseSelected(course)
                            },
                    course = course,
                )
                // Each row gets its own divider, including the last row.
                HorizontalDivider()
            }
        }
    }
}

@Composable
fun CourseItem(
    modifier: Modifier,
    course: CourseTag,
) {
    Row(
        modifier =
            modifier
                .padding(LessonTheme.dimensions.grid_1),
        horizontalArrangement = Arrangement.spacedBy(LessonTheme.dimensions.grid_3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier =
                Modifier
                    .size(16.dp),
            painter = painterResource(R.drawable.ic_challenge),
            contentDescription = "Course Icon",
        )
        // A course with a null title still shows a row with its icon. The row can still be tapped,
        // but its text is empty.
        Text(
            text = course.title ?: "",
            textAlign = TextAlign.Start,
        )
    }
}

package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

/**
 * Builds and shows a confirmation dialog each time the view model asks for one.
 */
internal suspend fun ReaderFragment.observeGenerateLesson() {
    viewModel.showGenerateLessonDialog.collectLatest {
        val builder = w7.b_2(V())
        builder.a.g = getString(2132083252)
        builder.d(getString(2132084452), null)
        // Only the positive button starts generation. The other button has no listener.
        builder.f(getString(2132084501), GenerateLessonClickListener(this))
        builder.a()
    }
}

package com.torritra.feature.reader

import android.os.Bundle
import feature.reader.tutorial.LessonMoveKnownFragment
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

internal suspend fun ReaderFragment.observeMoveKnownWords() {
    // Each emission carries a page number and its word list, passed on as fragment arguments.
    viewModel.moveKnownWords.collectLatest { (page, words) ->
        val bundle = Bundle().apply {
            putInt("page", page)
            putStringArrayList("words", ArrayList(words))
        }

        val fragmentManager = ViewUtils.findFragmentManager(this@observeMoveKnownWords)
        val existing =
                fragmentManager?.findFragmentByTag(
                    LessonMoveKnownFragment::class.java.name
                ) as LessonMoveKnownFragment?
        if (existing != null) return@collectLatest

        val newFragment = LessonMoveKnownFragment().also { it.arguments = bundle }
        // Without a fragment manager nothing is shown and the emission is dropped. The tutorial shows
        // as a sheet over the pages: in a container beside them it would change their height while
        // they refresh, which ViewPager2 doesn't allow.
        if (fragmentManager != null) {
            newFragment.show(fragmentManager, LessonMoveKnownFragment::class.java.name)
        }
    }
}

/*
 * On each vocabulary-opened signal, and only in the docked layout, adds a LessonVocabularyFragment
 * for the current lesson to the vocabulary container unless one with its tag already exists.
 */
package com.torritra.feature.reader

import android.os.Bundle
import com.torritra.feature.reader.vocabulary.LessonVocabularyFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeVocabularyPanel() {
    viewModel.repository.vocabularyOpened.collectLatest {
        // When not docked, the signal is ignored here.
        if (FragmentHelper.isDocked(this)) {
            val args =
                Bundle().apply {
                    putInt("lessonId", viewModel.currentLessonId())
                    putBoolean("isDocked", true)
                }
            with(childFragmentManager) {
                // The class name serves as the tag, so the lookup below finds an earlier instance
                // and avoids adding a duplicate.
                val tag = LessonVocabularyFragment::class.java.name
                if (findFragmentByTag(tag) == null) {
                    val fragment = LessonVocabularyFragment().apply { arguments = args }
                    FragmentReplacer.replace(
                        this,
                        fragment,
                        R.id.vocabulary_container,
                        tag,
                        false,
                    )
                }
            }
        }
    }
}

/*
 * Opens the edit page of a tapped lesson sentence. It passes the sentence's lesson id and index as
 * navigation arguments.
 */
package com.torritra.feature.edit

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.torritra.core.model.lesson.LessonTranslationSentence

/** Opens a sentence of the lesson on its edit page. */
class ItemListener(private val fragment: Fragment) {
    /**
     * The keys lessonId and sentenceIndex are the ones SentenceEditPageViewModel reads from its
     * SavedStateHandle.
     */
    fun onItemClicked(sentence: LessonTranslationSentence) = fragment.findNavController().navigate(
        R.id.sentenceEditPageFragment,
        bundleOf("lessonId" to sentence.lessonId, "sentenceIndex" to sentence.index),
    )
}

/*
 * Builds the ordered list of edit-page rows for one sentence and emits it once to the collecting
 * flow. The sentence text comes first, then the translation in the preferences language. When
 * showNotes is true, every other translation except notes follows, closed by a notes divider.
 * After that comes the notes block, and the audio settings when the view model enables audio. A
 * null sentence still produces these rows, with empty strings and zero audio bounds.
 */
package com.torritra.feature.edit

import com.torritra.core.model.lesson.LessonTranslationSentence
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.floor

internal class SentenceEditPageViewModelBuildAdapterItems(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun FlowCollector<List<SentenceEditPageAdapter.Item>>.invoke(
        sentence: LessonTranslationSentence?,
        showNotes: Boolean,
        audioEnabled: Boolean,
        audioTimestamp: Long,
    ) {
        val newItems = mutableListOf<SentenceEditPageAdapter.Item>()
        newItems.add(
            SentenceEditPageAdapter.Item.Header(2132083417),
        )
        newItems.add(
            SentenceEditPageAdapter.Item.Text(sentence?.text ?: ""),
        )
        newItems.add(SentenceEditPageAdapter.Item.Divider)

        // The base translation is matched on the preferences language code; when it is absent, the
        // row still carries that code, with an empty text.
        val baseTranslation =
            sentence?.translations
                ?.find { it.key == viewModel.preferences.getLanguageCode() }
        newItems.add(
            SentenceEditPageAdapter.Item.Translation(
                locale = baseTranslation?.key ?: viewModel.preferences.getLanguageCode(),
                translation = baseTranslation?.value ?: "",
                extraTranslationsShown = showNotes,
            ),
        )

        if (showNotes) {
            newItems.addAll(
                sentence?.translations
                    ?.filter {
                        // Leaves out the notes entry, which gets its own row below, and the base
                        // locale already shown above, so no translation appears twice.
                        it.key != "notes" &&
                            it.key != viewModel.preferences.getLanguageCode()
                    }?.map { translation ->
                        SentenceEditPageAdapter.Item.Translation(
                            locale = translation.key,
                            translation = translation.value,
                            extraTranslationsShown = showNotes,
                        )
                    } ?: emptyList(),
            )
            newItems.add(SentenceEditPageAdapter.Item.NotesDivider)
        }

        newItems.add(
            SentenceEditPageAdapter.Item.Header(2132082816),
        )
        newItems.add(
            SentenceEditPageAdapter.Item.Notes(
                sentence?.translations?.find { it.key == "notes" }?.value ?: "",
            ),
        )

        // For example, an audio start of 12.37 becomes 123.7, floors to 123 and divides back to
        // 12.3; a missing sentence gives 0.0 for both bounds.
        if (viewModel.showAudio) {
            newItems.add(
                SentenceEditPageAdapter.Item.Header(2132083344),
            )
            // Start and end are rounded down to one decimal place
            newItems.add(
                SentenceEditPageAdapter.Item.AudioSettings(
                    audioStart =
                        floor(
                            (sentence?.audio ?: 0.0) * 10,
                        ) / 10,
                    audioEnd =
                        floor(
                            (sentence?.audioEnd ?: 0.0) * 10,
                        ) / 10,
                    curationProgressEnabled = audioEnabled,
                    audioTimestamp = audioTimestamp,
                ),
            )
        }
        // Emits exactly once per call, with a list built fresh on each invocation.
        emit(newItems)
    }
}

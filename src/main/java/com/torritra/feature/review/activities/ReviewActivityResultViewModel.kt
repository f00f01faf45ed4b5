/*
 * Holds the result page's card state: showCard fills flows for the result, the tags and
 * visibility, which the fragment collects. ReviewResultListener handles one result in a fixed
 * order. It fetches the transliteration, updates the views, logs analytics, alerts when the card
 * was due before today, and then possibly speaks the word. Autoplay reads its on/off setting by a
 * key the page can change, and a flag stops it from playing again once it has played. The two
 * formatter objects turn a card's sentence and next-review date into display text.
 */
package com.torritra.feature.review.activities

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.core.token.TokenControllerDelegate
import com.torritra.core.token.TokenPopupData
import com.torritra.feature.review.LanguageSettings
import com.torritra.feature.review.ReviewCard
import com.torritra.feature.review.ReviewMode
import com.torritra.feature.review.TagsResult
import com.torritra.feature.review.data.ReviewActivityResult
import com.torritra.feature.review.toTagsResult
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The result page's card: what it shows, its tags, and the word popup's changes to it. */
@HiltViewModel
class ReviewActivityResultViewModel @Inject constructor(
    private val reviewStore: ReviewStore,
    private val tokenController: TokenControllerDelegate,
) : ViewModel() {
    /**
     * Stays null until the first showCard, so collectors can tell "not yet shown" apart from
     * hidden.
     */
    val isVisible = MutableStateFlow<Boolean?>(null)
    val results = MutableStateFlow<TagsResult?>(null)
    val tags = MutableStateFlow<List<String>>(emptyList())
    val messages = mutableEventFlow<String>()

    /** The word popup changed a word: the session fetches its card again. */
    val events: Flow<Unit> = tokenController.tokenUpdates().map { }
    val progressToggle = MutableLiveData<Unit>()
    /**
     * Empty until the fragment copies in the session's settings.
     */
    var languageSettings = LanguageSettings("")
    /**
     * Both keys default to the flashcard ones; the setters switch them for other activities.
     */
    private var settingsKey = ReviewSettingsKeys.Flashcards
    private var backTransliterationKey = ReviewSettingsKeys.FlashcardsBackTransliteration

    /** The activity whose settings the page follows. */
    fun setReviewSettingsKey(key: ReviewSettingsKeys) {
        settingsKey = key
    }

    fun setBackTransliterationKey(key: ReviewSettingsKeys) {
        backTransliterationKey = key
    }

    fun showCard(item: ReviewCard, showTags: Boolean) {
        // The result is built without tags; the tags travel on their own in the tags flow.
        results.value = item.toTagsResult(showTags = false)
        tags.value = if (showTags) item.card.tags else emptyList()
        isVisible.value = true
    }

    private var played = false

    /** Whether the activity says the card's word by itself (on unless turned off), once a page. */
    suspend fun autoplay(): Boolean =
        !played && (reviewStore.autoplayTtsSettings().first()[settingsKey.name] ?: true).also { played = it }

    /** The card's Latin transliteration unless the back's script is off. */
    suspend fun backTransliteration(result: TagsResult): String? =
        result.transliteration?.latin?.takeIf { !reviewStore.transliterationScripts().first()[backTransliterationKey.name].equals("Off", true) }

    fun showTokenPopup(data: TokenPopupData) {
        // Launched in viewModelScope, so the popup call is not tied to the view's lifecycle.
        viewModelScope.launch { tokenController.showTokenPopup(data) }
    }
}

/** The card's sentence with its words in bold, and its tags. */
object TokenFormatter {
    /**
     * Trims the ends and merges whitespace runs, so "  a \n b " becomes "a b".
     */
    fun formatText(text: String): String = text.trim().replace(Regex("\\s+"), " ")

    fun buildText(tokens: List<String>, text: String, tags: List<String>): CharSequence {
        val builder = SpannableStringBuilder(text)
        tokens.forEach { token ->
            var at = text.indexOf(token, ignoreCase = true)
            while (at >= 0) {
                builder.setSpan(StyleSpan(Typeface.BOLD), at, at + token.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                at = text.indexOf(token, at + token.length, ignoreCase = true)
            }
        }
        // Tags are appended after the spans are set, so they stay plain. Tags ["a","b"] add "\n#a
        // #b".
        if (tags.isNotEmpty()) builder.append("\n").append(tags.joinToString(" ") { "#$it" })
        return builder
    }
}

/** The card's next review (an ISO date, with its time or not) as the device writes dates; empty without one. */
object TimeFormatter {
    fun format(metadata: String?): String =
        metadata?.let { runCatching { LocalDate.parse(it.take(10)).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) }.getOrNull() }.orEmpty()
}

/** Shows an activity's result on the result page, in [reviewMode], and reports it. */
class ReviewResultListener(
    private val reviewMode: ReviewMode,
    private val activityResult: ReviewActivityResult,
    private val googleAnalyticsScreenOverride: String,
) {
    suspend fun processReviewResult(
        result: TagsResult?,
        analyticsReporter: AnalyticsTracker,
        crashReporter: (Throwable) -> Unit,
        lessonEvaluator: (TagsResult) -> Boolean,
        inAppNotifier: (String) -> Unit,
        lessonUtils: suspend (TagsResult) -> String?,
        fragment: ReviewActivityResultFragment,
        reviewCanExpireAlert: () -> Unit,
    ) {
        // A null result does nothing: no update, no analytics and no audio.
        result ?: return
        try {
            // The transliteration is resolved before the updater is built, because the updater
            // takes it as a constructor value.
            ReviewResultUpdater(fragment, reviewMode, activityResult, lessonUtils(result)).update(result)
            analyticsReporter.logEvent(
                "Review result shown",
                Bundle().apply {
                    putString("Screen", googleAnalyticsScreenOverride)
                    // The enum's name, such as "None" for a flashcard's back.
                    putString("Result", activityResult.name)
                },
            )
            if (lessonEvaluator(result)) reviewCanExpireAlert()
            // Runs last, so the audio only starts after the views are updated and the alert is
            // shown.
            if (fragment.viewModel.autoplay()) fragment.reviewViewModel.play(fragment.resultViewModel.languageSettings.languageCode, result.word, true)
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled collector, such as on view stop, ends normally instead
            // of being reported.
            throw e
        } catch (e: Exception) {
            crashReporter(e)
            // Any other failure is logged, then shown as a snackbar with the exception's message,
            // or an empty one if it has none.
            inAppNotifier(e.message.orEmpty())
        }
    }
}

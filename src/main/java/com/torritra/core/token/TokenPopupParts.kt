package com.torritra.core.token

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenMeaningState
import com.torritra.core.model.token.TokenType
import com.torritra.core.navigation.NavGraphController
import com.torritra.feature.token.databinding.ViewTokenExpandedBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

/** What the popup lists for its word: the [uiTokens] it shows and the other users' [meaningsList]. */
data class TokenUiData(
    val type: TokenType,
    val uiTokens: List<TokenMeaning>,
    val meaningsList: List<TokenMeaning>,
    val showTabs: Boolean,
    val isPopupActive: Boolean,
)

/** Orders meanings by how many users gave them. */
class MeaningComparator : Comparator<TokenMeaning> {
    override fun compare(a: TokenMeaning, b: TokenMeaning) = a.popularity.compareTo(b.popularity)
}

/** Orders a word's own meanings like [MeaningComparator]. */
class WordMeaningComparator : Comparator<TokenMeaning> by MeaningComparator()

/** The sentence's translation (CWT) as a meaning in [locale]; null when it has no text. */
fun toTokenMeaning(cwt: TokenCwt, locale: String): TokenMeaning? =
    cwt.text.takeIf { it.isNotBlank() }?.let { TokenMeaning(locale = locale, text = it) }

object CwtParser {
    fun toMeaning(cwt: TokenCwt, locale: String): TokenMeaning? = toTokenMeaning(cwt, locale)
}

/** A meaning with no text counts as none. */
internal fun TokenMeaning.isEmpty(): Boolean = text.isNullOrBlank()

/** A language's tags. */
data class GrammarTagsData(val tags: List<String>)

/** A row of the popup's dictionaries: the dictionary, with its locale when they differ. */
sealed class DictionaryListItem {
    data class DictionaryItem(val dictionary: DictionaryData, val showLanguage: Boolean) : DictionaryListItem()
}

/** Where the popup sends the app: back to the page, or to a meaning of the word. */
sealed class TokenNavigation {
    data object Close : TokenNavigation()
    data class Meaning(val term: String, val meaning: TokenMeaning, val locale: String) : TokenNavigation()
}

/** Holds the fragment whose view models the popup's view model store keeps. */
class ValueHolder(val value: Any?)

/** Locales with their flags, for the popular meanings' locale choice. */
class FlagSpinnerAdapter(context: Context, private val images: Array<Int>, labels: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        flagged(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        flagged(super.getDropDownView(position, convertView, parent), position)

    private fun flagged(view: View, position: Int) = view.also {
        (it as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(images[position], 0, 0, 0)
    }
}

/** The expanded popup's own part: the anchor of its tutorial tooltip. */
class TokenExpandedView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val binding = ViewTokenExpandedBinding.inflate(LayoutInflater.from(context), this, true)
}

val Activity.isTablet: Boolean
    get() = resources.configuration.smallestScreenWidthDp >= 600

fun Fragment.isTablet(): Boolean = requireActivity().isTablet

val Fragment.isPortrait: Boolean
    get() = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

/** The grammar tag's event, with where it was opened from, to the analytics. */
internal fun GrammarTagCollector.logEvent(context: Context, key: String, value: String) =
    fragment.analytics.logEvent(key, bundleOf("path" to value, "screen" to context.javaClass.simpleName))

/** A word changed elsewhere (a page, the vocabulary): the popup of that word reads it again. */
class TokenUpdateCollector(private val fragment: TokenFragment) : suspend (String) -> Unit {
    override suspend fun invoke(term: String) {
        if (term == fragment.viewModel.popupData.value.term) fragment.viewModel.refreshTokenState()
    }
}

/** A tap beside the popup's card asks it to close, creating the card first when the settings say so. */
class ClickAreaListener(private val fragment: TokenFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.lifecycleScope.launch { fragment.viewModel.popupSettings.requestAutoCreate() }
    }
}

/** The card's status icon (known or ignored) opens the status row, where it changes. */
class StatusIconClickListener(private val fragment: TokenFragment, private val state: TokenMeaningState) : View.OnClickListener {
    override fun onClick(view: View) = fragment.viewModel.setViewState(TokenViewState.Expanded)
}

/** The card's status text: a tap moves the card one step on. */
class StatusTextClickListener(private val fragment: TokenFragment, private val state: TokenMeaningState) : View.OnClickListener {
    override fun onClick(view: View) {
        val status = (state as? com.torritra.core.model.token.TagsResult)?.status ?: return
        fragment.viewModel.updateCardStatus((status + 1).coerceAtMost(CardStatus.Known.value))
    }
}

/** The primary action of a word with no card: a card with the word's first meaning. */
class FragmentClickListener(private val code: Int, private val fragment: TokenFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.updateCardStatus(CardStatus.New.value)
    }
}

/** The secondary action of a word with no card: it is known. */
class FragmentActionListener(private val code: Int, private val fragment: TokenFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.updateCardStatus(CardStatus.Known.value)
    }
}

/** The word's state, as the pieces that read it as a token or a meaning state name it. */
class TokenStateHolder(val flow: StateFlow<TokenMeaningState?>) {
    val token: StateFlow<TokenMeaningState?> get() = flow
}

/** The term's first meaning each time it changes, to show as the word's meaning in the collapsed popup. */
internal fun StateFlow<List<TokenMeaning>>.meaningFlow(): Flow<TokenMeaning> = mapNotNull { it.firstOrNull() }.distinctUntilChanged()

// The popup's arguments as the pieces read them: the popup data, and the lesson by its id.
internal val TokenFragmentArgs.data: TokenPopupData get() = popupData
internal val TokenFragmentArgs.tokenPopupData: TokenPopupData get() = popupData
internal val TokenFragmentArgs.id: Int get() = lessonId

/** The set values of the flow: the popup's data, once there is one. */
internal fun <T : Any> Flow<T?>.toReferenceFlow(): Flow<T> = com.torritra.feature.reader.LessonReferenceFlow(this)

/** The popup's navigation: closing goes back to the page; a meaning opens the word's editing. */
fun NavGraphController.navigate(navigation: TokenNavigation) = when (navigation) {
    TokenNavigation.Close -> navigateUp()
    is TokenNavigation.Meaning -> navigateToEditWord(navigation.term)
}

/** The popup's data as its state holds it. */
internal val StateFlow<TokenPopupData>.popupData: TokenPopupData get() = value

/** Whether the popup's word was met in the reader's sentence view; the reader shows whole pages. */
internal val StateFlow<TokenPopupData>.isSentence: Boolean get() = false

package com.torritra.core.token

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.data.domain.DataResource
import androidx.navigation.fragment.findNavController
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenRelatedPhrase
import com.torritra.core.model.token.TokenType
import com.torritra.feature.token.databinding.DialogTagsBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

fun hideKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun localizedString(resId: Int, fragment: Fragment): String = fragment.getString(resId)

/** Keeps the popup's content above the system bars and the keyboard. */
class TokenInsetsListener(private val fragment: TokenFragment) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        view.setPadding(bars.left, 0, bars.right, bars.bottom)
        return insets
    }
}

/** A meaning picked on the dictionary content screen is saved to the word's card. */
class DictionaryResultListener(private val code: Int, private val fragment: TokenFragment) : (String, Bundle) -> Unit {
    override fun invoke(key: String, bundle: Bundle) {
        bundle.getString("meaning")?.let { fragment.viewModel.insertMeaning(it) }
    }
}

/** Keeps the view state in step with what the user dragged the popup to. */
class TokenTransitionListener(private val fragment: TokenFragment) : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) = Unit
    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        fragment.viewModel.setViewState(if (currentId == R.id.tokenExpanded) TokenViewState.Expanded else TokenViewState.Collapsed)
    }
    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) = Unit
}

/** A meaning typed into the term input is saved to the card when the user confirms it. */
class TermEditorActionListener(private val fragment: TokenFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        fragment.viewModel.insertMeaning(view.text.toString())
        view.text = ""
        hideKeyboard(view.context, view)
        return true
    }
}

abstract class AfterTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}

class NotesTextWatcher(private val fragment: TokenFragment) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        fragment.lifecycleScope.launch { saveNotes(fragment, s.toString()) }
    }
}

class TokenStatusListener(private val fragment: TokenFragment) : (Int) -> Unit {
    override fun invoke(status: Int) {
        fragment.viewModel.updateCardStatus(status)
    }
}

class ExpandedTokenStatusListener(private val fragment: TokenFragment) : (Int) -> Unit {
    override fun invoke(status: Int) {
        fragment.viewModel.updateCardStatus(status)
    }
}

/** A tapped popular meaning is saved to the word's card. */
class SuggestionClickListener(private val fragment: TokenFragment) : (TokenMeaning) -> Unit {
    override fun invoke(meaning: TokenMeaning) {
        fragment.viewModel.insertMeaning(meaning)
    }
}

/** A touch on a list inside the popup drops the keyboard. */
class SuggestionsScrollCallback(private val fragment: TokenFragment) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) = hideKeyboard(fragment.requireContext(), fragment.requireView())
}

class TranslationsScrollCallback(private val fragment: TokenFragment) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) = hideKeyboard(fragment.requireContext(), fragment.requireView())
}

/**
 * Leaves touches that start on the given input views to them, and hands every other touch on the
 * list to [onTouchListener] before the list scrolls.
 */
class NestedScrollTouchListener(
    private val recyclerView: RecyclerView,
    private val scrollableViewIds: List<Int>,
    private val inputContainer: ViewGroup,
    private val onTouchListener: (MotionEvent) -> Unit,
) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (scrollableViewIds.none { child?.findViewById<View>(it) != null }) onTouchListener(e)
        inputContainer.requestDisallowInterceptTouchEvent(e.action == MotionEvent.ACTION_MOVE)
        return false
    }
}

class ChipClickCallback(private val fragment: TokenFragment) : (String) -> Unit {
    override fun invoke(tag: String) = fragment.showTagsPopup()
}

class ChipDragCallback(private val fragment: TokenFragment) : (String) -> Unit {
    override fun invoke(tag: String) = fragment.showTagsPopup()
}

/** A tapped dictionary opens with the word looked up in it. */
class DictionaryClickCallback(private val fragment: TokenFragment) : (DictionaryData) -> Unit {
    override fun invoke(dictionary: DictionaryData) = fragment.viewModel.onDictionaryClick(dictionary)
}

/** A tapped related phrase (a card that holds the word) opens in a popup of its own, on the same screen. */
class ExampleClickCallback(private val fragment: TokenFragment, private val popupData: TokenPopupData) : (TokenRelatedPhrase) -> Unit {
    override fun invoke(phrase: TokenRelatedPhrase) {
        val data = popupData.copy(word = phrase.term, tokenType = TokenType.CardType, meaningData = null, tokenId = null)
        fragment.findNavController().navigate(
            com.torritra.R.id.tokenFragment,
            TokenFragmentArgs(data, fragment.viewModel.args.lessonId, false).toBundle(),
        )
    }
}

/** The word's audio: the player says the word. */
class AudioClickListener(private val code: Int, private val fragment: TokenFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.playTerm()
    }
}

/** Opens the popup whole. */
class MoreClickListener(private val code: Int, private val fragment: TokenFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.viewModel.setViewState(TokenViewState.Expanded)
}

class NewTagTextWatcher(private val fragment: TokenFragment) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) = fragment.viewModel.searchTags(s.toString().trim())
}

/** A new tag typed in the dialog goes on the card. */
class NewTagEditorActionListener(private val fragment: TokenFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val tag = view.text.toString().trim()
        if (tag.isNotEmpty()) fragment.updateWithTag(tag)
        view.text = ""
        return true
    }
}

/** A tapped tag goes on the card, or off it when the card has it; the tap counts as a grammar tag opened. */
class TagClickCallback(private val code: Int, private val fragment: TokenFragment) : (TagsAdapter.TagItem) -> Unit {
    override fun invoke(tag: TagsAdapter.TagItem) {
        fragment.viewModel.grammarTagEvents.tryEmit(tag.name)
        fragment.updateWithTag(tag.name)
    }
}

/** Saving the dialog puts a tag that is still typed on the card. */
class SaveTagsClickListener(private val fragment: TokenFragment, private val binding: DialogTagsBinding) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val tag = binding.newTagEditText.text.toString().trim()
        if (tag.isNotEmpty()) fragment.updateWithTag(tag)
        binding.newTagEditText.setText("")
    }
}

/** A failed load leaves the popup's meanings in the error state; the view may be gone by then. */
class TokenJobCompletionHandler(private val fragment: TokenFragment) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null && cause !is CancellationException) {
            fragment.viewModel.meaningsStatus.value = DataResource.Status.ERROR
        }
    }
}

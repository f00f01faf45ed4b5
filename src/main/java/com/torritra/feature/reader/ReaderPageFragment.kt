package com.torritra.feature.reader

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.Job
import kotlinx.coroutines.CompletableDeferred
import com.torritra.core.model.status.CardStatus
import android.graphics.Rect
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.model.LanguageLearn
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.token.TextTokenType
import com.torritra.core.common.util.normalize
import com.torritra.core.ui.showTooltip
import com.torritra.core.ui.viewBinding
import com.torritra.feature.reader.page.views.LessonTextView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** One page of the reader: its sentence, each word highlighted by the user's status of it, its translation and notes. */
@AndroidEntryPoint(Fragment::class)
class ReaderPageFragment : Hilt_ReaderPageFragment(R.layout.fragment_reader_page) {
    val binding by viewBinding(ReaderPageFragmentBindingFactory)
    internal val readerViewModel: ReaderViewModel by viewModels(ownerProducer = { requireParentFragment() })
    internal val viewModel: ReaderPageViewModel by viewModels()
    fun pageViewModel(): ReaderPageViewModel = viewModel
    /** The page's text; kept past the view, for the highlights that its view posts. */
    lateinit var tvContent: LessonTextView
        private set
    private var pageIndex = 0

    @Inject
    lateinit var analytics: AnalyticsTracker
    internal val appSettings get() = viewModel.userSession

    /** The token that the text's selection starts in, checked by [TokenPoller], and the last one seen. */
    var lastToken: ReaderToken? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pageIndex = requireArguments().getInt(PAGE_INDEX)
        tvContent = binding.tvContent
        val touchForwarder = TouchForwarder(this)
        tvContent.setOnTouchListener { _, event -> touchForwarder.forward(event); false }
        // A long press keeps the drag after it on the page's words, to select a phrase, rather than turn or scroll the page
        tvContent.setOnLongClickListener { it.parent.requestDisallowInterceptTouchEvent(true); true }
        binding.btnSentenceNotes.setOnClickListener { binding.notesCount.performClick() }
        // The page's controls act on the word tapped last; the pages' highlights then follow it
        binding.pageControls.knownButton.setOnClickListener { afterward(viewModel.markSelected(CardStatus.Known)) }
        binding.pageControls.ignoreButton.setOnClickListener { afterward(viewModel.markSelected(CardStatus.Ignored)) }
        binding.pageControls.addMeaningButton.setOnClickListener { afterward(viewModel.addSelectedMeaning()) }
        viewLifecycleOwner.lifecycleScope.launch { launchReaderPageLifecycle(Lifecycle.State.CREATED, pageIndex, this@ReaderPageFragment) }
        viewLifecycleOwner.lifecycleScope.launch { launchDefaultReaderPageLifecycle(Lifecycle.State.STARTED, pageIndex, this@ReaderPageFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observePlayingSentence() }
        // The button below the page: the next lesson on the last one (observeAudioButtonState)
        viewLifecycleOwner.lifecycleScope.launch { observeAudioButtonState() }
        // The page's highlighted phrases, kept by the reader under the page's index
        viewLifecycleOwner.lifecycleScope.launch { viewModel.phraseHighlights.collect(HighlightListAction(this@ReaderPageFragment, pageIndex)) }
        // The page's sentence audio plays at the reader's speed
        viewLifecycleOwner.lifecycleScope.launch {
            readerViewModel.playerManager.playerStatus.speedState.collectLatest { viewModel.updatePlaybackRate(it.value) }
        }
    }

    /** While the lesson's audio plays, the sentence that it plays is marked on its page (PlayerPositionLookup). */
    private suspend fun observePlayingSentence() {
        val player = readerViewModel.playerManager.playerStatus
        val lookup = PlayerPositionLookup()
        combine(viewModel.phraseData.filterNotNull(), player.playerState, player.controlState, readerViewModel.lessonSentences) { phrase, timing, state, sentences ->
            lookup(phrase, timing, state, sentences, state.currentItem?.lessonId == readerViewModel.lessonId)
        }.collectLatest { tokens ->
            val (first, last) = tokens ?: return@collectLatest
            if (first != null && last != null) viewModel.selectionFlow.value = first to last
        }
    }

    private fun afterward(action: Job?) {
        val term = viewModel.selectedToken?.text ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            action?.join() ?: return@launch
            readerViewModel.tokenController.updateToken(term)
        }
    }

    /**
     * The tutorial's tooltips: the page's own join the reader's queue, which the page showing shows one at a time, in the
     * order asked, each until it is tapped away or the page is left; a step counts as seen once its tooltip shows on the page
     * on screen, and those still queued show on the page shown next.
     */
    internal suspend fun showTooltips() = coroutineScope {
        launch { viewModel.tooltipRequests.collect { readerViewModel.queueTooltip(it) } }
        readerViewModel.currentPage.collectLatest { page ->
            if (page == pageIndex) readerViewModel.tooltipQueue.mapNotNull { it.firstOrNull() }.collect { request ->
                // The page is on screen once the pager has attached its view, where a view's posted action runs.
                suspendCancellableCoroutine { shown -> tvContent.post { shown.resume(Unit) } }
                readerViewModel.tooltipQueue.update { it - request }
                val tooltip = requireContext().showTooltip(tvContent, request.tooltipData.data.text, request.onDismissListener)
                if (tooltip.isShowing) readerViewModel.markTooltipShown(request.tooltipData.step)
                val closed = CompletableDeferred<Unit>().also { closed -> tooltip.setOnDismissListener { closed.complete(Unit) } }
                try { closed.await() } finally { tooltip.dismiss() }
            }
        }
    }

    /** The words of a drag on the page: where it started and where the finger is now. */
    private var dragStart: ReaderToken? = null
    private var dragEnd: ReaderToken? = null

    /** A tap on a word of the page opens its popup; a drag across words selects them, and the popup opens on their phrase. */
    fun handleTouch(event: MotionEvent) {
        val x = event.x.toInt() - tvContent.totalPaddingLeft
        val y = event.y.toInt() - tvContent.totalPaddingTop
        val tokens = readerViewModel.pages.value.getOrNull(pageIndex)?.content?.tokens.orEmpty()
        val token = tokens.find { it.status != null && tokenRect(it, false).contains(x, y) }
        val start = dragStart
        when (event.action) {
            MotionEvent.ACTION_DOWN -> { dragStart = token; dragEnd = token }
            MotionEvent.ACTION_MOVE -> if (start != null && token != null && token != dragEnd) {
                dragEnd = token
                viewModel.selectionFlow.value = span(start, token)
            }
            // The pages took the drag (no long press before it): what it selected goes
            MotionEvent.ACTION_CANCEL -> {
                if (start != null && dragEnd != start) viewModel.selectionFlow.value = null
                dragStart = null
            }
        }
        if (event.action != MotionEvent.ACTION_UP) return
        dragStart = null
        readerViewModel.onPageTouched()
        val end = dragEnd
        if (start != null && end != null && end != start) return showPhrase(tokens, span(start, end))
        // With tap-to-page on, a tap in a fifth of the page by its left or right edge turns the page
        if ((parentFragment as? ReaderFragment)?.eventHandler()?.tapToPage == true) {
            val edge = tvContent.width / 5
            if (event.x < edge) return readerViewModel.goToPage(pageIndex - 1, animate = true)
            if (event.x > tvContent.width - edge) return readerViewModel.goToPage(pageIndex + 1, animate = true)
        }
        token?.let(viewModel::selectToken)
    }

    /** The words [a] and [b], in the order of the text. */
    private fun span(a: ReaderToken, b: ReaderToken) = if (b.startOffset < a.startOffset) b to a else a to b

    /** The words from the first to the last of [selection] make one token, whose popup opens (showPhraseAfterDelay). */
    private fun showPhrase(tokens: List<ReaderToken>, selection: Pair<ReaderToken, ReaderToken>) {
        val (first, last) = selection
        val words = tokens.filter { it.startOffset >= first.startOffset && it.endOffset <= last.endOffset }
        val phrase = first.copy(
            text = words.joinToString("") { it.text + it.whitespace }.trim(), whitespace = last.whitespace,
            endOffset = last.endOffset, endIndex = last.endIndex, status = null, type = TextTokenType.PHRASE,
        )
        val items = words.mapNotNull { viewModel.wordsFlow.value[it.text.normalize(viewModel.locale)] }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.showPhraseAfterDelay(readerViewModel.isSentenceMode(), phrase, ArrayList(items)) }
    }

    /** Where [token] stands: its lines in the page's text, or on the screen with [onScreen]. */
    fun tokenRect(token: PhraseData.Token, onScreen: Boolean): Rect {
        val layout = tvContent.layout ?: return Rect()
        val origin = IntArray(2).also { if (onScreen) tvContent.getLocationOnScreen(it) }
        return Rect(
            origin[0] + layout.getPrimaryHorizontal(token.startOffset).toInt(),
            origin[1] + layout.getLineTop(layout.getLineForOffset(token.startOffset)),
            origin[0] + layout.getPrimaryHorizontal(token.endOffset).toInt(),
            origin[1] + layout.getLineBottom(layout.getLineForOffset(token.endOffset)),
        )
    }

    /** Where the tooltip of this token points: the token on the screen. */
    fun ReaderToken.getRectForView(language: LanguageLearn?): Rect = tokenRect(this, true)

    fun clearSelection() {
        (tvContent.text as? Spannable)?.let(Selection::removeSelection)
    }

    /** The page's token where the text's selection starts; an empty token without a selection. */
    fun currentToken(): ReaderToken {
        val start = Selection.getSelectionStart(tvContent.text)
        return viewModel.phraseData.value?.tokens?.find { start in it.startOffset until it.endOffset } ?: ReaderToken()
    }

    fun resetSentenceNotes() {
        binding.sentenceNotes.visibility = View.GONE
    }

    /** A tooltip of [step] closed: the next step of the page's words may show. */
    fun onTooltipDismissed(step: TooltipStep, view: ReaderToken) {
        viewModel.launchTooltips()
    }

    /** The page's text holds a lesson image, between its markers. */
    fun showsImages(): Boolean = viewModel.textFlow.value.contains(IMAGE_START)

    /** The image markers of [raw] and the image's name between them ([imageText]) take no room in [spannable]. */
    fun applyTextSpans(imageText: String, raw: String, spannable: SpannableString) {
        val start = raw.indexOf(IMAGE_START)
        val end = raw.indexOf(IMAGE_END, start)
        if (start < 0 || end < 0) return
        spannable.setSpan(RelativeSizeSpan(0f), start, end + IMAGE_END.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** The image [word] of [content] keeps no room in the page's [text] once its highlights are drawn. */
    fun insertReaderImage(word: String, content: String, text: SpannableString) {
        if (word != content) applyTextSpans(word, content, text)
    }

    companion object {
        private const val PAGE_INDEX = "pageIndex"
        private const val IMAGE_START = "IMG_READER:"
        private const val IMAGE_END = ":END_IMG_READER"

        fun newInstance(pageIndex: Int) = ReaderPageFragment().apply { arguments = bundleOf(PAGE_INDEX to pageIndex) }
    }
}

/** The sentence audio's progress while it loads. */
fun CircularProgressIndicator.animateProgress() {
    isIndeterminate = true
}

// The page's collectors, each run while the page is started (ReaderPageDefaultLifecycleLaunch)
internal suspend fun task1(fragment: ReaderPageFragment) = fragment.collectHighlightStyle()
internal suspend fun task2(fragment: ReaderPageFragment) = fragment.observeLessonHighlightStyle()
internal suspend fun task3(fragment: ReaderPageFragment) = fragment.observeLessonText()
internal suspend fun task4(index: Int, fragment: ReaderPageFragment) = fragment.loadLessonPage(index)
internal suspend fun task5(fragment: ReaderPageFragment) = WordsCollector(fragment)
internal suspend fun task6(fragment: ReaderPageFragment) = fragment.observeCards()
internal suspend fun task7(fragment: ReaderPageFragment) = fragment.collectPhrases()
internal suspend fun task8(fragment: ReaderPageFragment) = fragment.observeHighlights()
internal suspend fun task9(fragment: ReaderPageFragment) = fragment.collectPageHighlights()
internal suspend fun task10(fragment: ReaderPageFragment) = fragment.observePairs()
internal suspend fun task11(fragment: ReaderPageFragment) = fragment.collectTranslation()
internal suspend fun task12(fragment: ReaderPageFragment) = fragment.collectSentenceNotes()
internal suspend fun task13(fragment: ReaderPageFragment) = fragment.closeSentenceNotesOnChange()
internal suspend fun task14(fragment: ReaderPageFragment) = LimitWordsCollector(fragment)
internal suspend fun task15(fragment: ReaderPageFragment) = PageFlowCollector(fragment).collect()
internal suspend fun task16(fragment: ReaderPageFragment) = PhraseFlowCollector(fragment).collect()
internal suspend fun task17(fragment: ReaderPageFragment) = TokenPopupCollector(fragment).collect()
internal suspend fun task18(index: Int, fragment: ReaderPageFragment) = fragment.observeTooltipSteps(index)
internal suspend fun task19(fragment: ReaderPageFragment) = fragment.observeSentenceAudioTooltipRequests()
internal suspend fun task20(fragment: ReaderPageFragment) = fragment.collectImageState()
internal suspend fun task21(index: Int, fragment: ReaderPageFragment) = coroutineScope { ReaderPageFragmentPageCollector(index, fragment)(this) }
internal suspend fun task22(fragment: ReaderPageFragment) = TokenPollerStarter(fragment)
internal suspend fun task23(fragment: ReaderPageFragment) = fragment.collectImageVisibility()
internal suspend fun task24(fragment: ReaderPageFragment) = fragment.collectZoomIcon()
internal suspend fun task25(fragment: ReaderPageFragment) = fragment.showTooltips()

/** The page's sentence, from the moment the page is made: its translation and its notes. */
internal suspend fun pageIndexTask(index: Int, fragment: ReaderPageFragment) = coroutineScope {
    fragment.pageViewModel().phraseData.mapNotNull { it?.index }.distinctUntilChanged().collectLatest { sentence -> coroutineScope {
        launch { PrepareSentenceTranslationAction(fragment.pageViewModel(), sentence)() }
        launch { fragment.pageViewModel().loadSentenceNotes(sentence) }
    } }
}

/*
 * Runs a speaking review exercise. It asks for microphone permission, passes Android speech
 * recognizer callbacks to ReviewActivitySpeakingViewModel, and routes taps on the audio match view
 * to that view model or to the parent's ReviewViewModel. While the view is at least STARTED,
 * speaking state flows back from the view model. Each state redraws the view, and a stopped
 * recognition scoring above 70 marks the answer correct and moves to the next sentence after a
 * delay. The speechRecognizer field is set in onViewCreated and is then used by the listener, by
 * the record callbacks and by onDestroy.
 */
package com.torritra.feature.review.activities

import com.torritra.feature.review.ReviewShowEvent as ShowAction
import dagger.hilt.android.AndroidEntryPoint
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.review.R
import com.torritra.feature.review.ReviewViewModel
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.databinding.FragmentReviewActivitySpeakingBinding
import com.torritra.feature.review.views.speaking.AudioMatchInteraction
import com.torritra.feature.review.views.speaking.SpeechRecognitionState
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.FragmentHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.model.language.LanguageSupport
import com.torritra.core.common.util.DateUtils

/**
 * The generated Hilt_ superclass named by this annotation extends BaseFragment and performs the
 * injection.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReviewActivitySpeakingFragment : Hilt_ReviewActivitySpeakingFragment(R.layout.fragment_review_activity_speaking) {
    private val binding by viewBinding(FragmentReviewActivitySpeakingBinding::bind)
    private val speakingViewModel: ReviewActivitySpeakingViewModel by viewModels()
    /**
     * The owner is the parent fragment, so this fragment shares one ReviewViewModel with the
     * parent and with any sibling that uses the same owner.
     */
    private val reviewViewModel: ReviewViewModel by viewModels(ownerProducer = { requireParentFragment() })
    /**
     * Tags the microphone permission request made in onViewCreated.
     */
    private val recordAudioRequestCode = 1
    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    private lateinit var speechRecognizer: SpeechRecognizer

    override fun onDestroy() {
        // If onViewCreated never ran, the lateinit read throws; the catch prints the error so
        // super.onDestroy still runs.
        try {
            speechRecognizer.destroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onPause() {
        speakingViewModel.audioController.stopAudio()
        super.onPause()
    }

    override fun onResume() {
        // Sets a start time only when none is held, so a resume after a pause keeps the existing
        // start.
        if (speakingViewModel.speakingStartTime == null) {
            speakingViewModel.speakingStartTime = DateUtils.now()
        }
        super.onResume()
    }

    override fun onStop() {
        speakingViewModel.stopRecordSpeakingTime()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.prepareView(this)
        // Sets the parent's review screen to the DoNotKnow state when this exercise opens.
        reviewViewModel.onEvent(ShowAction(ReviewActivityShow.DoNotKnow))
        // Asks for the permission only when it is missing. The recognizer below is created right
        // away, without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.RECORD_AUDIO),
                recordAudioRequestCode
            )
        }

        // Built from the fragment's context and destroyed in onDestroy, not when the view is
        // destroyed.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        speechRecognizer.setRecognitionListener(
            object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {
                }

                override fun onBeginningOfSpeech() {
                    speakingViewModel.updateSpeechRecognitionState(SpeechRecognitionState.LISTENING)
                }

                override fun onRmsChanged(rmsdB: Float) {
                }

                override fun onBufferReceived(buffer: ByteArray?) {
                }

                override fun onEndOfSpeech() {
                    // Both end of speech and any error code set STOPPED, which is the state the
                    // score check in the collector below looks for.
                    speakingViewModel.updateSpeechRecognitionState(SpeechRecognitionState.STOPPED)
                }

                override fun onError(error: Int) {
                    speakingViewModel.updateSpeechRecognitionState(SpeechRecognitionState.STOPPED)
                }

                override fun onResults(results: Bundle) {
                    val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    // Keeps only the top-ranked hypothesis. A null or empty list gives null and is
                    // ignored.
                    val match = matches?.firstOrNull()
                    if (match != null) {
                        speakingViewModel.updateWordFromUser(match)
                    }
                }

                // Partial hypotheses feed the same update, so the word shown follows the user
                // while speaking and is later replaced by the final result.
                override fun onPartialResults(partialResults: Bundle?) {
                    val partialMatches =
                        partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    val partialMatch = partialMatches?.firstOrNull()
                    if (partialMatch != null) {
                        speakingViewModel.updateWordFromUser(partialMatch)
                    }
                }

                override fun onEvent(eventType: Int, params: Bundle?) {
                }
            }
        )

        binding.audioMatchView.setInteraction(
            object : AudioMatchInteraction {
                override fun onRecordToggle() {
                    speakingViewModel.toggleRecordAudio()
                }

                override fun onRecordStart() {
                    speakingViewModel.startRecording(speechRecognizer)
                }

                override fun onRecordStop() {
                    speakingViewModel.stopRecording(speechRecognizer)
                }

                override fun onSpeakAudio(url: String) {
                }

                override fun onSpeakAudio() {
                    // Plays nothing when contentUrl is null.
                    speakingViewModel.contentUrl?.let {
                        speakingViewModel.onSpeakAudio(url = it, false)
                    }
                }

                override fun onMatchCountUpdated(matchCount: Int) {
                    speakingViewModel.onMatchCountUpdated(matchCount)
                }

                override fun onSkipClick() {
                    // Audio is stopped before advancing so playback does not carry over into the
                    // next sentence.
                    speakingViewModel.audioController.stopAudio()
                    reviewViewModel.loadNextSentence()
                }
            },
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and are restarted
            // when it returns.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    speakingViewModel.speakingState.collectLatest { speakingAudioState ->
                        binding.audioMatchView.bind(
                            state = speakingAudioState,
                            hasThai = LanguageSupport.isThai(speakingViewModel.userSettings.currentLanguage())
                        )
                        // A finished recognition with a score above 70 counts as a pass
                        val hasResult =
                            speakingAudioState.recognitionState == SpeechRecognitionState.STOPPED && speakingAudioState.score > 70
                        binding.audioMatchView.updateState(state = speakingAudioState.recognitionState)
                        // For example, STOPPED with score 71 passes, while STOPPED with 70 or
                        // LISTENING with 90 does not.
                        if (hasResult) {
                            reviewViewModel.clearAnswer()
                            reviewViewModel.markCorrect()
                            // Launched in the view's lifecycleScope instead of the collector's
                            // scope, so a new state or leaving STARTED does not cancel it. The
                            // result appears after 1200 ms and the next sentence loads 300 ms
                            // later. Destroying the view does cancel it.
                            viewLifecycleOwner.lifecycleScope.launch {
                                delay(1200)
                                reviewViewModel.showResult()
                                delay(300)
                                reviewViewModel.loadNextSentence()
                            }
                        }
                    }
                }
                launch {
                    speakingViewModel.speakSentenceTrigger.collectLatest {
                        // Only true emissions speak the sentence; false ones are ignored.
                        if (it) {
                            speakingViewModel.speakSentence()
                        }
                    }
                }
            }
        }
    }
}

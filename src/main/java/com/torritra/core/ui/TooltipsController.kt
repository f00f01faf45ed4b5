package com.torritra.core.ui

import android.content.Context
import android.content.SharedPreferences
import com.torritra.core.model.onboarding.TooltipStep
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter

/** The first-use tutorial: the steps that the user has seen, and whether its tooltips may show now. */
interface TooltipsController {
    /** Tooltips may show: no tutorial screen has paused them. */
    fun isEnabled(): StateFlow<Boolean>
    fun setPaused(paused: Boolean)
    fun isTooltipShown(step: TooltipStep): Boolean
    /** [step] has been shown: it doesn't show again. */
    fun setTooltipShown(step: TooltipStep)

    /** The reader page's names: whether the tutorial shows now, and each time it starts showing. */
    fun tutorialState(): StateFlow<Boolean> = isEnabled()
    fun tutorialFlow(): Flow<Boolean> = isEnabled().filter { it }
    // The word popup: the words that the user knew through it, which prompt the tutorial.
    val preferences: SharedPreferences
    fun increaseKnownCount() = preferences.edit().putInt(KNOWN_WORDS, preferences.getInt(KNOWN_WORDS, 0) + 1).apply()

    companion object {
        const val KNOWN_WORDS = "tutorial_known_words"
    }
}

/** Keeps the steps seen in the app's preferences ("tooltips", the review menu's too), one flag a step. */
@Singleton
class TooltipsControllerImpl @Inject constructor(@ApplicationContext context: Context) : TooltipsController {
    private val shown = context.getSharedPreferences("tooltips", Context.MODE_PRIVATE)
    override val preferences: SharedPreferences get() = shown
    private val enabled = MutableStateFlow(true)

    override fun isEnabled(): StateFlow<Boolean> = enabled
    override fun setPaused(paused: Boolean) {
        enabled.value = !paused
    }
    override fun isTooltipShown(step: TooltipStep) = shown.getBoolean(step.name, false)
    override fun setTooltipShown(step: TooltipStep) = shown.edit().putBoolean(step.name, true).apply()
}

@Module
@InstallIn(SingletonComponent::class)
abstract class TooltipsModule {
    @Binds
    abstract fun tooltipsController(controller: TooltipsControllerImpl): TooltipsController
}

/*
 * Each update wraps one assignment to a single Boolean field of a ProfileSettingType, and the
 * field changes only when the update is invoked, not when it is built. The class is itself a `()
 * -> Unit`, so it can be passed anywhere a plain function is expected. The Reverse classes write
 * the same flashcardFront fields as the FlashCardFront ones, so the ProfileSettingType instance
 * passed in is the only thing that decides which mode changes. Matching through shuffle switch a
 * mode or the card order rather than what a card shows.
 */
package profilesettings

import com.torritra.core.model.user.ProfileSettingType

/** Sets one field of a review mode's settings ([ProfileSettingType]) when the update is sent. */
abstract class ProfileSettingUpdate(private val set: () -> Unit) : () -> Unit {
    /**
     * Runs the stored assignment each time it is called, so invoking an update twice leaves the
     * field as after the first call.
     */
    override fun invoke() = set()
}

class FlashCardFrontTermUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontTermActive = shown })
class FlashCardFrontPhraseUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontPhraseActive = shown })
/**
 * Split over two lines only for length; it sets one field just as its neighbours do.
 */
class FlashCardFrontTranslationUpdate(type: ProfileSettingType, shown: Boolean) :
    ProfileSettingUpdate({ type.flashcardFrontTranslationActive = shown })
class FlashCardFrontStatusUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontStatusBarActive = shown })
class FlashCardFrontTagsUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontTagsActive = shown })
class FlashCardBackTermUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardBackTermActive = shown })
class FlashCardBackTranslationUpdate(type: ProfileSettingType, shown: Boolean) :
    ProfileSettingUpdate({ type.flashcardBackTranslationActive = shown })

// The reverse flashcards' front, sent as the reverse mode's
class ReverseFrontTermUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontTermActive = shown })
/**
 * Writes the same field as FlashCardFrontPhraseUpdate, so a reverse type instance must be passed
 * for the reverse mode to change.
 */
class ReverseFrontPhraseUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontPhraseActive = shown })
class ReverseFrontTranslationUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontTranslationActive = shown })
class ReverseFrontStatusUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontStatusBarActive = shown })
class ReverseFrontTagsUpdate(type: ProfileSettingType, shown: Boolean) : ProfileSettingUpdate({ type.flashcardFrontTagsActive = shown })

/**
 * From here each update switches a whole mode on or off, or sets whether cards are shuffled,
 * instead of setting what a card face shows.
 */
class MatchingUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.matchingActive = active })
class MultipleChoiceUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.multipleChoiceActive = active })
class SpeakingSettingUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.speakingActive = active })
class UnscrambleSettingUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.unscrambleActive = active })
class ShuffleCardsSettingUpdate(type: ProfileSettingType, shuffle: Boolean) : ProfileSettingUpdate({ type.shuffleCards = shuffle })

package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

/**
 * A partial update of the profile's review settings: callers set only what should change, per
 * review mode.
 */
@JsonClass(generateAdapter = true)
class ProfileSetting {
    var cardsPerSession: Int? = null
    var flashcards: ProfileSettingType? = null
    var reverseFlashcards: ProfileSettingType? = null
    var multipleChoice: ProfileSettingType? = null
    var cloze: ProfileSettingType? = null
    var dictation: ProfileSettingType? = null
    var matching: ProfileSettingType? = null
    var unscramble: ProfileSettingType? = null
    var speaking: ProfileSettingType? = null
}

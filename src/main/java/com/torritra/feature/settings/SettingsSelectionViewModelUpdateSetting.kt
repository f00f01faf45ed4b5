/*
 * Applies one choice made on the settings selection screen to the stores behind that setting,
 * picking the branch from the view key. Transliteration choices go to the local review-settings
 * map and also to the profile, as a ProfileSetting filled in only for the current learning
 * language and review mode. Reader script choices go to app preferences, and a numeric id goes to
 * the profile. Token scripts, fonts, theme, highlight styles and voices stay in app preferences.
 * Most branches read the latest stored value with first(), change a copy and write it back, and
 * any key not handled here is ignored.
 */
package com.torritra.feature.settings

import android.content.Context
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.LanguageLearn
import com.torritra.core.model.settings.CantoneseScript
import com.torritra.core.model.settings.ChineseScript
import com.torritra.core.model.settings.ChineseTraditionalScript
import com.torritra.core.model.settings.JapaneseScript
import com.torritra.core.model.settings.LatinScript
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.user.ProfileSetting
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.core.model.user.ProfileSettings
import java.util.Locale
import com.torritra.core.common.util.LanguageUtils.languageName
import keys.reviewSettingKey
import kotlinx.coroutines.flow.first
import languages.transliterationSetting
import topics.topicKey

/**
 * The chosen value always comes from update.getValue(). The value parameter is only passed on to
 * the daily goal and topic repository calls, and context is only used to build localised language
 * names. Every branch suspends on flow reads or repository calls, so this must run inside a
 * coroutine.
 */
internal suspend fun SettingsSelectionViewModel.updateSettingSuspend(
    update: SettingUpdate,
    viewKey: ViewKeys,
    value: String,
    context: Context,
) {
    when (viewKey) {
        ViewKeys.FlashcardsFrontTransliteration,
        ViewKeys.ReverseFlashcardsFrontTransliteration,
        ViewKeys.MultipleChoiceFrontTransliteration,
        -> {
            // Reads the saved transliteration map once, replaces only the entry for this review
            // key, and saves the whole map back, so entries for other review modes keep the values
            // just read.
            val reviewSettings =
                reviewSettingsRepository.transliterationScripts().first().toMutableMap().apply {
                    this[reviewSettingKey(viewKey).name] = update.getValue()
                }
            reviewSettingsRepository.saveTransliterationScripts(reviewSettings)
            val profileSetting = profileStore.profile().first()
            // New ProfileSetting and ProfileSettingType objects receive only the one field set
            // below, so the update sent for this language and mode leaves every other field at its
            // default.
            val frontTransliteration = ProfileSetting()
            val profileSettingType = ProfileSettingType()
            // Locale.ROOT keeps the lowercasing the same on every device locale; a Turkish locale,
            // for example, would turn "I" into a dotless i.
            val newSetting = transliterationSetting(update.getValue().lowercase(Locale.ROOT), languageCode())
            // When the learning language matches none of these codes, profileSettingType stays
            // empty, and the profile update below is still sent with it.
            when (languageCode()) {
                LanguageLearn.Korean.code -> profileSettingType.koreanFrontTransliteration = newSetting
                LanguageLearn.Japanese.code -> profileSettingType.japaneseFrontTransliteration = newSetting
                LanguageLearn.Mandarin.code -> profileSettingType.chineseFrontTransliteration = newSetting
                LanguageLearn.Russian.code -> profileSettingType.russianFrontTransliteration = newSetting
                LanguageLearn.Ukrainian.code -> profileSettingType.ukrainianFrontTransliteration = newSetting
                LanguageLearn.Greek.code -> profileSettingType.greekFrontTransliteration = newSetting
                LanguageLearn.Serbian.code -> profileSettingType.serbianFrontTransliteration = newSetting
                LanguageLearn.Armenian.code -> profileSettingType.armenianFrontTransliteration = newSetting
                LanguageLearn.Bulgarian.code -> profileSettingType.bulgarianFrontTransliteration = newSetting
                LanguageLearn.Cantonese.code -> profileSettingType.cantoneseFrontTransliteration = newSetting
                LanguageLearn.ChineseTraditional.code -> profileSettingType.chineseTraditionalFrontTransliteration = newSetting
            }
            // The review mode to update follows the key currently shown by the screen.
            when (selectedViewKey) {
                // When selectedViewKey is none of the three front keys, no mode field is set, yet
                // the update is still sent.
                ViewKeys.FlashcardsFrontTransliteration -> frontTransliteration.flashcards = profileSettingType
                ViewKeys.ReverseFlashcardsFrontTransliteration -> frontTransliteration.reverseFlashcards = profileSettingType
                ViewKeys.MultipleChoiceFrontTransliteration -> frontTransliteration.multipleChoice = profileSettingType
                else -> {}
            }
            // The profile id comes from the first emission of profileStore.profile() read above.
            profileRepository.updateProfileSettings(profileSetting.id, frontTransliteration)
        }
        ViewKeys.FlashcardsBackTransliteration,
        ViewKeys.ReverseFlashcardsBackTransliteration,
        ViewKeys.ClozeBackTransliteration,
        ViewKeys.MultipleChoiceBackTransliteration,
        ViewKeys.DictationChoiceBackTransliteration,
        -> {
            // Uses the same read, change and save steps as the front branch, but over five review
            // modes, including cloze and dictation.
            val reviewSettings =
                reviewSettingsRepository.transliterationScripts().first().toMutableMap().apply {
                    this[reviewSettingKey(viewKey).name] = update.getValue()
                }
            reviewSettingsRepository.saveTransliterationScripts(reviewSettings)
            val profileSetting = profileStore.profile().first()
            val backTransliteration = ProfileSetting()
            val profileSettingType = ProfileSettingType()
            val newSetting = transliterationSetting(update.getValue().lowercase(Locale.ROOT), languageCode())
            when (languageCode()) {
                LanguageLearn.Korean.code -> profileSettingType.koreanBackTransliteration = newSetting
                LanguageLearn.Japanese.code -> profileSettingType.japaneseBackTransliteration = newSetting
                LanguageLearn.Mandarin.code -> profileSettingType.chineseBackTransliteration = newSetting
                LanguageLearn.Russian.code -> profileSettingType.russianBackTransliteration = newSetting
                LanguageLearn.Ukrainian.code -> profileSettingType.ukrainianBackTransliteration = newSetting
                LanguageLearn.Greek.code -> profileSettingType.greekBackTransliteration = newSetting
                LanguageLearn.Serbian.code -> profileSettingType.serbianBackTransliteration = newSetting
                LanguageLearn.Armenian.code -> profileSettingType.armenianBackTransliteration = newSetting
                LanguageLearn.Bulgarian.code -> profileSettingType.bulgarianBackTransliteration = newSetting
                LanguageLearn.Cantonese.code -> profileSettingType.cantoneseBackTransliteration = newSetting
                LanguageLearn.ChineseTraditional.code -> profileSettingType.chineseTraditionalBackTransliteration = newSetting
            }
            // The review mode to update follows the key currently shown by the screen.
            when (selectedViewKey) {
                ViewKeys.FlashcardsBackTransliteration -> backTransliteration.flashcards = profileSettingType
                ViewKeys.ReverseFlashcardsBackTransliteration -> backTransliteration.reverseFlashcards = profileSettingType
                ViewKeys.ClozeBackTransliteration -> backTransliteration.cloze = profileSettingType
                ViewKeys.MultipleChoiceBackTransliteration -> backTransliteration.multipleChoice = profileSettingType
                ViewKeys.DictationChoiceBackTransliteration -> backTransliteration.dictation = profileSettingType
                else -> {}
            }
            profileRepository.updateProfileSettings(profileSetting.id, backTransliteration)
        }
        ViewKeys.DailyGoal -> {
            appPreferences.saveDailyGoal(update.getValue())
            // The new goal is first saved in app preferences and then sent to the settings
            // repository together with value.
            settingsRepository.updateDailyGoal(value, update.getValue())
        }
        ViewKeys.InterfaceLanguage -> {
            appPreferences.saveInterfaceLanguage(update.getValue())
            profileRepository.saveInterfaceLanguage(update.getValue())
            // refreshSettings runs only after both the preference and the profile save have
            // finished.
            refreshSettings()
        }
        ViewKeys.AddDictionaryLanguage -> {
            // Each available locale's name is built for the given context and compared with the
            // chosen label. If dictionaryLocales is null or no name matches, nothing is saved.
            val lang = dictionaryLocales.value?.firstOrNull { languageName(context, it.code) == update.getValue() }

            lang?.let {
                // Appends the code to the end of the profile's current list. The list is not
                // checked for an existing entry, so picking the same language twice adds it twice.
                val dictList = profile.value.dictionaryLocales.toMutableList()
                dictList.add(it.code)
                profileRepository.updateDictionaryLanguages(dictList)
            }
        }
        ViewKeys.ChineseType -> {
            // The display name is kept in app preferences, while the profile gets the numeric id
            // that serverIdForName maps that name to. The other script branches follow the same
            // pattern.
            val intValue = ChineseScript.serverIdForName(update.getValue())
            val profileSettings = ProfileSettings(webReaderSettingsRubyScriptMandarin = intValue)
            appPreferences.saveChineseScript(update.getValue())
            profileRepository.updateSettings(profileSettings)
        }
        ViewKeys.ChineseTraditionType -> {
            val intValue = ChineseTraditionalScript.serverIdForName(update.getValue())
            val profileSettings = ProfileSettings(webReaderSettingsRubyScriptChineseTraditional = intValue)
            appPreferences.saveChineseTraditionalScript(update.getValue())
            profileRepository.updateSettings(profileSettings)
        }
        ViewKeys.JapaneseType -> {
            val intValue = JapaneseScript.serverIdForName(update.getValue())
            val profileSettings = ProfileSettings(webReaderSettingsRubyScriptJa = intValue)
            appPreferences.saveJapaneseScript(update.getValue())
            profileRepository.updateSettings(profileSettings)
        }
        ViewKeys.CantoneseType -> {
            val intValue = CantoneseScript.serverIdForName(update.getValue())
            appPreferences.saveCantoneseScript(update.getValue())
            profileRepository.updateSettings(profileSettings = ProfileSettings(webReaderSettingsRubyScriptHk = intValue))
        }
        ViewKeys.LatinType -> {
            val intValue = LatinScript.serverIdForName(update.getValue())
            appPreferences.saveLatinScript(update.getValue())
            // This local profile hides the view model's profile property inside this branch.
            var profile: ProfileSettings? = null
            // Only these seven languages build a ProfileSettings. For any other language the Latin
            // script is saved locally and no profile update is sent.
            when (languageCode()) {
                LanguageLearn.Korean.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptKo = intValue)
                }
                LanguageLearn.Ukrainian.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptUkrainian = intValue)
                }
                LanguageLearn.Greek.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptGreek = intValue)
                }
                LanguageLearn.Russian.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptRu = intValue)
                }
                LanguageLearn.Serbian.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptSerbian = intValue)
                }
                LanguageLearn.Armenian.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptArmenian = intValue)
                }
                LanguageLearn.Bulgarian.code -> {
                    profile = ProfileSettings(webReaderSettingsRubyScriptBulgarian = intValue)
                }
            }
            if (profile != null) {
                profileRepository.updateSettings(profile)
            }
        }
        ViewKeys.TokenChineseType -> {
            // Token script choices are stored only in app preferences and never reach the profile.
            appPreferences.saveTokenChineseScript(update.getValue())
        }
        ViewKeys.TokenChineseTraditionType -> {
            appPreferences.saveTokenChineseTraditionalScript(update.getValue())
        }
        ViewKeys.TokenJapaneseType -> {
            appPreferences.saveTokenJapaneseScript(update.getValue())
        }
        ViewKeys.TokenCantoneseType -> {
            appPreferences.saveTokenCantoneseScript(update.getValue())
        }
        ViewKeys.TokenLatinType -> {
            appPreferences.saveTokenLatinScript(update.getValue())
        }
        ViewKeys.LessonFont -> {
            // Reader fonts are kept per language code. Only the current language's entry is
            // replaced with the font found by name, and the fonts of other languages are saved
            // back unchanged.
            val fonts =
                appPreferences.readerFonts().first().toMutableMap().apply {
                    this[languageCode()] = ReaderFont.fromName(update.getValue())
                }
            appPreferences.saveReaderFonts(fonts)
        }
        ViewKeys.Theme -> {
            // Enum valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other string. The same applies to the two highlight branches below.
            appPreferences.saveTheme(Theme.valueOf(update.getValue()))
        }
        ViewKeys.LessonLightHighlight -> {
            appPreferences.saveLightHighlightStyle(LessonHighlightStyle.valueOf(update.getValue()))
        }
        ViewKeys.LessonDarkHighlight -> {
            appPreferences.saveDarkHighlightStyle(LessonHighlightStyle.valueOf(update.getValue()))
        }
        ViewKeys.TTSVoice -> {
            // The chosen label is checked against both the web voice list, by title, and the
            // device voices, by name. It can match one, both or neither, and each match is saved
            // into its own per-language map.
            val appVoice = ttsVoices.value.firstOrNull { it.title == update.getValue() }
            appVoice?.let {
                val voices =
                    appPreferences.ttsVoices().first().toMutableMap().apply {
                        this[languageCode()] = it
                    }
                appPreferences.saveTextToSpeechVoices(voices)
            }
            val localVoice =
                audioPlayer.get().getLocalVoices(languageCode()).firstOrNull {
                    it.name == update.getValue()
                }
            localVoice?.let {
                val voices =
                    appPreferences.localTtsVoices().first().toMutableMap().apply {
                        this[languageCode()] = it
                    }
                appPreferences.saveLocalTextToSpeechVoices(voices)
            }
        }
        ViewKeys.Topics -> {
            (update as? SettingUpdate.TopicUpdate)?.let {
                // The saved topics, not the screen's copy, which may not hold the last tap yet.
                val saved = appPreferences.topics().first().toList()
                // Toggles the tapped topic. If its key is already saved it is removed, and
                // otherwise it is put at the front. With saved [a, b], tapping c gives [c, a, b]
                // and tapping a gives [b]. The Kotlin toSet call keeps this order. An update that
                // is not a TopicUpdate does nothing.
                val mutTopics =
                    if (saved.contains(it.topic.topicKey())) {
                        saved.toMutableList().apply {
                            remove(it.topic.topicKey())
                        }
                    } else {
                        saved.toMutableList().apply {
                            add(0, it.topic.topicKey())
                        }
                    }
                settingsRepository.updateTopics(value, mutTopics.toSet())
            }
        }
        // Saves the opposite of the current useWebVoices state and ignores the update's value, so
        // each call flips the setting.
        ViewKeys.UseWebVoices -> appPreferences.saveUseWebVoices(!useWebVoices.value)
        ViewKeys.TimezoneAlert -> {
            // The string from update is sent to the profile repository as it is, with no parsing
            // here.
            profileRepository.updateTimezone(update.getValue())
        }
        else -> {}
    }
}

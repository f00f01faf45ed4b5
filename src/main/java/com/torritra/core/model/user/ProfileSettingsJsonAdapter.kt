/*
 * Converts between ProfileSettings and a flat JSON object with 79 keys, each a colon-and-dot
 * string such as "web:reader:settings.fontSize". Reading matches each incoming name against a
 * prebuilt options table and decodes its value through one of four shared Moshi adapters (Boolean,
 * String, List<String>, Int). It also records which keys were seen in three Int bitmasks. If all
 * 79 keys appeared, the object is built by an ordinary constructor call; otherwise the masks go to
 * a Kotlin default-argument constructor that is found by reflection once and then cached in a
 * volatile field. Writing emits all 79 keys in the same order the options table lists them.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * The Moshi instance is a plain constructor parameter, not a property, so it is used only while
 * the four value adapters are fetched and is not kept afterwards. All state for a single read
 * lives in fromJson's locals, and the cached constructor is the only mutable field. One adapter
 * instance can therefore serve repeated reads and writes.
 */
class ProfileSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileSettings>() {
    /**
     * A name's position in this table is the number selectName returns for it. Several places are
     * keyed to that index: the branches of the when in fromJson, the bit each key clears, the
     * order of locals, the reflective parameter-type list, the newInstance arguments and the write
     * order in toJson. Inserting or reordering a name shifts every later index, so all of those
     * must change together. For example, "web:reader:settings.fontSize" sits at index 44, which
     * fromJson stores in fontSize and records as bit 12 of the second mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "web:banners:betaLangBanners.af",
        "web:banners:betaLangBanners.be",
        "web:banners:betaLangBanners.hy",
        "web:banners:betaLangBanners.sl",
        "web:banners:betaLangBanners.ms",
        "web:banners:betaLangBanners.bg",
        "web:banners:betaLangBanners.sk",
        "web:banners:betaLangBanners.hrv",
        "web:banners:betaLangBanners.gu",
        "web:banners:betaLangBanners.hu",
        "web:banners:betaLangBanners.is",
        "web:banners:betaLangBanners.tl",
        "web:banners:betaLangBanners.ka",
        "web:banners:betaLangBanners.mk",
        "web:banners:betaLangBanners.hi",
        "web:banners:betaLangBanners.eo",
        "web:banners:betaLangBanners.sw",
        "web:banners:betaLangBanners.km",
        "web:banners:betaLangBanners.vi",
        "web:banners:betaLangBanners.pa",
        "web:banners:betaLangBanners.ga",
        "web:general:settings.statsInterval",
        "web:general:settings.theme",
        "web:library:recentSearches",
        "web:reader:counts.lessonOpen",
        "web:reader:dailyGoalPopupSeen.ar",
        "web:reader:dailyGoalPopupSeen.ca",
        "web:reader:dailyGoalPopupSeen.de",
        "web:reader:dailyGoalPopupSeen.en",
        "web:reader:dailyGoalPopupSeen.eo",
        "web:reader:dailyGoalPopupSeen.es",
        "web:reader:dailyGoalPopupSeen.fr",
        "web:reader:dailyGoalPopupSeen.hu",
        "web:reader:dailyGoalPopupSeen.hy",
        "web:reader:dailyGoalPopupSeen.it",
        "web:reader:dailyGoalPopupSeen.ja",
        "web:reader:dailyGoalPopupSeen.ko",
        "web:reader:dailyGoalPopupSeen.nl",
        "web:reader:dailyGoalPopupSeen.pt",
        "web:reader:dailyGoalPopupSeen.ru",
        "web:reader:dailyGoalPopupSeen.sv",
        "web:reader:dailyGoalSeen",
        "web:reader:hideAutoTorritraWarning",
        "web:reader:settings.audioPlayed",
        "web:reader:settings.fontSize",
        "web:reader:settings.lessonCompleted",
        "web:reader:settings.lineHeight",
        "web:reader:settings.pagingMovesToKnown",
        "web:reader:settings.pagingPromptShown",
        "web:reader:settings.autoTorriTra",
        "web:reader:settings.showMilestonePopups",
        "web:reader:settings.rubyScript.zh-t",
        "web:reader:settings.rubyScript.ja",
        "web:reader:settings.rubyScript.ko",
        "web:reader:settings.rubyScript.ru",
        "web:reader:settings.rubyScript.hk",
        "web:reader:settings.rubyScript.zh",
        "web:reader:settings.rubyScript.srp",
        "web:reader:settings.rubyScript.hy",
        "web:reader:settings.rubyScript.bg",
        "web:reader:settings.rubyScript.uk",
        "web:reader:settings.rubyScript.el",
        "web:reader:settings.lqShowRelatedPhrases",
        "web:reader:settings.sentVocabExpanded",
        "web:reader:settings.showSpaces",
        "web:reader:settings.showTranslitStatusAll",
        "web:reader:settings.nwShowStatusBarOnMiniPopup",
        "web:reader:settings.autoTTS",
        "common:reader:settings.streakGoal",
        "web:reader:view.mode",
        "web:reader:widget.mode",
        "web:view.mode",
        "web:widget.mode",
        "apps:banners:newTimezone.enabled",
        "apps:banners:newTimezone.timezone",
        "web:reader:settings.aiSplitting",
        "web:reader:settings.lqMergeMeanings",
        "web:reader:showContextualHints",
        "web:reader:settings.ttsPriorAudio",
    )

    /**
     * Boolean::class.javaObjectType asks for java.lang.Boolean rather than the primitive, matching
     * the nullable Boolean? locals and constructor parameters. This single adapter serves all 38
     * Boolean keys. The string argument is the field name Moshi receives with this lookup, and it
     * names only the first of those properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "webBannersBetaLangBannersAf",
        )

    /**
     * Shared by all 25 String keys: statsInterval, theme, the 16 per-language dailyGoalPopupSeen
     * entries, dailyGoalSeen, hideAutoTorritraWarning, the four view/widget mode keys and the
     * timezone name.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "webGeneralSettingsStatsInterval",
        )

    /**
     * Types.newParameterizedType builds the runtime type List<String>, so Moshi returns a
     * collection adapter that decodes each element as a String. Only "web:library:recentSearches"
     * uses it. The reflective lookup further down names the raw List class, because generic
     * arguments are erased from the constructor's JVM signature.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "webLibraryRecentSearches",
        )

    /**
     * Int::class.javaObjectType requests java.lang.Integer to match the Int? locals. It serves 15
     * keys: lessonOpen, fontSize, lineHeight, the eleven rubyScript entries and streakGoal.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "webReaderCountsLessonOpen",
        )

    @Volatile
    private var constructor: Constructor<ProfileSettings>? = null

    /**
     * Reads one JSON object in a single pass and returns a new ProfileSettings. A key that never
     * appears leaves its local at null and its mask bit set. After the closing brace, the masks
     * decide whether the named-argument constructor or the reflective default-argument constructor
     * builds the result. Exceptions from the reader or the value adapters on malformed input
     * propagate unchanged.
     */
    override fun fromJson(reader: JsonReader): ProfileSettings {
        // beginObject requires the next token to open an object, so a top-level JSON null or array
        // is rejected here instead of producing a ProfileSettings.
        reader.beginObject()

        // There is one nullable local per key, declared in options order. On the reflective path,
        // a local still null because its key was missing is passed along with its set mask bit,
        // and the constructor then uses that property's default rather than the null.
        var betaLangBannersAf: Boolean? = null
        var betaLangBannersBe: Boolean? = null
        var betaLangBannersHy: Boolean? = null
        var betaLangBannersSl: Boolean? = null
        var betaLangBannersMs: Boolean? = null
        var betaLangBannersBg: Boolean? = null
        var betaLangBannersSk: Boolean? = null
        var betaLangBannersHrv: Boolean? = null
        var betaLangBannersGu: Boolean? = null
        var betaLangBannersHu: Boolean? = null
        var betaLangBannersIs: Boolean? = null
        var betaLangBannersTl: Boolean? = null
        var betaLangBannersKa: Boolean? = null
        var betaLangBannersMk: Boolean? = null
        var betaLangBannersHi: Boolean? = null
        var betaLangBannersEo: Boolean? = null
        var betaLangBannersSw: Boolean? = null
        var betaLangBannersKm: Boolean? = null
        var betaLangBannersVi: Boolean? = null
        var betaLangBannersPa: Boolean? = null
        var betaLangBannersGa: Boolean? = null
        // statsInterval and theme take indexes 21 and 22 and are decoded as String, so they clear
        // bits 21 and 22 of bitAf.
        var statsInterval: String? = null
        var theme: String? = null
        var recentSearches: List<String>? = null
        // lessonOpen is the only Int among the first 32 keys; it clears bit 24 of bitAf.
        var lessonOpen: Int? = null
        var dailyGoalPopupSeenAr: String? = null
        var dailyGoalPopupSeenCa: String? = null
        var dailyGoalPopupSeenDe: String? = null
        var dailyGoalPopupSeenEn: String? = null
        var dailyGoalPopupSeenEo: String? = null
        var dailyGoalPopupSeenEs: String? = null
        var dailyGoalPopupSeenFr: String? = null
        var dailyGoalPopupSeenHu: String? = null
        var dailyGoalPopupSeenHy: String? = null
        var dailyGoalPopupSeenIt: String? = null
        var dailyGoalPopupSeenJa: String? = null
        var dailyGoalPopupSeenKo: String? = null
        var dailyGoalPopupSeenNl: String? = null
        var dailyGoalPopupSeenPt: String? = null
        var dailyGoalPopupSeenRu: String? = null
        var dailyGoalPopupSeenSv: String? = null
        // dailyGoalSeen (index 41) shares the String type of the per-language dailyGoalPopupSeen
        // entries above it, not the Boolean type of the reader settings that follow.
        var dailyGoalSeen: String? = null
        var hideAutoTorritraWarning: String? = null
        // audioPlayed and the other reader flags are Boolean, while the dailyGoalSeen and
        // hideAutoTorritraWarning keys just above are read as String. Each key's JSON type must match
        // its adapter.
        var audioPlayed: Boolean? = null
        var fontSize: Int? = null
        var lessonCompleted: Boolean? = null
        var lineHeight: Int? = null
        var pagingMovesToKnown: Boolean? = null
        var pagingPromptShown: Boolean? = null
        var autoTorriTra: Boolean? = null
        var showMilestonePopups: Boolean? = null
        // Locals are named after the key suffix, not the constructor parameter. This one reads
        // "rubyScript.zh-t" and is passed as webReaderSettingsRubyScriptChineseTraditional, and
        // rubyScriptZh, Srp, Hy, Bg, Uk and El likewise feed parameters with other names. When
        // editing, pair values by options index, not by name.
        var rubyScriptChineseT: Int? = null
        var rubyScriptJa: Int? = null
        var rubyScriptKo: Int? = null
        var rubyScriptRu: Int? = null
        var rubyScriptHk: Int? = null
        var rubyScriptZh: Int? = null
        var rubyScriptSrp: Int? = null
        var rubyScriptHy: Int? = null
        var rubyScriptBg: Int? = null
        var rubyScriptUk: Int? = null
        var rubyScriptEl: Int? = null
        var lqShowRelatedPhrases: Boolean? = null
        var sentVocabExpanded: Boolean? = null
        var showSpaces: Boolean? = null
        var showTranslitStatusAll: Boolean? = null
        var nwShowStatusBarOnMiniPopup: Boolean? = null
        var autoTTS: Boolean? = null
        var streakGoal: Int? = null
        var readerViewMode: String? = null
        var readerWidgetMode: String? = null
        var viewMode: String? = null
        var widgetMode: String? = null
        // timezoneEnabled and newTimezone are the only two keys under the "apps:" prefix (indexes
        // 73 and 74); every other key starts with "web:" except streakGoal's "common:".
        var timezoneEnabled: Boolean? = null
        var newTimezone: String? = null
        var aiSplitting: Boolean? = null
        var lqMergeMeanings: Boolean? = null
        var showContextualHints: Boolean? = null
        var ttsPriorAudio: Boolean? = null

        // Each cleared bit marks a property that was present in the JSON
        var bitAf = -1 // 0b11111111111111111111111111111111
        var bitBe = -1 // 0b11111111111111111111111111111111
        // Only 15 keys (64 through 78) land in bitC, so only its bits 0–14 are ever cleared. Bits
        // 15–31 stay set for the whole read, which is why completeness is later tested against
        // -32768 rather than 0.
        var bitC = -1 // 0b11111111111111111111111111111111

        // Keys may arrive in any order. If a key appears twice, both values are decoded, the later
        // one replaces the earlier, and clearing an already cleared bit changes nothing.
        while (reader.hasNext()) {
            // selectName consumes the next name and returns its options index when it matches an
            // entry exactly; otherwise it returns -1.
            when (reader.selectName(options)) {
                -1 -> {
                    // On -1 the name has not been consumed, so it must be skipped before skipValue
                    // discards its value, however deeply nested. Unknown keys are dropped rather
                    // than failing the read, unless the reader was set to fail on unknown names.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    betaLangBannersAf = booleanAdapter.fromJson(reader)
                    // Key 0 clears bit 0. -2 has every bit set except the lowest, so ANDing with
                    // it turns …1111 into …1110. Each later case ANDs with the complement of 1 shl
                    // n; for example, key 3 uses -9, which is ~8.
                    bitAf = bitAf and -2
                }

                1 -> {
                    betaLangBannersBe = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -3
                }

                2 -> {
                    betaLangBannersHy = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -5
                }

                3 -> {
                    betaLangBannersSl = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -9
                }

                4 -> {
                    betaLangBannersMs = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -17
                }

                5 -> {
                    betaLangBannersBg = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -33
                }

                6 -> {
                    betaLangBannersSk = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -65
                }

                7 -> {
                    betaLangBannersHrv = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -129
                }

                8 -> {
                    betaLangBannersGu = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -257
                }

                9 -> {
                    betaLangBannersHu = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -513
                }

                10 -> {
                    betaLangBannersIs = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -1025
                }

                11 -> {
                    betaLangBannersTl = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -2049
                }

                12 -> {
                    betaLangBannersKa = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -4097
                }

                13 -> {
                    betaLangBannersMk = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -8193
                }

                14 -> {
                    betaLangBannersHi = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -16385
                }

                15 -> {
                    betaLangBannersEo = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -32769
                }

                16 -> {
                    betaLangBannersSw = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -65537
                }

                17 -> {
                    betaLangBannersKm = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -131073
                }

                18 -> {
                    betaLangBannersVi = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -262145
                }

                19 -> {
                    betaLangBannersPa = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -524289
                }

                20 -> {
                    betaLangBannersGa = booleanAdapter.fromJson(reader)
                    bitAf = bitAf and -1048577
                }

                21 -> {
                    statsInterval = stringAdapter.fromJson(reader)
                    // Key 21: 21 / 32 = 0 selects bitAf, and ~(1 shl 21) = ~2097152 = -2097153.
                    bitAf = bitAf and -2097153
                }

                22 -> {
                    theme = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -4194305
                }

                23 -> {
                    recentSearches = listOfStringAdapter.fromJson(reader)
                    bitAf = bitAf and -8388609
                }

                24 -> {
                    lessonOpen = intAdapter.fromJson(reader)
                    bitAf = bitAf and -16777217
                }

                25 -> {
                    dailyGoalPopupSeenAr = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -33554433
                }

                26 -> {
                    dailyGoalPopupSeenCa = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -67108865
                }

                27 -> {
                    dailyGoalPopupSeenDe = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -134217729
                }

                28 -> {
                    dailyGoalPopupSeenEn = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -268435457
                }

                29 -> {
                    dailyGoalPopupSeenEo = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -536870913
                }

                30 -> {
                    dailyGoalPopupSeenEs = stringAdapter.fromJson(reader)
                    bitAf = bitAf and -1073741825
                }

                31 -> {
                    dailyGoalPopupSeenFr = stringAdapter.fromJson(reader)
                    // Key 31 must clear bit 31, the sign bit. Int.MAX_VALUE is 0x7FFFFFFF, exactly
                    // ~(1 shl 31), so it stands in where the lower bits use negative constants.
                    bitAf = bitAf and Int.MAX_VALUE
                }

                32 -> {
                    dailyGoalPopupSeenHu = stringAdapter.fromJson(reader)
                    // Key 32 starts the second mask at bit 0 again (32 - 32 = 0), so it uses the
                    // same -2 constant as key 0 but applies it to bitBe.
                    bitBe = bitBe and -2
                }

                33 -> {
                    dailyGoalPopupSeenHy = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -3
                }

                34 -> {
                    dailyGoalPopupSeenIt = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -5
                }

                35 -> {
                    dailyGoalPopupSeenJa = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -9
                }

                36 -> {
                    dailyGoalPopupSeenKo = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -17
                }

                37 -> {
                    dailyGoalPopupSeenNl = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -33
                }

                38 -> {
                    dailyGoalPopupSeenPt = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -65
                }

                39 -> {
                    dailyGoalPopupSeenRu = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -129
                }

                40 -> {
                    dailyGoalPopupSeenSv = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -257
                }

                41 -> {
                    dailyGoalSeen = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -513
                }

                42 -> {
                    hideAutoTorritraWarning = stringAdapter.fromJson(reader)
                    bitBe = bitBe and -1025
                }

                43 -> {
                    audioPlayed = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -2049
                }

                44 -> {
                    // Worked example: key 44 goes to bitBe because 44 / 32 = 1, at bit 44 - 32 =
                    // 12, and ~(1 shl 12) = ~4096 = -4097.
                    fontSize = intAdapter.fromJson(reader)
                    bitBe = bitBe and -4097
                }

                45 -> {
                    lessonCompleted = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -8193
                }

                46 -> {
                    lineHeight = intAdapter.fromJson(reader)
                    bitBe = bitBe and -16385
                }

                47 -> {
                    pagingMovesToKnown = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -32769
                }

                48 -> {
                    pagingPromptShown = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -65537
                }

                49 -> {
                    autoTorriTra = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -131073
                }

                50 -> {
                    showMilestonePopups = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -262145
                }

                51 -> {
                    // Index 51 is "rubyScript.zh-t": 51 - 32 = 19, and ~(1 shl 19) = ~524288 =
                    // -524289.
                    rubyScriptChineseT = intAdapter.fromJson(reader)
                    bitBe = bitBe and -524289
                }

                52 -> {
                    rubyScriptJa = intAdapter.fromJson(reader)
                    bitBe = bitBe and -1048577
                }

                53 -> {
                    rubyScriptKo = intAdapter.fromJson(reader)
                    bitBe = bitBe and -2097153
                }

                54 -> {
                    rubyScriptRu = intAdapter.fromJson(reader)
                    bitBe = bitBe and -4194305
                }

                55 -> {
                    rubyScriptHk = intAdapter.fromJson(reader)
                    bitBe = bitBe and -8388609
                }

                56 -> {
                    rubyScriptZh = intAdapter.fromJson(reader)
                    bitBe = bitBe and -16777217
                }

                57 -> {
                    rubyScriptSrp = intAdapter.fromJson(reader)
                    bitBe = bitBe and -33554433
                }

                58 -> {
                    rubyScriptHy = intAdapter.fromJson(reader)
                    bitBe = bitBe and -67108865
                }

                59 -> {
                    rubyScriptBg = intAdapter.fromJson(reader)
                    bitBe = bitBe and -134217729
                }

                60 -> {
                    rubyScriptUk = intAdapter.fromJson(reader)
                    bitBe = bitBe and -268435457
                }

                61 -> {
                    rubyScriptEl = intAdapter.fromJson(reader)
                    bitBe = bitBe and -536870913
                }

                62 -> {
                    lqShowRelatedPhrases = booleanAdapter.fromJson(reader)
                    bitBe = bitBe and -1073741825
                }

                63 -> {
                    sentVocabExpanded = booleanAdapter.fromJson(reader)
                    // Key 63 clears bitBe's sign bit, the same way key 31 does for bitAf; after
                    // this, a fully populated bitBe is 0.
                    bitBe = bitBe and Int.MAX_VALUE
                }

                64 -> {
                    showSpaces = booleanAdapter.fromJson(reader)
                    // Key 64 starts bitC at bit 0.
                    bitC = bitC and -2
                }

                65 -> {
                    showTranslitStatusAll = booleanAdapter.fromJson(reader)
                    bitC = bitC and -3
                }

                66 -> {
                    nwShowStatusBarOnMiniPopup = booleanAdapter.fromJson(reader)
                    bitC = bitC and -5
                }

                67 -> {
                    autoTTS = booleanAdapter.fromJson(reader)
                    bitC = bitC and -9
                }

                68 -> {
                    streakGoal = intAdapter.fromJson(reader)
                    // Key 68 goes to bitC bit 4 (68 - 64), and ~16 = -17. Its JSON name begins
                    // with "common:", and only that exact string matches it.
                    bitC = bitC and -17
                }

                69 -> {
                    readerViewMode = stringAdapter.fromJson(reader)
                    bitC = bitC and -33
                }

                70 -> {
                    readerWidgetMode = stringAdapter.fromJson(reader)
                    bitC = bitC and -65
                }

                71 -> {
                    viewMode = stringAdapter.fromJson(reader)
                    bitC = bitC and -129
                }

                72 -> {
                    widgetMode = stringAdapter.fromJson(reader)
                    bitC = bitC and -257
                }

                73 -> {
                    timezoneEnabled = booleanAdapter.fromJson(reader)
                    bitC = bitC and -513
                }

                74 -> {
                    newTimezone = stringAdapter.fromJson(reader)
                    bitC = bitC and -1025
                }

                75 -> {
                    aiSplitting = booleanAdapter.fromJson(reader)
                    bitC = bitC and -2049
                }

                76 -> {
                    lqMergeMeanings = booleanAdapter.fromJson(reader)
                    bitC = bitC and -4097
                }

                77 -> {
                    showContextualHints = booleanAdapter.fromJson(reader)
                    bitC = bitC and -8193
                }

                78 -> {
                    ttsPriorAudio = booleanAdapter.fromJson(reader)
                    // Key 78 is the last one and clears bit 14 with -16385 = ~16384. A key 79
                    // would take bit 15, and the completeness test would then have to compare bitC
                    // against -65536 (0xFFFF0000).
                    bitC = bitC and -16385
                }
            }
        }
        // endObject consumes the closing brace once hasNext reports no more names. This leaves the
        // reader just past this object for whatever adapter is reading around it.
        reader.endObject()
        // The direct path requires every bit of bitAf and bitBe to be cleared and bitC to equal
        // 0xFFFF8000, meaning bits 0–14 cleared and 15–31 untouched; together that is all 79 keys
        // present. Example: JSON lacking only "web:reader:settings.ttsPriorAudio" leaves bitC bit
        // 14 set, so bitC is 0xFFFFC000 = -16384, and the reflective path runs even though 78 keys
        // were read.
        return if (bitAf == 0 && bitBe == 0 && bitC == -32768) {
            // Every argument here comes straight from the decoded JSON, and no defaults apply on
            // this path. Several parameter names differ from their keys, for example
            // lqMergeMeanings goes to mergeMeanings, showContextualHints to cwtMeanings and
            // ttsPriorAudio to stopAudioToPlayTTS, so match by position in options when adding a
            // field.
            ProfileSettings(
                webBannersBetaLangBannersAf = betaLangBannersAf,
                webBannersBetaLangBannersBe = betaLangBannersBe,
                webBannersBetaLangBannersHy = betaLangBannersHy,
                webBannersBetaLangBannersSl = betaLangBannersSl,
                webBannersBetaLangBannersMs = betaLangBannersMs,
                webBannersBetaLangBannersBg = betaLangBannersBg,
                webBannersBetaLangBannersSk = betaLangBannersSk,
                webBannersBetaLangBannersHrv = betaLangBannersHrv,
                webBannersBetaLangBannersGu = betaLangBannersGu,
                webBannersBetaLangBannersHu = betaLangBannersHu,
                webBannersBetaLangBannersIs = betaLangBannersIs,
                webBannersBetaLangBannersTl = betaLangBannersTl,
                webBannersBetaLangBannersKa = betaLangBannersKa,
                webBannersBetaLangBannersMk = betaLangBannersMk,
                webBannersBetaLangBannersHi = betaLangBannersHi,
                webBannersBetaLangBannersEo = betaLangBannersEo,
                webBannersBetaLangBannersSw = betaLangBannersSw,
                webBannersBetaLangBannersKm = betaLangBannersKm,
                webBannersBetaLangBannersVi = betaLangBannersVi,
                webBannersBetaLangBannersPa = betaLangBannersPa,
                webBannersBetaLangBannersGa = betaLangBannersGa,
                webGeneralSettingsStatsInterval = statsInterval,
                webGeneralSettingsTheme = theme,
                webLibraryRecentSearches = recentSearches,
                webReaderCountsLessonOpen = lessonOpen,
                webReaderDailyGoalPopupSeenAr = dailyGoalPopupSeenAr,
                webReaderDailyGoalPopupSeenCa = dailyGoalPopupSeenCa,
                webReaderDailyGoalPopupSeenDe = dailyGoalPopupSeenDe,
                webReaderDailyGoalPopupSeenEn = dailyGoalPopupSeenEn,
                webReaderDailyGoalPopupSeenEo = dailyGoalPopupSeenEo,
                webReaderDailyGoalPopupSeenEs = dailyGoalPopupSeenEs,
                webReaderDailyGoalPopupSeenFr = dailyGoalPopupSeenFr,
                webReaderDailyGoalPopupSeenHu = dailyGoalPopupSeenHu,
                webReaderDailyGoalPopupSeenHy = dailyGoalPopupSeenHy,
                webReaderDailyGoalPopupSeenIt = dailyGoalPopupSeenIt,
                webReaderDailyGoalPopupSeenJa = dailyGoalPopupSeenJa,
                webReaderDailyGoalPopupSeenKo = dailyGoalPopupSeenKo,
                webReaderDailyGoalPopupSeenNl = dailyGoalPopupSeenNl,
                webReaderDailyGoalPopupSeenPt = dailyGoalPopupSeenPt,
                webReaderDailyGoalPopupSeenRu = dailyGoalPopupSeenRu,
                webReaderDailyGoalPopupSeenSv = dailyGoalPopupSeenSv,
                webReaderDailyGoalSeen = dailyGoalSeen,
                webReaderHideAutoTorritraWarning = hideAutoTorritraWarning,
                webReaderSettingsAudioPlayed = audioPlayed,
                webReaderSettingsFontSize = fontSize,
                webReaderSettingsLessonCompleted = lessonCompleted,
                webReaderSettingsLineHeight = lineHeight,
                webReaderSettingsPagingMovesToKnown = pagingMovesToKnown,
                webReaderSettingsPagingPromptShown = pagingPromptShown,
                autoTorriTra = autoTorriTra,
                showMilestonePopups = showMilestonePopups,
                webReaderSettingsRubyScriptChineseTraditional = rubyScriptChineseT,
                webReaderSettingsRubyScriptJa = rubyScriptJa,
                webReaderSettingsRubyScriptKo = rubyScriptKo,
                webReaderSettingsRubyScriptRu = rubyScriptRu,
                webReaderSettingsRubyScriptHk = rubyScriptHk,
                webReaderSettingsRubyScriptMandarin = rubyScriptZh,
                webReaderSettingsRubyScriptSerbian = rubyScriptSrp,
                webReaderSettingsRubyScriptArmenian = rubyScriptHy,
                webReaderSettingsRubyScriptBulgarian = rubyScriptBg,
                webReaderSettingsRubyScriptUkrainian = rubyScriptUk,
                webReaderSettingsRubyScriptGreek = rubyScriptEl,
                lqShowRelatedPhrases = lqShowRelatedPhrases,
                sentVocabExpanded = sentVocabExpanded,
                showSpaces = showSpaces,
                showTranslitStatusAll = showTranslitStatusAll,
                nwShowStatusBarOnMiniPopup = nwShowStatusBarOnMiniPopup,
                autoTTS = autoTTS,
                webReaderSettingsStreakGoal = streakGoal,
                webReaderViewMode = readerViewMode,
                webReaderWidgetMode = readerWidgetMode,
                webViewMode = viewMode,
                webWidgetMode = widgetMode,
                timezoneEnabled = timezoneEnabled,
                newTimezone = newTimezone,
                aiSplitting = aiSplitting,
                mergeMeanings = lqMergeMeanings,
                cwtMeanings = showContextualHints,
                stopAudioToPlayTTS = ttsPriorAudio,
            )
        } else {
            // This looks up the synthetic constructor Kotlin generates for a class with default
            // parameter values. Its parameters are the 79 declared types in order, then one
            // primitive int mask per 32 parameters (three for 79), then a
            // DefaultConstructorMarker. The classes must match that signature exactly. If
            // ProfileSettings' parameter list diverges from this list, getDeclaredConstructor
            // throws NoSuchMethodException on the first read that lacks a key, not when the
            // adapter is created.
            val localConstructor: Constructor<ProfileSettings> =
                this.constructor ?: ProfileSettings::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java,
                ).also {
                    // Storing the constructor here lets later partial reads skip
                    // getDeclaredConstructor; reads with all 79 keys never reach this branch.
                    this.constructor = it
                }
            // Arguments follow the type list: 79 values, the three masks, then null for the
            // DefaultConstructorMarker slot. Where a mask bit is still set, the constructor
            // ignores the passed value and evaluates that property's default; where it is cleared,
            // the decoded value is used. For {} all three masks stay -1, so every property takes
            // its default. An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException.
            localConstructor.newInstance(
                betaLangBannersAf,
                betaLangBannersBe,
                betaLangBannersHy,
                betaLangBannersSl,
                betaLangBannersMs,
                betaLangBannersBg,
                betaLangBannersSk,
                betaLangBannersHrv,
                betaLangBannersGu,
                betaLangBannersHu,
                betaLangBannersIs,
                betaLangBannersTl,
                betaLangBannersKa,
                betaLangBannersMk,
                betaLangBannersHi,
                betaLangBannersEo,
                betaLangBannersSw,
                betaLangBannersKm,
                betaLangBannersVi,
                betaLangBannersPa,
                betaLangBannersGa,
                statsInterval,
                theme,
                recentSearches,
                lessonOpen,
                dailyGoalPopupSeenAr,
                dailyGoalPopupSeenCa,
                dailyGoalPopupSeenDe,
                dailyGoalPopupSeenEn,
                dailyGoalPopupSeenEo,
                dailyGoalPopupSeenEs,
                dailyGoalPopupSeenFr,
                dailyGoalPopupSeenHu,
                dailyGoalPopupSeenHy,
                dailyGoalPopupSeenIt,
                dailyGoalPopupSeenJa,
                dailyGoalPopupSeenKo,
                dailyGoalPopupSeenNl,
                dailyGoalPopupSeenPt,
                dailyGoalPopupSeenRu,
                dailyGoalPopupSeenSv,
                dailyGoalSeen,
                hideAutoTorritraWarning,
                audioPlayed,
                fontSize,
                lessonCompleted,
                lineHeight,
                pagingMovesToKnown,
                pagingPromptShown,
                autoTorriTra,
                showMilestonePopups,
                rubyScriptChineseT,
                rubyScriptJa,
                rubyScriptKo,
                rubyScriptRu,
                rubyScriptHk,
                rubyScriptZh,
                rubyScriptSrp,
                rubyScriptHy,
                rubyScriptBg,
                rubyScriptUk,
                rubyScriptEl,
                lqShowRelatedPhrases,
                sentVocabExpanded,
                showSpaces,
                showTranslitStatusAll,
                nwShowStatusBarOnMiniPopup,
                autoTTS,
                streakGoal,
                readerViewMode,
                readerWidgetMode,
                viewMode,
                widgetMode,
                timezoneEnabled,
                newTimezone,
                aiSplitting,
                lqMergeMeanings,
                showContextualHints,
                ttsPriorAudio,
                bitAf,
                bitBe,
                bitC,
                null,
            )
        }
    }

    /**
     * Writes one JSON object holding all 79 names in options order. Each name is followed by the
     * property that fromJson fills from that key, using the same adapter, so both directions apply
     * the same key-to-property pairs.
     */
    override fun toJson(
        writer: JsonWriter,
        value: ProfileSettings?,
    ) {
        // A null value is rejected with NullPointerException rather than written. The message
        // points to nullSafe(), Moshi's wrapper that writes JSON null itself before this method is
        // reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The JsonWriter expects each name call to be followed by exactly one value, so every
        // writer.name below is immediately followed by one adapter.toJson call.
        writer.beginObject()
        // Same index order as options, starting with the 21 betaLangBanners flags. Keeping the two
        // lists aligned makes read and write easy to compare line by line.
        writer.name("web:banners:betaLangBanners.af")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersAf)
        writer.name("web:banners:betaLangBanners.be")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersBe)
        writer.name("web:banners:betaLangBanners.hy")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersHy)
        writer.name("web:banners:betaLangBanners.sl")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersSl)
        writer.name("web:banners:betaLangBanners.ms")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersMs)
        writer.name("web:banners:betaLangBanners.bg")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersBg)
        writer.name("web:banners:betaLangBanners.sk")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersSk)
        writer.name("web:banners:betaLangBanners.hrv")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersHrv)
        writer.name("web:banners:betaLangBanners.gu")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersGu)
        writer.name("web:banners:betaLangBanners.hu")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersHu)
        writer.name("web:banners:betaLangBanners.is")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersIs)
        writer.name("web:banners:betaLangBanners.tl")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersTl)
        writer.name("web:banners:betaLangBanners.ka")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersKa)
        writer.name("web:banners:betaLangBanners.mk")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersMk)
        writer.name("web:banners:betaLangBanners.hi")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersHi)
        writer.name("web:banners:betaLangBanners.eo")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersEo)
        writer.name("web:banners:betaLangBanners.sw")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersSw)
        writer.name("web:banners:betaLangBanners.km")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersKm)
        writer.name("web:banners:betaLangBanners.vi")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersVi)
        writer.name("web:banners:betaLangBanners.pa")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersPa)
        writer.name("web:banners:betaLangBanners.ga")
        booleanAdapter.toJson(writer, value.webBannersBetaLangBannersGa)
        // From here, the String, List and Int keys are written with the same adapters fromJson
        // used for them.
        writer.name("web:general:settings.statsInterval")
        stringAdapter.toJson(
            writer,
            value.webGeneralSettingsStatsInterval,
        )
        writer.name("web:general:settings.theme")
        stringAdapter.toJson(
            writer,
            value.webGeneralSettingsTheme,
        )
        writer.name("web:library:recentSearches")
        listOfStringAdapter.toJson(
            writer,
            value.webLibraryRecentSearches,
        )
        writer.name("web:reader:counts.lessonOpen")
        intAdapter.toJson(
            writer,
            value.webReaderCountsLessonOpen,
        )
        writer.name("web:reader:dailyGoalPopupSeen.ar")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenAr,
        )
        writer.name("web:reader:dailyGoalPopupSeen.ca")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenCa,
        )
        writer.name("web:reader:dailyGoalPopupSeen.de")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenDe,
        )
        writer.name("web:reader:dailyGoalPopupSeen.en")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenEn,
        )
        writer.name("web:reader:dailyGoalPopupSeen.eo")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenEo,
        )
        writer.name("web:reader:dailyGoalPopupSeen.es")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenEs,
        )
        writer.name("web:reader:dailyGoalPopupSeen.fr")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenFr,
        )
        writer.name("web:reader:dailyGoalPopupSeen.hu")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenHu,
        )
        writer.name("web:reader:dailyGoalPopupSeen.hy")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenHy,
        )
        writer.name("web:reader:dailyGoalPopupSeen.it")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenIt,
        )
        writer.name("web:reader:dailyGoalPopupSeen.ja")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenJa,
        )
        writer.name("web:reader:dailyGoalPopupSeen.ko")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenKo,
        )
        writer.name("web:reader:dailyGoalPopupSeen.nl")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenNl,
        )
        writer.name("web:reader:dailyGoalPopupSeen.pt")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenPt,
        )
        writer.name("web:reader:dailyGoalPopupSeen.ru")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenRu,
        )
        writer.name("web:reader:dailyGoalPopupSeen.sv")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalPopupSeenSv,
        )
        writer.name("web:reader:dailyGoalSeen")
        stringAdapter.toJson(
            writer,
            value.webReaderDailyGoalSeen,
        )
        writer.name("web:reader:hideAutoTorritraWarning")
        stringAdapter.toJson(
            writer,
            value.webReaderHideAutoTorritraWarning,
        )
        // audioPlayed is written through the Boolean adapter, while the two keys just before it
        // use the String adapter, mirroring the adapter each key uses when read.
        writer.name("web:reader:settings.audioPlayed")
        booleanAdapter.toJson(writer, value.webReaderSettingsAudioPlayed)
        writer.name("web:reader:settings.fontSize")
        intAdapter.toJson(writer, value.webReaderSettingsFontSize)
        writer.name("web:reader:settings.lessonCompleted")
        booleanAdapter.toJson(
            writer,
            value.webReaderSettingsLessonCompleted,
        )
        writer.name("web:reader:settings.lineHeight")
        intAdapter.toJson(writer, value.webReaderSettingsLineHeight)
        writer.name("web:reader:settings.pagingMovesToKnown")
        booleanAdapter.toJson(
            writer,
            value.webReaderSettingsPagingMovesToKnown,
        )
        writer.name("web:reader:settings.pagingPromptShown")
        booleanAdapter.toJson(
            writer,
            value.webReaderSettingsPagingPromptShown,
        )
        // Property names here drop the key's prefix (autoTorriTra, showMilestonePopups), but the
        // JSON name still carries the full "web:reader:settings." form that selectName must match
        // when reading.
        writer.name("web:reader:settings.autoTorriTra")
        booleanAdapter.toJson(writer, value.autoTorriTra)
        writer.name("web:reader:settings.showMilestonePopups")
        booleanAdapter.toJson(
            writer,
            value.showMilestonePopups,
        )
        // "zh-t" is written from webReaderSettingsRubyScriptChineseTraditional, the property
        // fromJson fills from index 51.
        writer.name("web:reader:settings.rubyScript.zh-t")
        intAdapter.toJson(
            writer,
            value.webReaderSettingsRubyScriptChineseTraditional,
        )
        writer.name("web:reader:settings.rubyScript.ja")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptJa)
        writer.name("web:reader:settings.rubyScript.ko")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptKo)
        writer.name("web:reader:settings.rubyScript.ru")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptRu)
        writer.name("web:reader:settings.rubyScript.hk")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptHk)
        // The "zh" key pairs with webReaderSettingsRubyScriptMandarin, and the srp, hy, bg, uk and
        // el keys below pair with the Serbian, Armenian, Bulgarian, Ukrainian and Greek
        // properties, as in fromJson.
        writer.name("web:reader:settings.rubyScript.zh")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptMandarin)
        writer.name("web:reader:settings.rubyScript.srp")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptSerbian)
        writer.name("web:reader:settings.rubyScript.hy")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptArmenian)
        writer.name("web:reader:settings.rubyScript.bg")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptBulgarian)
        writer.name("web:reader:settings.rubyScript.uk")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptUkrainian)
        writer.name("web:reader:settings.rubyScript.el")
        intAdapter.toJson(writer, value.webReaderSettingsRubyScriptGreek)
        writer.name("web:reader:settings.lqShowRelatedPhrases")
        booleanAdapter.toJson(
            writer,
            value.lqShowRelatedPhrases,
        )
        writer.name("web:reader:settings.sentVocabExpanded")
        booleanAdapter.toJson(
            writer,
            value.sentVocabExpanded,
        )
        writer.name("web:reader:settings.showSpaces")
        booleanAdapter.toJson(writer, value.showSpaces)
        writer.name("web:reader:settings.showTranslitStatusAll")
        booleanAdapter.toJson(
            writer,
            value.showTranslitStatusAll,
        )
        writer.name("web:reader:settings.nwShowStatusBarOnMiniPopup")
        booleanAdapter.toJson(
            writer,
            value.nwShowStatusBarOnMiniPopup,
        )
        writer.name("web:reader:settings.autoTTS")
        booleanAdapter.toJson(writer, value.autoTTS)
        // The one "common:"-prefixed key. It is written from webReaderSettingsStreakGoal, which
        // fromJson fills at index 68.
        writer.name("common:reader:settings.streakGoal")
        intAdapter.toJson(writer, value.webReaderSettingsStreakGoal)
        writer.name("web:reader:view.mode")
        stringAdapter.toJson(
            writer,
            value.webReaderViewMode,
        )
        writer.name("web:reader:widget.mode")
        stringAdapter.toJson(
            writer,
            value.webReaderWidgetMode,
        )
        writer.name("web:view.mode")
        stringAdapter.toJson(writer, value.webViewMode)
        writer.name("web:widget.mode")
        stringAdapter.toJson(
            writer,
            value.webWidgetMode,
        )
        // The two "apps:" keys carry a Boolean flag and a String timezone, written in that order
        // as options lists them.
        writer.name("apps:banners:newTimezone.enabled")
        booleanAdapter.toJson(
            writer,
            value.timezoneEnabled,
        )
        writer.name("apps:banners:newTimezone.timezone")
        stringAdapter.toJson(
            writer,
            value.newTimezone,
        )
        writer.name("web:reader:settings.aiSplitting")
        booleanAdapter.toJson(writer, value.aiSplitting)
        // Renamed properties: "lqMergeMeanings" comes from mergeMeanings, "showContextualHints"
        // from cwtMeanings and "ttsPriorAudio" from stopAudioToPlayTTS, the same pairs fromJson
        // uses.
        writer.name("web:reader:settings.lqMergeMeanings")
        booleanAdapter.toJson(
            writer,
            value.mergeMeanings,
        )
        writer.name("web:reader:showContextualHints")
        booleanAdapter.toJson(writer, value.cwtMeanings)
        writer.name("web:reader:settings.ttsPriorAudio")
        booleanAdapter.toJson(
            writer,
            value.stopAudioToPlayTTS,
        )
        // endObject closes the object opened above; a JSON null rejected by the earlier check
        // never reaches beginObject.
        writer.endObject()
    }

    /**
     * The capacity 37 is the exact output length: "GeneratedJsonAdapter(" is 21 characters,
     * "ProfileSettings" 15 and ")" 1, so the builder never has to grow.
     */
    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(")
            append(
                "ProfileSettings",
            )
            append(')')
        }
}

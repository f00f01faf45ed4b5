// Part of the analytics stand-in (see AnalyticsTracker): the property values that events carry.
package com.torritra.core.analytics.data

/**
 * Groups, as nested enums, the fixed property values that analytics events carry; each case keeps
 * its text in value, lowercase with spaces, which differs from the case's own name.
 */
object LqAnalyticsValues {
    enum class AdjustedStat(val value: String) { Listening("listening"), Reading("reading"), Speaking("speaking"), Writing("writing") }
    enum class AdjustedStatAction(val value: String) { Decrease("decrease"), Increase("increase") }
    enum class AdjustedStatLocation(val value: String) { StatsPage("stats page") }
    enum class GrammarOpenedPath(val value: String) { GrammarTag("grammar tag") }
    enum class LessonExitPath(val value: String) { LessonComplete("lesson complete") }
    enum class LessonPath(val value: String) { LessonComplete("lesson complete"), Unknown("unknown") }
    enum class LikeLocation(val value: String) { Library("library"), Search("search") }
    enum class StatDetail(val value: String) {
        Coins("coins"), KnownWords("known words"), Lingqs("lingqs"), LingqsLearned("lingqs learned"),
        Listening("listening"), Method("method"), MoreStats("more stats"), Reading("reading"),
        ReadingSpeed("reading speed"), Speaking("speaking"), StreakCalendar("streak calendar"),
        StudyTime("study time"), Writing("writing"),
    }
    enum class TorriTraCreatedLocation(val value: String) {
        Page("page"), PagingPrompt("paging prompt"), Sentence("sentence"), VocabImport("vocab import"),
    }
    enum class UpgradePopupSource(val value: String) {
        BlueWordClick("blue word click"), ChallengeSignupPopup("challenge signup popup"),
        ImportAfterLimit("import after limit"), PlaylistCreate("playlist create"),
        Registration("registration"), SentenceTranslation("sentence translation"),
    }
    enum class ValueOnOrNot(val value: String) { Yes("yes"), No("no") }
    enum class WordsPagingType(val value: String) { Page("page"), Sentence("sentence") }
}

package com.torritra.core.data.repository

import com.torritra.core.database.entity.ChallengeRankingEntity
import com.torritra.core.model.challenge.Challenge
import com.torritra.core.network.result.ResultBookChallengeBadges
import com.torritra.core.network.result.ResultChallenge
import kotlinx.coroutines.flow.Flow

/**
 * The challenges of the user's languages, which they join and leave (a book challenge with a book
 * of theirs), and the rankings in them. A challenge goes by its code (its slug).
 */
interface ChallengeRepository {
    /** Joins the challenge and fetches its ranking in the metric. */
    suspend fun joinChallenge(login: String?, id: Int?, slug: String?, metric: String?)
    /** Leaves the challenge in which the user stood at [rank]; those below them move up. */
    suspend fun leaveChallenge(rank: Int, slug: String?, language: String?)
    /** Every page of the challenges of the language and type, with the user's standing stored. */
    suspend fun networkChallenges(language: String?, type: String?): List<ResultChallenge>
    /** The first page of the challenge's ranking in the metric, stored in place of the one before. */
    suspend fun networkGetChallengeRanking(
        slug: String?,
        metric: String?,
        language: String?,
        bookTitle: String?,
        bookLanguage: String?,
    ): List<ChallengeRankingEntity>
    suspend fun networkJoinChallenge(slug: String?, language: String?): ResultChallenge
    suspend fun networkGetChallenge(slug: String?, language: String?): ResultChallenge
    /** The language's challenge of the type that runs now, if any. */
    suspend fun networkMonthlyChallenge(language: String?, type: String?): ResultChallenge?
    /** The language's monthly challenges that run on [date] (yyyy-MM-dd, a time may follow). */
    suspend fun fetchMonthlyChallenges(language: String, date: String): List<ResultChallenge> =
        networkChallenges(language, "monthly").filter { challenge ->
            val day = date.take(10)
            (challenge.startDate?.take(10) ?: day) <= day && day <= (challenge.endDate?.take(10) ?: day)
        }
    suspend fun joinBookChallenge(collectionId: Int, language: String?, slug: String?)
    /** Reads another of the user's books (courses) for the book challenge. */
    suspend fun changeBookChallenge(collectionId: Int, language: String?, slug: String?)
    suspend fun networkJoinBookChallenge(collectionId: Int, language: String?, slug: String?): ResultChallenge
    suspend fun networkChangeBookChallenge(collectionId: Int, language: String?, slug: String?): ResultChallenge
    suspend fun leaveBookChallenge(language: String?, slug: String?)
    suspend fun networkLeaveBookChallenge(language: String?, slug: String?)
    /** The badges of the book challenges that the user completed. */
    suspend fun networkBookChallengeBadges(): List<ResultBookChallengeBadges>
    /** Stores the user's standing in the challenge, one row for each of its targets. */
    suspend fun insertChallengeStat(language: String?, challenge: ResultChallenge?)

    // Challenges list
    /** The challenges of the last sync, and those of each sync after it. */
    fun observeChallenges(login: String?): Flow<List<Challenge>>
    /** Fetches the active language's challenges of the type for [observeChallenges]. */
    suspend fun syncChallenges(login: String?, type: String?)
}

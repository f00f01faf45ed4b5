/*
 * Talks to the challenge endpoints and mirrors the user's standing and the rankings in the
 * challenge table. Every call that returns a challenge passes it to insertChallengeStat, which
 * writes one row for each of the participant's targets, and each ranking fetch replaces the stored
 * rows of that challenge and metric. Joining fetches the ranking after the join, so the new
 * standing shows in it. The challenges list reads an in-memory list that syncChallenges fills from
 * every page of the active language.
 */
package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.database.dao.ChallengeDao
import com.torritra.core.database.entity.ChallengeRankingEntity
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.challenge.Challenge
import com.torritra.core.model.challenge.ChallengeStatus
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestBookChallengeJoin
import com.torritra.core.network.result.ResultBookChallengeBadges
import com.torritra.core.network.result.ResultChallenge
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class ChallengeRepositoryImpl @Inject constructor(
    private val api: ApiService,
    private val challengeDao: ChallengeDao,
    private val profileStore: ProfileStore,
) : ChallengeRepository {

    override suspend fun joinChallenge(login: String?, id: Int?, slug: String?, metric: String?) {
        // No language is passed, so the ranking below takes the language from the server's answer.
        val challenge = networkJoinChallenge(slug, null)
        networkGetChallengeRanking(slug, metric, challenge.language, null, null)
    }

    override suspend fun leaveChallenge(rank: Int, slug: String?, language: String?) {
        // orThrow makes a failed leave throw before any stored ranking is touched.
        api.leaveChallenge(slug.orEmpty()).orThrow()
        // Entries above the user's rank stay, the user's own is deleted, and each one below moves
        // up a place: leaving at 3 keeps 1 and 2, deletes 3, and turns 4 into 3 and 5 into 4.
        for (entry in challengeDao.getRankings(slug.orEmpty())) {
            if (entry.rank < rank) continue
            challengeDao.deleteRanking(entry)
            if (entry.rank > rank) challengeDao.insertRankings(listOf(entry.copy(rank = entry.rank - 1)))
        }
    }

    override suspend fun networkChallenges(language: String?, type: String?): List<ResultChallenge> {
        val challenges = mutableListOf<ResultChallenge>()
        var page = 1
        // At least one page is always asked for; pages follow from 1 until the answer has no next
        // page.
        do {
            val results = api.challenges(language, type, page++)
            challenges += results.results.orEmpty()
        } while (results.next != null)
        // Stats are stored only after every page has arrived, so a failure on any page stores none
        // of them.
        challenges.forEach { insertChallengeStat(language, it) }
        return challenges
    }

    override suspend fun networkGetChallengeRanking(
        slug: String?,
        metric: String?,
        language: String?,
        bookTitle: String?,
        bookLanguage: String?,
    ): List<ChallengeRankingEntity> {
        val code = slug.orEmpty()
        // Only the first page of the ranking is fetched and stored.
        val ranking = api.challengeRanking(code, metric, 1).results.orEmpty()
        // The old rows go only after the fetch succeeds, so a failed fetch leaves them, and no
        // participant who left stays among the new rows.
        challengeDao.deleteRankings(code, metric.orEmpty())
        // A book challenge's entry names the book its participant reads.
        val entries = ranking.map {
            val book = it.extra?.book?.bookObject
            ChallengeRankingEntity(
                challengeCode = code, metric = metric.orEmpty(), rank = it.rank, language = language.orEmpty(),
                profile = it.profile, score = it.score.toInt(), scoreBehindLeader = it.scoreBehindLeader?.toIntOrNull() ?: 0,
                isCompleted = it.isCompleted, bookTitle = book?.title ?: bookTitle.orEmpty(),
                bookLanguage = book?.language ?: bookLanguage.orEmpty(),
            )
        }
        challengeDao.insertRankings(entries)
        return entries
    }

    /**
     * Without a language, the one that the server gives for the challenge is stored.
     */
    override suspend fun networkJoinChallenge(slug: String?, language: String?): ResultChallenge =
        api.joinChallenge(slug.orEmpty()).also { insertChallengeStat(language ?: it.language, it) }

    override suspend fun networkGetChallenge(slug: String?, language: String?): ResultChallenge =
        api.challenge(slug.orEmpty()).also { insertChallengeStat(language ?: it.language, it) }

    /**
     * Only the first page is searched, for the first challenge whose status is "active"; null when
     * there is none.
     */
    override suspend fun networkMonthlyChallenge(language: String?, type: String?): ResultChallenge? =
        api.challenges(language, type, 1).results?.firstOrNull { it.status == "active" }

    override suspend fun joinBookChallenge(collectionId: Int, language: String?, slug: String?) {
        val challenge = networkJoinBookChallenge(collectionId, language, slug)
        // The ranking fetched is the one of the metric that the participant's hit target names.
        networkGetChallengeRanking(slug, challenge.participant?.stats?.hitTarget?.code, language, null, null)
    }

    override suspend fun changeBookChallenge(collectionId: Int, language: String?, slug: String?) {
        networkChangeBookChallenge(collectionId, language, slug)
    }

    override suspend fun networkJoinBookChallenge(collectionId: Int, language: String?, slug: String?): ResultChallenge =
        api.joinBookChallenge(slug.orEmpty(), RequestBookChallengeJoin(collectionId)).also { insertChallengeStat(language, it) }

    /** The server takes the book in place of the one before when the user has joined. */
    override suspend fun networkChangeBookChallenge(collectionId: Int, language: String?, slug: String?): ResultChallenge =
        networkJoinBookChallenge(collectionId, language, slug)

    override suspend fun leaveBookChallenge(language: String?, slug: String?) {
        networkLeaveBookChallenge(language, slug)
        // Stored rankings are deleted only after the server accepted the leave.
        challengeDao.deleteChallengeRankings(slug.orEmpty())
    }

    override suspend fun networkLeaveBookChallenge(language: String?, slug: String?) {
        api.leaveChallenge(slug.orEmpty()).orThrow()
    }

    override suspend fun networkBookChallengeBadges(): List<ResultBookChallengeBadges> = api.bookChallengeBadges()

    override suspend fun insertChallengeStat(language: String?, challenge: ResultChallenge?) {
        // A challenge that the user has not joined has no participant, and nothing is stored.
        val participant = challenge?.participant ?: return
        val book = participant.extra?.book?.bookObject
        // Null targets are skipped. The rank is the participant's, else the challenge's, the score
        // is cut to an Int, and a target counts as completed only at a progress of 1.0 or more, so
        // 0.99 is not.
        val rows = participant.stats?.targets.orEmpty().filterNotNull().map { target ->
            ChallengeRankingEntity(
                challengeCode = challenge.code.orEmpty(), metric = target.code.orEmpty(), rank = participant.rank ?: challenge.rank,
                language = language.orEmpty(), profile = null, score = (target.actual ?: 0.0).toInt(),
                isCompleted = (target.progress ?: 0.0) >= 1.0, bookTitle = book?.title.orEmpty(), bookLanguage = book?.language.orEmpty(),
            )
        }
        challengeDao.insertRankings(rows)
    }

    // Challenges list
    private val challenges = MutableStateFlow<List<Challenge>>(emptyList())

    override fun observeChallenges(login: String?): Flow<List<Challenge>> = challenges

    override suspend fun syncChallenges(login: String?, type: String?) {
        // A challenge with a participant is shown as joined, and its display title is preferred to
        // its title.
        challenges.value = networkChallenges(profileStore.activeLanguage(), type).map {
            val status = if (it.participant != null) ChallengeStatus.Joined else ChallengeStatus.CanJoin
            Challenge(id = it.id, slug = it.code.orEmpty(), title = it.displayTitle ?: it.title.orEmpty(), status = status)
        }
    }
}

/**
 * Lets Hilt hand the singleton ChallengeRepositoryImpl wherever a ChallengeRepository is injected.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ChallengeRepositoryModule {
    @Binds
    abstract fun challengeRepository(repository: ChallengeRepositoryImpl): ChallengeRepository
}

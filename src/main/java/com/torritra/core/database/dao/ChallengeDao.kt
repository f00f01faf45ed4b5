/*
 * Reads and writes challenge_rankings, whose rows are keyed by challenge code, metric and rank.
 * Reads return a whole challenge sorted by rank. Deletes work on one row, on one metric of a
 * challenge, or on the whole challenge.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritra.core.database.entity.ChallengeRankingEntity

/** The rankings of the challenges, with the user's own standing in them. */
@Dao
abstract class ChallengeDao : BaseDao() {

    /**
     * Every metric of the challenge comes back together, so rank 1 of one metric and rank 1 of
     * another both come first.
     */
    @Query("SELECT * FROM challenge_rankings WHERE challengeCode = :code ORDER BY rank")
    abstract suspend fun getRankings(code: String): List<ChallengeRankingEntity>

    /**
     * A row with the same code, metric and rank is overwritten, but ranks missing from the new
     * list stay unless deleteRankings clears them first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRankings(rankings: List<ChallengeRankingEntity>)

    @Delete
    abstract suspend fun deleteRanking(ranking: ChallengeRankingEntity)

    /**
     * Clears one metric's board; other metrics of the same challenge stay.
     */
    @Query("DELETE FROM challenge_rankings WHERE challengeCode = :code AND metric = :metric")
    abstract suspend fun deleteRankings(code: String, metric: String)

    @Query("DELETE FROM challenge_rankings WHERE challengeCode = :code")
    abstract suspend fun deleteChallengeRankings(code: String)
}

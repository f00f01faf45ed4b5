/*
 * Room DAO for the cards table: batch writes that replace rows with the same term, batch deletes
 * by entity, and lookups by term or by linked word ids.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritra.core.database.entity.CardEntity

@Dao
abstract class CardDao : BaseDao() {

    /**
     * A card whose term is already stored overwrites that whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(cards: List<CardEntity>)

    /** The cards whose normalized text is that of one of the given words. */
    @Query("SELECT cards.* FROM cards INNER JOIN words ON words.normalizedTerm = cards.normalizedText WHERE words.id IN (:wordIds)")
    abstract suspend fun getCardsForWords(wordIds: List<Int>): List<CardEntity>

    /**
     * Rows are matched by the primary key term; cards with no stored row are ignored.
     */
    @Delete
    abstract suspend fun deleteAll(cards: List<CardEntity>)

    /**
     * Exact, case-sensitive match on the primary key; returns null when no row has this term.
     */
    @Query("SELECT * FROM cards WHERE term = :term")
    abstract suspend fun getCard(term: String): CardEntity?
}

/*
 * Room data access for the playlists table, its playlists_playlist_items rows and the playlistSlug
 * column of playlists_progress. Flow methods re-emit whenever Room sees their tables change, while
 * suspend methods run once, and writes made through them reach observers of the Flows. Many reads
 * and writes match a row by id and language together, so one id can exist once per language, yet
 * the single-column updates match by id alone and so change that id in every language. The
 * is_synced column tracks local edits: updatePlaylistNameAndSlug sets it to 0, markPlaylistSynced
 * sets it to 1, and deletePlaylist only removes rows still at 0.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.torritra.core.database.entity.PlaylistEntity
import com.torritra.core.database.entity.PlaylistItemEntity
import com.torritra.core.database.entity.PlaylistItemLink
import com.torritra.core.database.entity.PlaylistTotals
import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.flow.Flow

@Dao
abstract class PlaylistDao : BaseDao() {
    /**
     * The caller builds the SQL, and its selected columns must map onto Playlist; the Flow re-runs
     * the query whenever the playlists table changes, since that is the only observed entity.
     */
    @RawQuery(observedEntities = [PlaylistEntity::class])
    abstract fun getPlaylistsFlow(query: SupportSQLiteQuery): Flow<List<Playlist>>

    /**
     * Matches on both id and language; the Flow emits null while no such row exists and emits
     * again once it appears.
     */
    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE playlists.id = :id AND language=:language")
    abstract fun getPlaylistFlow(language: String, id: Int): Flow<Playlist?>

    /**
     * Lists the language's playlists in ascending sort_order, the column that updateSortOrder and
     * updatePlaylistSortPosition write.
     */
    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE language=:language ORDER BY sort_order")
    abstract fun getPlaylistsByLanguageFlow(language: String): Flow<List<Playlist>>

    /**
     * Reads the stored count column of one playlist rather than counting its item rows.
     */
    @Transaction
    @Query("SELECT count FROM playlists WHERE id=:id AND language=:language")
    abstract fun getPlaylistCountFlow(
        language: String,
        id: Int
    ): Flow<Int>

    /**
     * Keeps only rows with locked = 0, while getLibraryPlaylistsFlow takes locked = 1, so for
     * those two values each playlist of the language lands in exactly one of the two lists.
     */
    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE language=:language AND locked = 0 ORDER BY sort_order")
    abstract fun getFavoritePlaylistsFlow(
        language: String
    ): Flow<List<Playlist>>

    /**
     * Returns rows with is_synced = 0, the set that markPlaylistSynced shrinks; there is no ORDER
     * BY, so list order is whatever SQLite returns.
     */
    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE language=:language AND is_synced = 0")
    abstract fun getUnsyncedPlaylistsFlow(language: String): Flow<List<Playlist>>

    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE language=:language AND locked = 1 ORDER BY sort_order")
    abstract fun getLibraryPlaylistsFlow(language: String): Flow<List<Playlist>>

    /**
     * Item rows are found by playlist_id plus language, the same key that clearPlaylistItems and
     * getPlaylistItems use.
     */
    @Transaction
    @Query("SELECT * FROM playlists_playlist_items WHERE playlist_id=:id AND language=:language")
    abstract fun getPlaylistItemsFlow(language: String, id: Int): Flow<List<PlaylistItemEntity>>

    /** The language's playlists whose item rows hold the lesson. */
    @Transaction
    @Query("SELECT id, title, description, author, sort_order, pinned, private_playlist, progress, completed, count, locked, icon, name, slug, language, is_synced FROM playlists WHERE language=:language AND id IN (SELECT playlist_id FROM playlists_playlist_items WHERE language=:language AND id=:lessonId) ORDER BY sort_order")
    abstract fun getLessonPlaylistsFlow(language: String, lessonId: Int): Flow<List<Playlist>>

    /**
     * DISTINCT collapses playlists that share a name, so two rows with the same name give one
     * entry.
     */
    @Transaction
    @Query("SELECT DISTINCT name FROM playlists WHERE language=:language")
    abstract fun getPlaylistNamesFlow(language: String): Flow<List<String>>

    /**
     * There is no language filter, so if the id exists in several languages Room maps the first
     * row the query returns.
     */
    @Transaction
    @Query("SELECT * FROM playlists WHERE id=:id")
    abstract suspend fun getPlaylist(id: Int): Playlist

    /**
     * Only unsynced rows are removed; once markPlaylistSynced has run for this id and language,
     * this call leaves the row in place.
     */
    @Transaction
    @Query("DELETE FROM playlists WHERE id=:id AND language=:language AND is_synced = 0")
    abstract suspend fun deletePlaylist(id: Int, language: String)

    @Transaction
    @Query("UPDATE playlists SET is_synced = 1 where id=:id AND language=:language")
    abstract suspend fun markPlaylistSynced(id: Int, language: String)

    /**
     * The slug alone decides, so a slug shared across languages is removed from all of them.
     */
    @Transaction
    @Query("DELETE FROM playlists WHERE playlists.slug = :slug ")
    abstract suspend fun deletePlaylistBySlug(slug: String)

    /**
     * Touches only the playlists table; the language's item rows are cleared separately by
     * deletePlaylistItemsByLanguage.
     */
    @Transaction
    @Query("DELETE FROM playlists WHERE language=:language")
    abstract suspend fun deleteLanguagePlaylists(language: String)

    @Transaction
    @Query("UPDATE playlists SET sort_order = :id WHERE id IN (:playlists)")
    abstract suspend fun updatePlaylistsOrder(id: Int, playlists: ArrayList<Int>)

    /**
     * LIMIT 1 returns a single row when the slug exists in several languages, or null when none
     * has it.
     */
    @Query("SELECT * FROM playlists WHERE slug = :slug LIMIT 1")
    abstract suspend fun findPlaylistBySlugAsync(slug: String): PlaylistEntity?

    @Query("SELECT * FROM playlists WHERE slug = :slug")
    abstract suspend fun getPlaylistBySlug(slug: String): PlaylistEntity?

    @Query("DELETE FROM playlists")
    abstract suspend fun deleteAllPlaylists()

    @Query("SELECT * FROM playlists WHERE id = :id AND language = :language")
    abstract suspend fun getPlaylistByIdAndLanguage(id: Int, language: String): PlaylistEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPlaylistEntities(playlists: ArrayList<PlaylistEntity>)

    /**
     * REPLACE lets a row with an existing key overwrite the stored one instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPlaylist(playlist: PlaylistEntity)

    /**
     * Room expands the list into placeholders, and an empty list matches no rows.
     */
    @Query("DELETE FROM playlists WHERE id IN (:ids)")
    abstract suspend fun deletePlaylistsByIds(ids: List<Int>)

    /**
     * Keeps only the listed ids for the language; with an empty list NOT IN matches every row, so
     * all of the language's playlists are deleted.
     */
    @Query("DELETE FROM playlists WHERE language = :language AND id NOT IN (:ids)")
    abstract suspend fun deletePlaylistsNotIn(language: String, ids: ArrayList<Int>)

    @Transaction
    @Query("DELETE FROM playlists WHERE language = :language AND is_synced = 1 AND playlists.slug NOT IN (SELECT slug FROM playlists WHERE language = :language)")
    abstract suspend fun removeStalePlaylists(language: String)

    /**
     * Matches by id alone, so every language's row with this id gets the description;
     * updatePlaylistIcon, updatePlaylistTitle and updatePlaylistSlug behave the same way.
     */
    @Query("UPDATE playlists SET description = :description WHERE id = :id")
    abstract suspend fun updatePlaylistDescription(id: Int, description: String)

    @Query("UPDATE playlists SET icon = :icon WHERE id = :id")
    abstract suspend fun updatePlaylistIcon(id: Int, icon: String)

    /**
     * Deletes all item rows of one playlist in one language and leaves other languages' items for
     * the same playlist id untouched.
     */
    @Query("DELETE FROM playlists_playlist_items WHERE playlist_id = :id AND language = :language")
    abstract suspend fun clearPlaylistItems(id: Int, language: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPlaylistItem(playlistItemLink: PlaylistItemLink)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPlaylistItemEntity(item: PlaylistItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPlaylistItemList(playlistItemLinks: List<PlaylistItemEntity>)

    /**
     * One-shot form of getPlaylistItemsFlow, but here the argument order is id first, then
     * language.
     */
    @Query("SELECT * FROM playlists_playlist_items WHERE playlist_id = :id AND language = :language")
    abstract suspend fun getPlaylistItems(id: Int, language: String): List<PlaylistItemEntity>

    /**
     * Here id is the item's own id, not playlist_id, so the item disappears from every playlist of
     * that language.
     */
    @Query("DELETE FROM playlists_playlist_items WHERE id = :id AND language = :language")
    abstract suspend fun deletePlaylistItem(id: Int, language: String)

    @Query("DELETE FROM playlists_playlist_items WHERE language = :language")
    abstract suspend fun deletePlaylistItemsByLanguage(language: String)

    /**
     * The ids are item ids, and an empty list deletes nothing.
     */
    @Query("DELETE FROM playlists_playlist_items WHERE language = :language AND id IN (:ids)")
    abstract suspend fun deletePlaylistItemsByIds(language: String, ids: ArrayList<Int>)

    /**
     * Scoped by playlist_slug instead of playlist_id: items of that playlist missing from ids are
     * removed, and an empty ids list removes all of them.
     */
    @Query("DELETE FROM playlists_playlist_items WHERE language = :language AND playlist_slug = :playlistSlug AND id NOT IN (:ids)")
    abstract suspend fun deletePlaylistItemsNotIn(language: String, playlistSlug: String, ids: ArrayList<Int>)

    /**
     * Runs the same statement as updatePlaylistSortPosition, writing sort_order, which drives the
     * ORDER BY of the list Flows.
     */
    @Query("UPDATE playlists SET sort_order = :sortOrder WHERE id=:id AND language = :language")
    abstract suspend fun updateSortOrder(id: Int, sortOrder: Int, language: String)

    /**
     * Writes position, a column separate from sort_order that none of this DAO's queries order by.
     */
    @Query("UPDATE playlists SET position = :position WHERE id=:id AND language = :language")
    abstract suspend fun updatePlaylistPosition(id: Int, position: Int, language: String)

    @Query("UPDATE playlists SET sort_order = :sortOrder WHERE id=:id AND language=:language")
    abstract suspend fun updatePlaylistSortPosition(id: Int, sortOrder: Int, language: String)

    @Query("UPDATE playlists SET title = :title WHERE id = :id")
    abstract suspend fun updatePlaylistTitle(id: Int, title: String)

    /**
     * Afterwards, language-filtered queries find the row under the new language, while its item
     * rows keep their old language value.
     */
    @Query("UPDATE playlists SET language = :language WHERE id = :id")
    abstract suspend fun updatePlaylistLanguage(id: Int, language: String)

    @Query("UPDATE playlists SET slug = :slug WHERE id = :id")
    abstract suspend fun updatePlaylistSlug(id: Int, slug: String)

    /**
     * Maps total_cards and total_known into PlaylistTotals, and returns null when the id has no
     * row.
     */
    @Query("SELECT total_cards, total_known FROM playlists WHERE id = :id")
    abstract suspend fun getLibraryData(id: Int): PlaylistTotals?

    @Query("UPDATE playlists SET progress = :progress WHERE id = :id")
    abstract suspend fun updatePlaylistProgress(id: Int, progress: Int)

    /**
     * Counts rows across every language, so an id stored in two languages counts twice.
     */
    @Query("SELECT count(id) FROM playlists")
    abstract suspend fun countPlaylists(): Int

    /**
     * Renames the playlist slug first, then moves the progress rows of
     * [oldSlug] in [language] over to [newSlug].
     */
    @Transaction
    open suspend fun updatePlaylistName(
        oldSlug: String,
        newSlug: String,
        language: String
    ) {
        // The @Transaction wrapper makes both updates commit together; this first one renames the
        // slug on playlist rows of every language.
        renamePlaylistSlug(oldSlug, newSlug)
        // Unlike the slug rename above, progress rows move only for the given language, so other
        // languages' progress keeps oldSlug.
        renamePlaylistProgressSlug(oldSlug, newSlug, language)
    }

    @Query("UPDATE playlists SET slug = :newSlug WHERE slug = :oldSlug")
    abstract suspend fun renamePlaylistSlug(
        oldSlug: String,
        newSlug: String
    )

    /**
     * playlists_progress uses the camel-case column playlistSlug and is matched together with
     * language.
     */
    @Query("UPDATE playlists_progress SET playlistSlug = :newSlug WHERE playlistSlug = :oldSlug AND language = :language")
    abstract suspend fun renamePlaylistProgressSlug(
        oldSlug: String,
        newSlug: String,
        language: String
    )

    /**
     * Rewrite `playlists.name` and `slug` for an existing row. Also marks
     * the row `is_synced = 0`.
     */
    @Query("UPDATE playlists SET name = :name, slug = :slug, is_synced = 0 WHERE id = :id")
    abstract suspend fun updatePlaylistNameAndSlug(
        id: Int,
        name: String,
        slug: String
    )
}

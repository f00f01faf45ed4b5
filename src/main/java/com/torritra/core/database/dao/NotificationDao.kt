/*
 * Stores notifications and reads one language's newest first. It also watches unread ones across
 * all languages and clears the isNew flag per language or per primary key.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritra.core.database.entity.NotificationEntity
import kotlinx.coroutines.flow.Flow

/** The user's notifications as the server last sent them, with what was read since. */
@Dao
abstract class NotificationDao : BaseDao() {
    /**
     * A row with the same key is overwritten, so isNew takes whatever value the incoming entity
     * holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(notifications: List<NotificationEntity>)

    /**
     * pk breaks ties between equal timestamps, higher pk first, so the same rows always fall
     * within the limit.
     */
    @Query("SELECT * FROM notification WHERE language = :language ORDER BY timestamp DESC, pk DESC LIMIT :limit")
    abstract fun observe(language: String, limit: Int): Flow<List<NotificationEntity>>

    /**
     * Not filtered by language, unlike observe and markAllRead.
     */
    @Query("SELECT * FROM notification WHERE isNew = 1")
    abstract fun observeUnread(): Flow<List<NotificationEntity>>

    @Query("UPDATE notification SET isNew = 0 WHERE language = :language")
    abstract suspend fun markAllRead(language: String)

    /**
     * ids are pk values; an empty list updates nothing.
     */
    @Query("UPDATE notification SET isNew = 0 WHERE pk IN (:ids)")
    abstract suspend fun markRead(ids: List<Int>)
}

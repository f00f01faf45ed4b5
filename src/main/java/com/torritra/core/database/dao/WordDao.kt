package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.torritra.core.database.entity.WordEntity

@Dao
abstract class WordDao : BaseDao() {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(words: List<WordEntity>)
}

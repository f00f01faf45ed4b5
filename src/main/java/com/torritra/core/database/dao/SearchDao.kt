package com.torritra.core.database.dao

import androidx.room.Dao

/** No code queries it yet. */
@Dao
abstract class SearchDao : BaseDao()

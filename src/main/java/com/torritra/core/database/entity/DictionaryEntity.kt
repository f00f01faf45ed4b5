package com.torritra.core.database.entity

import androidx.room.Entity

/**
 * A dictionary as one language uses it. state is 1 while the dictionary is active, 0 when it is
 * only available and -1 once it is removed.
 */
@Entity(tableName = "dictionaries", primaryKeys = ["languageCode", "id"])
data class DictionaryEntity(
    val languageCode: String,
    val id: Int,
    val languageId: Int = 0,
    val slug: String = "",
    val state: Int = 0,
    val progress: Int = 0,
)

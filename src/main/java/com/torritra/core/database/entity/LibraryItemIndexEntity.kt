package com.torritra.core.database.entity

import androidx.room.Entity

/** Links an item to the shelf or course (parentId) that lists it, at its position there. */
@Entity(tableName = "library_item_index", primaryKeys = ["parentId", "itemId"])
data class LibraryItemIndexEntity(
    val parentId: Int,
    val itemId: Int,
    val position: Int = 0,
)

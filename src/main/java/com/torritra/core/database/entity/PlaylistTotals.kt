package com.torritra.core.database.entity

import androidx.room.ColumnInfo

/** A playlist's card totals, as PlaylistDao.getLibraryData reads them. */
data class PlaylistTotals(
    @ColumnInfo(name = "total_cards")
    val totalCards: Int,
    @ColumnInfo(name = "total_known")
    val totalKnown: Int,
)

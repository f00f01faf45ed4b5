/*
 * Holds one content item's seven required statistics values, converted by
 * LessonStatsEntityJsonAdapter.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonStatsEntity(
  val contentId: Int,
  val readWords: Double,
  val lingqsCreated: Double,
  val knownWords: Double,
  val listeningTime: Double,
  val coinsNew: Double,
  val earnedCoins: Double
)

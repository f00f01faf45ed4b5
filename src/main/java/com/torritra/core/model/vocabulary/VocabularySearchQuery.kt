package com.torritra.core.model.vocabulary

import com.torritra.core.model.status.CardStatus
import com.squareup.moshi.JsonClass

/**
 * By default the status range runs from New to Known, and all five statuses are listed. course and
 * lesson start as a pair of nulls, and srsDate starts empty.
 */
@JsonClass(generateAdapter = true)
public data class VocabularySearchQuery (
  var minStatus: Int = CardStatus.New.value,
  var maxStatus: Int = CardStatus.Known.value,
  var criteria: VocabularySearch = VocabularySearch.Contains,
  val pageSize: Int = 20,
  var sortBy: VocabularySort = VocabularySort.AtoZ,
  var srsDate: String = "",
  var tags: MutableList<String> = mutableListOf(),
  val statuses: List<CardStatus> = listOf(CardStatus.New,CardStatus.Recognized, CardStatus.Familiar,
      CardStatus.Learned, CardStatus.Known),
  var course: Pair<String?, Int?> = Pair(null, null),
  var lesson: Pair<String?, Int?> = Pair(null, null),
  /** Lists the cards in a random order drawn from this seed; null keeps the order of [sortBy]. */
  var shuffleSeed: Int? = null,
)

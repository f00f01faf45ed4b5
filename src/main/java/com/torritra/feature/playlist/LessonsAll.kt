/*
 * Builds the whole list in memory, then emits it to the collector in a single call.
 */
package com.torritra.feature.playlist

import dto.LessonDto
import kotlinx.coroutines.flow.FlowCollector
import model.UnitDto
import java.util.TreeSet

/**
 * Orders lessons and units by position; at each position the first matching unit
 * contributes its lessons, followed by the first matching lesson.
 */
internal suspend fun PlaylistViewModel.emitAllLessons(
	collector: FlowCollector<List<LessonDto>>,
	lessonItems: List<LessonDto?>,
	unitItems: List<UnitDto?>,
	trigger: Unit
) {
	val lessons = mutableListOf<LessonDto>()

	val lessonIds = lessonItems.map { it?.position }.toMutableList()
	// Null units and null unit positions count as 0; lesson positions stay nullable.
	lessonIds.addAll(unitItems.map { it?.position ?: 0 })
	// Sorts and dedups positions, keeping one null first: [3, null, 0, 3] becomes [null, 0, 3].
	val set = TreeSet(IntegerComparator())
	set.addAll(lessonIds)
	set.toList().forEach {
		var unit: UnitDto? = null

		var lesson: LessonDto? = null
		var lessonCollection: List<LessonDto>? = null

		// Rescans all units for every position, costing positions times units.
		for (unitDto in unitItems) {
			if (unitDto != null) {
				if (unit == null && (unitDto.position ?: 0) == it) {
					unit = unitDto
				}
			}
		}

		for (lessonDto in lessonItems) {
			if (lessonDto != null) {
				// A lesson with a null position matches the null entry.
				if (lesson == null && lessonDto.position == it) {
					lesson = lessonDto
				}
			}
		}

		if (unit != null) {
			// Units absent from lessonsByUnit add nothing.
			lessonCollection = lessonsByUnit[unit.id]
			if (lessonCollection != null) {
				lessonCollection.forEach { lessonDto ->
					lessons.add(lessonDto)
				}
			}
		}

		if (lesson != null) {
			lessons.add(lesson)
		}

	}

	collector.emit(lessons)
}

/*
 * Names the filter categories, from status and sorting to tags and SRS date.
 */
package com.torritra.feature.settings

enum class FilterType {
    Status, SortBy, SearchTerm, Course, Tags, Lesson, ProviderSharedBy, LessonTags, Accent,
    SRSDate
}

package model

/** A lesson of a course to download: its audio ([audioUrl], null when it has none) and its text, when stored ([cachedContent]). */
data class CourseInfo(
    val id: Int,
    val audioUrl: String?,
    val cachedContent: String?,
)

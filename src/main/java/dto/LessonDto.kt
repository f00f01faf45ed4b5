package dto

/**
 * A lesson of a playlist as the server lists it: [position] is its place in the playlist, and
 * [originalUrl] the page that an imported lesson came from (it has no audio of its own then).
 */
data class LessonDto(
    val id: Int,
    val title: String? = null,
    val url: String = "",
    val audioUrl: String? = null,
    val originalUrl: String? = null,
    val imageUrl: String? = null,
    val duration: Int = 0,
    val collectionId: Int = 0,
    val collectionTitle: String? = null,
    val position: Int? = null,
) {
    /** The course that the lesson belongs to. */
    val courseId: Int get() = collectionId
}

/** Where a lesson of the playlist stands for the player: completed, and its audio on the device. */
data class LessonProgressDto(
    val lessonId: Int,
    val isCompleted: Boolean,
    val isDownloaded: Boolean,
)

package completion

/** What follows a lesson's completion in the reader: its remaining new words first, or the complete screen. */
enum class LessonCompletionState { NoBlueWords, WithBlueWords }

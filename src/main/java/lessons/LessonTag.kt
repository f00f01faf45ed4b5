package lessons

/** A tag of the language's lessons; the filters' "All" entry has [count] -1. */
data class LessonTag(val title: String? = null, val count: Int = 0)

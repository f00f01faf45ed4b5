package text

object StringUtils {
    /** [value] between [prefix] and [suffix], as the reader marks an image in its content. */
    fun wrapWith(prefix: String, value: String, suffix: String): String = prefix + value + suffix
}

package dates

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Now, in the local time, in [pattern]. */
fun formatNow(pattern: String): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))

/** A day (yyyy-MM-dd, a time may follow) as the server takes dates: its start, yyyy-MM-dd'T'HH:mm:ss. */
fun String.toApiDate(): String = take(10) + "T00:00:00"

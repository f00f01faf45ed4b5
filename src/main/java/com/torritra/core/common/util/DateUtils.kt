package com.torritra.core.common.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The dates and times that the screens show, compare and send. */
object DateUtils {

    /** The time now, in milliseconds since the epoch. */
    fun now(): Long = System.currentTimeMillis()
    fun currentTimeMillis(): Long = now()

    /** Today's date on this device, as yyyy-MM-dd, which sorts as the dates do. */
    fun today(): String = LocalDate.now().toString()

    /** Whole days since [time] (milliseconds since the epoch); a time never set (0) is no days ago. */
    fun daysSince(time: Long): Long = if (time == 0L) 0L else TimeUnit.MILLISECONDS.toDays(now() - time)

    /** [date] written with [pattern], such as yyyy-MM-dd. */
    fun format(date: LocalDate, pattern: String): String =
        date.format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))

    /**
     * The date of [timestamp], a time as the server writes it (ISO 8601, with or without an
     * offset), on this device's calendar and written with [pattern]; [form] is 1, the only form
     * the server sends. Text that is no such time is given back as it is.
     */
    fun formatDate(timestamp: String, form: Int, pattern: String): String {
        val instant = runCatching { Instant.parse(timestamp) }
            .recoverCatching { OffsetDateTime.parse(timestamp).toInstant() }
            .recoverCatching { LocalDateTime.parse(timestamp).atZone(ZoneId.systemDefault()).toInstant() }
            .getOrNull() ?: return timestamp
        return format(instant.atZone(ZoneId.systemDefault()).toLocalDate(), pattern)
    }

    /** A length of [millis] milliseconds as m:ss, or h:mm:ss from an hour on; blank for none. */
    fun formatDuration(millis: Long): String {
        if (millis <= 0L) return ""
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds % 60)
        } else {
            String.format(Locale.ROOT, "%d:%02d", minutes, seconds % 60)
        }
    }
}

package com.torritra.core.model

/** The file that a vocabulary export writes: comma-separated values, or tab-separated for Anki. */
enum class ExportType(val extension: String, val separator: String) {
    Csv("csv", ","),
    Anki("txt", "\t"),
}

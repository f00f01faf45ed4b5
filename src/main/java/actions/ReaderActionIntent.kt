package actions

/** What the reader's controls ask of the reader's view model (ReaderViewModel.onAction). */
sealed interface ReaderActionIntent {
    /** The lesson's sentences open for editing, their notes with them. */
    data object EditNote : ReaderActionIntent
}

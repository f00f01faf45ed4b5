package events

/** What the reader's controls ask of its pages (ReaderUiEventHandler). */
sealed class UiEvent {
    /** The settings' tap-to-page switch, on or off. */
    data class TapToPageChanged(val isEnabled: Boolean) : UiEvent()
}

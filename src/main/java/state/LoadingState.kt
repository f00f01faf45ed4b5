package state

/** Whether a step that the screen waits for (such as a purchase) is under way. */
enum class LoadingState {
    Loading,
    Loaded,
}

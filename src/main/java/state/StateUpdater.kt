package state

import kotlinx.coroutines.flow.MutableStateFlow

/** Puts a collected value into a view model's state, as its setting collectors do. */
object StateUpdater {
    /** [state] takes [value]; [onUpdated], when given, runs after. */
    fun <T> update(value: T, state: MutableStateFlow<T>, onUpdated: (() -> Unit)?) {
        state.value = value
        onUpdated?.invoke()
    }
}

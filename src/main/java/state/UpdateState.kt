package state

import kotlinx.coroutines.flow.MutableStateFlow

/** Sets [state] to [value]; [onChanged] runs when that changed it. */
fun <T> updateState(value: T, state: MutableStateFlow<T>, onChanged: ((T) -> Unit)?) {
    if (state.value == value) return
    state.value = value
    onChanged?.invoke(value)
}

package util

import kotlinx.coroutines.flow.MutableStateFlow

/** Sets a view model's condition flags from what it observes. */
object ConditionChecker {
    /** [condition] holds [value] from now on; [defaults] is the mask of defaulted arguments that the calls carry and changes nothing. */
    fun check(value: Boolean, condition: MutableStateFlow<Boolean>, defaults: Any?) {
        condition.value = value
    }
}

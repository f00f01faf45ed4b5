package com.torritra.core.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.navigation.fragment.findNavController

/** The base of the app's dialogs, shown as bottom sheets. */
abstract class BaseDialogFragment : BottomSheetDialogFragment() {

    /** Hands data back to the screen below, which reads it from its saved state under [key]. */
    fun <T> setNavigationResult(key: String = RESULT_KEY, data: T) {
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, data)
    }

    companion object {
        const val RESULT_KEY = "result"
    }
}

/*
 * For each move-blue-words dialog event, builds a dialog around an inflated switch that starts
 * from the view model's current setting. Toggling the switch is handed to
 * MoveBlueWordsCheckListener. The negative button only dismisses, while the positive button
 * dismisses and then asks the fragment's navigation handler to open settings.
 */
package com.torritra.feature.reader

import androidx.viewbinding.ViewBindings as ViewBinder
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import dialogs.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class LessonMenuSwitchCollector(
    private val fragment: ReaderFragment
) {
    suspend fun CoroutineScope.invoke() {
        fragment.viewModel.menuDelegate.moveBlueWordsDialogEvents().collectLatest { _ ->
            val viewInflated: View =
                LayoutInflater.from(fragment.requireContext()).inflate(2131624313, null, false)
            // The cast throws ClassCastException if the inflated root is not a LinearLayout, and
            // this root becomes the dialog's content view.
            val rootView: LinearLayout = viewInflated as LinearLayout
            // A missing switch throws before any dialog is built, and the message names the
            // expected resource.
            val moveBlueColorSwitch: SwitchMaterial =
                ViewBinder.findChildViewById<SwitchMaterial>(viewInflated, R.id.moveBlueColorSwitch)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " +
                            viewInflated.resources.getResourceName(R.id.moveBlueColorSwitch)
                    )
            // The checked state is set before the listener is attached, so the initial value is
            // not reported as a user toggle.
            moveBlueColorSwitch.isChecked = fragment.viewModel.isMoveBlueWordsEnabled()
            moveBlueColorSwitch.run {
                setOnCheckedChangeListener(MoveBlueWordsCheckListener(fragment))
            }
            val builder: DialogBuilder = DialogBuilder(fragment.requireActivity()).setView(rootView).setTitle(2132084403)
                .setNegativeButton(2132084482) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }.setPositiveButton(2132084063) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    fragment.navigationHandler.handle(NavigationEvent.OpenSettings)
                }
            builder.show()
        }
    }
}

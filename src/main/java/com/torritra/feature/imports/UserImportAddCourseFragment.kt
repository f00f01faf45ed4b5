/*
 * Shows a bottom sheet for adding a course during an import. The view is inflated from its layout,
 * and then onViewCreated limits the sheet's height and wires up both buttons. Cancel dismisses the
 * sheet, while confirm is handled by a ConfirmClickListener that receives the binding and this
 * fragment.
 */
package com.torritra.feature.imports

import com.torritra.core.ui.BaseBottomSheetFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.feature.imports.databinding.FragmentUserImportAddCourseBinding

import com.torritra.core.ui.viewBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class UserImportAddCourseFragment :
    Hilt_UserImportAddCourseFragment() {

    private val binding: FragmentUserImportAddCourseBinding by viewBinding(
        FragmentUserImportAddCourseBinding::bind
    )

    internal val viewModel: UserImportAddCourseViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_user_import_add_course, container, false)

    override fun onViewCreated(view: View) {
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let<View, Unit> { bottomSheet ->
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val height = resources.displayMetrics.heightPixels
            // Keeps the sheet 200 pixels shorter than the screen, so a 2000-pixel-tall display
            // gives a maxHeight of 1800.
            behavior.maxHeight = height - 200
            behavior.skipCollapsed = true
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        binding.confirmButton.setOnClickListener(
            ConfirmClickListener(
                binding,
                this
            )
        )
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme
}

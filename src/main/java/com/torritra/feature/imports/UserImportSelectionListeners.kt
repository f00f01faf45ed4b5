package com.torritra.feature.imports

import android.os.SystemClock
import android.view.View
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.torritra.feature.imports.databinding.FragmentUserImportAddCourseBinding
import com.torritra.feature.settings.vocabulary.VocabularyFilterSelectionAdapter

/** A course made in the add course sheet returns to the import form. */
internal class ImportResultListener(private val fragment: Fragment) : (String, android.os.Bundle) -> Unit {
    override fun invoke(requestKey: String, result: android.os.Bundle) {
        fragment.findNavController().popBackStack(R.id.userImportFragment, false)
    }
}

/** The selection screen's buttons: 0 closes it. */
internal class SelectionClickListener(private val id: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (id == 0) fragment.findNavController().popBackStack()
    }
}

/** Opens the add course sheet. */
internal class CourseClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.findNavController().navigate(R.id.userImportAddCourseFragment)
    }
}

/** A chosen option becomes the import's, and the form comes back; a typed query searches the options. */
internal class FilterSelectionListener(private val fragment: UserImportSelectionFragment) : VocabularyFilterSelectionAdapter.Listener {
    override fun onItemSelected(key: String) {
        fragment.viewModel.select(key)
        fragment.findNavController().popBackStack()
    }

    override fun onQueryChanged(query: String) {
        fragment.viewModel.tagQuery.value = query
    }
}

/** Confirming the add course sheet makes the typed name the import's course and closes the sheet. */
internal class ConfirmClickListener(
    private val binding: FragmentUserImportAddCourseBinding,
    private val fragment: UserImportAddCourseFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.updateCourseName(binding.courseNameInput.text.toString())
        fragment.dismiss()
        fragment.setFragmentResult("requestKey", bundleOf("name" to binding.courseNameInput.text.toString()))
    }
}

/** Back closes the screen once; presses that follow within half a second are ignored. */
fun Fragment.setupOnBackPressedCooldown() {
    var last = 0L
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            findNavController().popBackStack()
        }
    }
}

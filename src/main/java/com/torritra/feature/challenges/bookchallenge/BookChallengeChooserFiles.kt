package com.torritra.feature.challenges.bookchallenge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import kotlinx.coroutines.launch
import com.torritra.feature.challenges.R

/** Opens the courses page of the course type ("books" or "my_import") to choose the book from. */
class BookCourseTypeDirections(private val courseType: String) : NavDirections {
    override val actionId: Int = R.id.bookChallengeCoursesFragment
    override val arguments: Bundle get() = bundleOf("courseType" to courseType)
}

/** Picks a file (any document) to import as the book. */
fun filePickerIntent(): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")

/** The file picked goes into the chooser's state, by its name and its bytes. */
class ChooserResultCallback(private val fragment: BookChallengeChooserParentFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val uri = result.data?.data
        if (result.resultCode != Activity.RESULT_OK || uri == null) return
        val resolver = fragment.requireContext().contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty()
        fragment.lifecycleScope.launch { fragment.viewModel.updateSelectedFile(name, resolver, uri) }
    }
}

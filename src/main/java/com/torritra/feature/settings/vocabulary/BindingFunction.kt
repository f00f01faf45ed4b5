/*
 * Turns an inflated filter layout into its binding by finding the required list view under the
 * root, throwing before any binding is built if it is absent.
 */
package com.torritra.feature.settings.vocabulary

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.FragmentVocabularyFilterBinding

// Binds the fragment's root view, failing when the list view is missing.
object BindingFunction : (View) -> FragmentVocabularyFilterBinding {
    override fun invoke(view: View): FragmentVocabularyFilterBinding {
        val id = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, id)
        if (recyclerView == null) {
            // The message carries the resource name rather than the numeric ID.
            val missingId = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: ".plus(missingId))
        }
        // A root that is not a LinearLayout makes this cast throw.
        val rootView = view as LinearLayout
        return FragmentVocabularyFilterBinding(recyclerView)
    }
}

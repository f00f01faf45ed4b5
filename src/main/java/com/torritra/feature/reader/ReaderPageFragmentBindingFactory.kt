/*
 * Wraps FragmentReaderPageBinding.bind in a Function1 singleton, so code that takes a
 * view-to-binding function can build the generated fragment_reader_page binding from an already
 * inflated root view.
 */
package com.torritra.feature.reader

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.torritra.feature.reader.databinding.FragmentReaderPageBinding
import com.torritra.feature.reader.page.views.LessonTextView

// Binds fragment_reader_page layout
internal object ReaderPageFragmentBindingFactory : Function1<View, FragmentReaderPageBinding> {
    /**
     * bind looks up each of the layout's views by id under p0 and throws if a required view is
     * missing.
     */
    override fun invoke(p0: View): FragmentReaderPageBinding {
        return FragmentReaderPageBinding.bind(p0)
    }
}

package com.torritra.feature.settings.vocabulary

import android.view.KeyEvent
import android.widget.TextView

/** The search row's query goes to the adapter's listener when the keyboard's action is pressed. */
internal class VocabularyFilterEditorActionListener(private val adapter: VocabularyFilterSelectionAdapter) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        adapter.listener.onQueryChanged(view.text.toString())
        return true
    }
}

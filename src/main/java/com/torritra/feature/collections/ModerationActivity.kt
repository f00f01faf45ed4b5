package com.torritra.feature.collections

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Where a free account that has no lessons left learns how to earn more by moderating. */
class ModerationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.moderation_title)
        setContentView(TextView(this).apply { setText(R.string.moderation_text) })
    }
}

/*
 * Inflates the reader player card into this frame layout, keeps its view binding, and wires the
 * speed, back and forward buttons to a listener supplied from outside. Each click reads the
 * listener at click time, so setPlayerControlsListener may be called before or after setupViews,
 * and clicks do nothing while no listener is set.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.AnalyticsTracker
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.material.card.MaterialCardView
import com.torritra.feature.reader.databinding.CvReaderPlayerBinding as ReaderPlayerBinding
import com.torritra.feature.reader.PlayerControlsListener

class ReaderPlayerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs, 0) {
    val binding: ReaderPlayerBinding
    private var playerControlsListener: PlayerControlsListener? = null

    init {
        // Inflated without attaching to the root, so the card is added exactly once, by the
        // addView call below.
        val requireViewByIdCompat = LayoutInflater.from(context).inflate(R.layout.cv_reader_player, this, false)
        addView(requireViewByIdCompat)
        val view2 = requireViewByIdCompat as MaterialCardView
        // The binding is built from the inflated card, so its views are the children just added to
        // this layout.
        this.binding = ReaderPlayerBinding.bind(requireViewByIdCompat)
    }

    fun setPlayerControlsListener(listener: PlayerControlsListener) {
        playerControlsListener = listener
    }

    fun setupViews(analytics: AnalyticsTracker) {
        this.binding.btnSpeed.setOnClickListener { playerControlsListener?.onSpeedClicked() }
        this.binding.btnBack.setOnClickListener { playerControlsListener?.onBackClicked() }
        this.binding.btnForward.setOnClickListener { playerControlsListener?.onForwardClicked() }
    }
}

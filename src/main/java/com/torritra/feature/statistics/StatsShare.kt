package com.torritra.feature.statistics

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import coil.load
import coil.transform.RoundedCornersTransformation
import com.torritra.core.model.language.LanguageProgress
import com.torritra.core.ui.theme.AppTheme
import java.io.File
import kotlinx.coroutines.flow.StateFlow

/** The theme of the share page: the app's theme in its dark colours. */
@Composable
internal fun MainTheme(content: @Composable () -> Unit) = AppTheme(true, content)

/** The share page's numbers: the streak and today's coins, known words and cards. */
@Composable
internal fun StatsShare(viewModel: StatsShareViewModel) {
    val flags by viewModel.flags.collectAsState()
    val progress by viewModel.statsCharts.collectAsState()
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.share_streak, flags.first), color = Color.White)
        progress?.let {
            Text(stringResource(R.string.share_today, it.earnedCoins, it.knownWords, it.cardsCreated), color = Color.White)
        }
    }
}

/** Rings of today's (or the interval's) coins, known words and cards against their goals. */
@Composable
internal fun WidgetRadialChart(stats: StateFlow<LanguageProgress?>, daily: Boolean) {
    val progress by stats.collectAsState()
    val rings = progress?.let {
        listOf(
            Color(0xFFFFB300) to it.earnedCoins.toFloat() / it.earnedCoinsGoal,
            Color(0xFF43A047) to it.knownWords.toFloat() / it.knownWordsGoal,
            Color(0xFF1E88E5) to it.cardsCreated.toFloat() / it.cardsCreatedGoal,
        )
    }.orEmpty()
    Row(Modifier.padding(16.dp)) {
        Canvas(Modifier.size(120.dp)) {
            rings.forEachIndexed { i, (color, share) ->
                val inset = 14.dp.toPx() * i
                val arc = androidx.compose.ui.geometry.Size(size.width - 2 * inset, size.height - 2 * inset)
                val topLeft = androidx.compose.ui.geometry.Offset(inset, inset)
                drawArc(color.copy(alpha = 0.25f), 0f, 360f, false, topLeft, arc, style = Stroke(10.dp.toPx()))
                // A goal of 0 gives no share (NaN) or a full one (infinity): the ring shows full then.
                val sweep = if (share.isNaN()) 0f else 360f * share.coerceAtMost(1f)
                drawArc(color, -90f, sweep, false, topLeft, arc, style = Stroke(10.dp.toPx()))
            }
        }
        Text(stringResource(if (daily) R.string.share_daily else R.string.share_weekly), color = Color.White)
    }
}

/** The text shared with the image: the streak of [days] days. */
internal fun Context.getTrackActivityShareText(days: Int): String = getString(R.string.share_text, days)

/** Shares [text] on its own, when the user taps the tooltip that shows it. */
internal class ShareTextCallback(private val fragment: Fragment, private val text: String) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain")
        fragment.startActivity(Intent.createChooser(intent, null))
    }
}

internal fun ImageView.loadImage(avatar: String?, cornerRadius: Float) {
    load(avatar) { transformations(RoundedCornersTransformation(cornerRadius)) }
}

/** Draws this view into a PNG in the app's cache and gives its shareable address (the app's file provider). */
internal fun View.createUriFromLayout(): Uri {
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    val file = File(context.cacheDir, "shared/stats.png").apply { parentFile?.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

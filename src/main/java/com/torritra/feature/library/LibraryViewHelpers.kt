package com.torritra.feature.library

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.ui.ImageSize
import com.torritra.core.ui.TooltipContent
import com.torritra.core.ui.create
import com.torritra.core.ui.dpToPx
import com.torritra.feature.search.scaledImageUrl
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.MainActivity
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController

/** The library's view helpers: its dropdowns' visibility, the home's loader and its messages. */
fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

/** Runs [block] with the home activity when the fragment is shown in it. */
fun Fragment.ifMainActivity(block: (MainActivity) -> Unit) {
    (activity as? MainActivity)?.let(block)
}

fun Context.showMessageDialog(content: String) {
    MaterialAlertDialogBuilder(this).setMessage(content).setPositiveButton(android.R.string.ok, null).show()
}

/** Where the library opens a screen from. */
object Action {
    const val CONTENT_MENU = "content_menu"
    const val Shelf = "shelf"
}

/** Opens the settings; [from] names the place they are opened from, and they open the same from each. */
fun NavGraphController.navigateToSettingsFrom(from: String) = navigate(Destination.Settings(null))

/** The image to load for a row at [size]: the scaled one, else the original (the search's choice). */
fun resolveImageUrl(originalImageUrl: String?, imageUrl: String?, size: ImageSize): String? =
    scaledImageUrl(imageUrl, originalImageUrl, size)

/** Loads the image at [url] into this view at [alpha] (1 at most), its corners rounded by [cornerRadius] dp. */
fun ImageView.loadImage(url: String, alpha: Float, cornerRadius: Int) {
    this.alpha = alpha.coerceAtMost(1f)
    Glide.with(this).load(url).transform(RoundedCorners(dpToPx(context, cornerRadius).toInt().coerceAtLeast(1))).into(this)
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

/** Shows a note with an OK button. */
fun Context.showNoteDialog(content: String) = showMessageDialog(content)

/** The activity shares the screen with another app: too small for the player. */
val Activity.isActivityMini: Boolean get() = isInMultiWindowMode

/** Opens the player (the playlists, which play their lessons); [from] names the place it is opened from. */
fun NavGraphController.navigateToPlayer(from: String) = openTab(R.id.playlistFragment)

/** The tooltip of [step]; its texts are the same for every language ([lid]). */
fun buildTooltipContent(step: TooltipStep, context: Context, lid: String): TooltipContent = step.create(context, lid)

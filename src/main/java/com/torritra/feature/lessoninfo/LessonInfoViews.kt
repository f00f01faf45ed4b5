package com.torritra.feature.lessoninfo

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.torritra.core.common.util.DateUtils
import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.ImageSize
import com.torritra.feature.lessoninfo.databinding.FragmentLessonInfoBinding
import com.torritra.feature.lessoninfo.databinding.LessonInfoTagBinding

/** A failed load of the lesson's info: the message, the HTTP code, and the status. */
data class ErrorMessage(val message: String?, val errorCode: Int?, val status: DataResource.Status)

internal fun Fragment.showErrorDialog(error: ErrorMessage, onTryAgain: () -> Unit) {
    MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.lesson_info_error)
        .setMessage(error.message)
        .setPositiveButton(R.string.lesson_info_try_again) { _, _ -> onTryAgain() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

internal fun Fragment.showErrorSnackBar(error: ErrorMessage) {
    Snackbar.make(requireView(), error.message ?: getString(R.string.lesson_info_error), Snackbar.LENGTH_LONG).show()
}

/** Shows the view, or hides it keeping its space ([keepSpace]) or not. */
internal fun View.visible(show: Boolean, keepSpace: Boolean) {
    visibility = if (show) View.VISIBLE else if (keepSpace) View.INVISIBLE else View.GONE
}

internal fun View.isLaidOutCompat(): Boolean = ViewCompat.isLaidOut(this)

internal fun Long.formatDuration(): String = DateUtils.formatDuration(this)

/** The image to load for a lesson's cover; null when it has none. */
internal fun imageUrl(url: String?, language: String, size: ImageSize): String? = url?.takeIf { it.isNotBlank() }

/** The lesson's image, or its fallback when it has none. */
internal fun String?.imageUrlFor(fallback: String?, size: ImageSize): String? = imageUrl(this?.takeIf { it.isNotBlank() } ?: fallback, "", size)

/** Fits a cover that failed to load whole, so that the placeholder is not cropped. */
class LessonInfoImageListener(private val url: String?, private val fragment: LessonInfoFragment) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        if (fragment.view != null) fragment.binding.coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean) = false
}

typealias ThumbnailListener = LessonInfoImageListener

/** Once the subtitle is laid out: a cut subtitle opens whole on a tap. */
class LayoutListener(private val text: TextView, private val binding: FragmentLessonInfoBinding) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        text.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val lines = text.layout?.lineCount ?: 0
        if (lines > 0 && text.layout.getEllipsisCount(lines - 1) > 0) {
            binding.subtitleContainer.setOnClickListener { text.maxLines = Int.MAX_VALUE }
        }
    }
}

/** The lesson's tags, in a row. */
class LessonInfoAdapter(builder: Builder) : ListAdapter<String, LessonInfoAdapter.ViewHolder>(Diff) {
    /** How the tags are shown: as they are. */
    class Builder

    class ViewHolder(val binding: LessonInfoTagBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LessonInfoTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tag.text = getItem(position)
    }

    private object Diff : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}

/*
 * Renders lesson details into the fragment's bound views each time the view model emits a
 * lesson-info and counter pair. It reads the fragment's `viewModel`, `navArgs`, `binding` and
 * `lessonTagsAdapter`. It loads images through Glide. It also replaces every click listener, so
 * each listener captures the latest lesson and counter. The private-lesson block runs last, so the
 * states it hides or collapses win over anything set earlier in the same pass.
 */
package com.torritra.feature.lessoninfo

import com.torritra.core.ui.SpaceItemDecoration as SpacingDecoration
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.torritra.core.ui.ImageSize
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.gone
import com.torritra.core.ui.invisible
import com.torritra.core.ui.resolveColor
import com.torritra.core.ui.visible
import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends for as long as the flow is collected. The block has no suspending calls, so each
 * emission is rendered in full before the next is handled.
 */
suspend fun LessonInfoFragment.observeLessonInfo() {
    viewModel.lessonInfoFlow.collectLatest { pair ->
        val lessonInfo = pair?.first ?: return@collectLatest
        val lessonCounter = pair.second
        val thumbnail = navArgs.imageUrl
        val thumbnailFallback = navArgs.fallbackImageUrl

        // The cover is loaded here only when the nav args lack a usable thumbnail or fallback. For
        // example, an empty `imageUrl` triggers a load from the lesson info.
        if (thumbnail.isEmpty() || thumbnailFallback == null || thumbnailFallback.isEmpty()) {
            val coverUrl = lessonInfo.imageUrl.imageUrlFor(lessonInfo.imageFallback, ImageSize.Original)
            // A non-blank lesson URL is cropped to fill the view. A blank one shows whatever
            // `coverUrl` resolves to, fitted whole.
            if (!lessonInfo.imageUrl.isNullOrBlank()) {
                binding.coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                binding.coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            Glide.with(requireContext())
                .asBitmap()
                .load(coverUrl)
                .listener(ThumbnailListener(coverUrl, this))
                .into(binding.coverImage)
        }

        val subtitle = lessonInfo.subtitle
        if (subtitle != null) {
            // The subtitle container and text are shown or hidden on every emission by whether
            // the subtitle is blank.
            binding.subtitleContainer.visibility =
                if (subtitle.isBlank()) View.GONE else View.VISIBLE

            // The description is collapsed when the nav args carry a blank subtitle. The
            // private-lesson branch below can show it again.
            if (binding.descriptionContainer.visibility != View.GONE &&
                navArgs.subtitle.isBlank()
            ) {
                binding.descriptionContainer.visibility = View.GONE
            }

            // A private lesson with a non-blank subtitle gets formatted subtitle and translation
            // text and a visible description. Any other case collapses the description, overriding
            // the check above.
            if (lessonInfo.isPrivateLesson() && subtitle.isNotBlank()) {
                binding.subtitleText.text =
                    String.format(getString(R.string.lesson_subtitle), subtitle)

                binding.descriptionContainer.visible()
                binding.translationText.text =
                    String.format(getString(R.string.private_subtitle), subtitle)
            } else {
                binding.subtitleText.text = subtitle
                binding.descriptionContainer.gone()
            }

            binding.subtitleText.visibility =
                if (subtitle.isBlank()) View.GONE else View.VISIBLE
        }

        binding.titleText.text = lessonInfo.title

        binding.authorText.text = lessonInfo.author

        // A null word count sets all three bar maximums to 0.
        val wordsTotal = lessonInfo.wordCount ?: 0
        binding.knownWordsBar.max = wordsTotal
        binding.cardsBar.max = wordsTotal
        binding.newWordsBar.max = wordsTotal

        binding.statsText.text =
            String.format(
                getString(R.string.info_word_progress),
                lessonCounter?.completedCount ?: 0,
                lessonCounter?.totalCount ?: 0
            )

        // The duration is multiplied by 1000 before formatting, so a value of 90 is passed as
        // 90000. A blank result uses `INVISIBLE`, so the view keeps its layout space.
        val durationText = lessonInfo.duration.toLong().times(1000).formatDuration()
        binding.durationText.text = durationText
        binding.durationText.visibility =
            if (durationText.isNotBlank()) View.VISIBLE else View.INVISIBLE

        // `lessonsCount` both picks the plural form and fills its placeholder.
        binding.lessonsCountText.text =
            resources.getQuantityString(
                R.plurals.collection_lessons,
                lessonInfo.lessonsCount,
                lessonInfo.lessonsCount
            )

        Glide.with(requireContext())
            .asDrawable()
            .load(lessonInfo.thumbnailUrl)
            .centerCrop()
            .into(binding.thumbnail)

        // Only `"private"` or `"D"` take this branch. In that case the status container is made
        // invisible while its text is still set to `"PRIVATE"`.
        val isShared = lessonInfo.sharingStatus == "private" || lessonInfo.sharingStatus == "D"
        val statusText =
            if (isShared) {
                binding.statusContainer.invisible()
                "PRIVATE"
            } else {
                binding.statusContainer.visible()
                lessonInfo.statusLabel
            }
        binding.statusText.text = statusText

        val layoutManager =
            LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        binding.tagsRecyclerView.layoutManager = layoutManager
        // Only the decoration at index 0 is removed before a new one is added. With no other
        // decorations attached, repeated emissions therefore keep a single spacing decoration.
        if (binding.tagsRecyclerView.itemDecorationCount > 0) {
            binding.tagsRecyclerView.removeItemDecorationAt(0)
        }
        // 5 dp converted to pixels and truncated to an `Int`.
        val spacing = requireContext().dpToPx(5).toInt()
        binding.tagsRecyclerView.addItemDecoration(SpacingDecoration(spacing))
        binding.tagsRecyclerView.adapter = lessonTagsAdapter

        // A tag list of only blank entries hides the row; an empty list also passes all() and
        // hides it, while a null list or real tags show it.
        binding.tagsRecyclerView.visibility =
            if (lessonInfo.tags?.all { it.isBlank() } == true) View.GONE else View.VISIBLE

        // The list is submitted as-is, including null.
        lessonTagsAdapter.submitList(lessonInfo.tags)

        // The layout listener is registered only when the subtitle view is already laid out.
        if (binding.subtitleText.isLaidOutCompat()) {
            val onGlobalListener =
                LayoutListener(binding.subtitleText, binding)
            binding.subtitleText.viewTreeObserver.addOnGlobalLayoutListener(onGlobalListener)
        }

        binding.infoContainer.visibility =
            if (lessonInfo.level.isNullOrBlank()) View.GONE else View.VISIBLE

        if (lessonInfo.notes.isNullOrBlank()) {
            binding.notesContainer.gone()
        } else {
            binding.notesContainer.visible()
            binding.notesText.text = lessonInfo.notes
        }

        binding.levelText.text = lessonInfo.level

        if (lessonCounter?.isFavorite == true) {
            binding.favoriteButton.setImageDrawable(
                requireContext().getDrawable(R.drawable.ic_heart_icon)
            )
        } else {
            binding.favoriteButton.setImageDrawable(
                requireContext().getDrawable(R.drawable.ic_heart_stroke_icon)
            )
        }

        // A bookmarked lesson gets the filled icon tinted with `colorSecondaryVariant`. Otherwise
        // the stroke icon is shown with its tint cleared.
        if (lessonCounter?.isBookmarked == true) {
            binding.bookmarkButton.setImageDrawable(
                requireContext().getDrawable(R.drawable.ic_bookmark_added)
            )
            binding.bookmarkButton.setColorFilter(
                requireContext()
                    .resolveColor(R.attr.colorSecondaryVariant)
            )
        } else {
            binding.bookmarkButton.setImageDrawable(
                requireContext().getDrawable(R.drawable.ic_bookmark_stroke)
            )
            binding.bookmarkButton.clearColorFilter()
        }

        binding.editButton.setOnClickListener(ActionClick(this))

        binding.startButton.setOnClickListener(StartClick(this))

        binding.playButton.setOnClickListener(PlayClick(this, binding))

        binding.favoriteButton.setOnClickListener(
            FavoriteClick(lessonInfo, lessonCounter, this)
        )

        binding.likeButton.setOnClickListener(LikeClick(this, lessonInfo))

        // The listener is attached only when the counter exists and is not bookmarked. A null
        // counter or a bookmarked lesson leaves any earlier listener in place.
        if (lessonCounter?.isBookmarked == false) {
            binding.bookmarkButton.setOnClickListener(BookmarkClick(this))
        }

        // Shown on every emission; the private-lesson block below makes it invisible again.
        binding.lockView.visible()
        binding.lockView.setOnClickListener(ReviewClick(this))

        binding.infoContainer.setOnClickListener(InfoClick(this))

        binding.descriptionContainer.setOnClickListener(DeleteClick(this))

        binding.notesContainer.setOnClickListener(NotesClick(lessonInfo, this))

        // With a null counter, the counts and bar progress keep their earlier values, though the
        // bar maximums were still updated above. Progress changes are animated.
        if (lessonCounter != null) {
            binding.knownWordsCountText.text = lessonCounter.knownWordsCount.toString()
            binding.knownWordsBar.setProgress(lessonCounter.knownWordsCount, true)

            binding.newWordsCountText.text = lessonCounter.newWordsCount.toString()
            binding.newWordsBar.setProgress(lessonCounter.newWordsCount, true)

            binding.cardsCountText.text = lessonCounter.cardsCount.toString()
            binding.cardsBar.setProgress(lessonCounter.cardsCount, true)
        }

        // `invisible()` keeps the view's layout space, while `gone()` collapses it. Running this
        // last ensures these states stick for private lessons.
        if (lessonInfo.isPrivateLesson()) {
            binding.lockView.invisible()
            binding.favoriteButton.invisible()
            binding.bookmarkButton.invisible()
            binding.actionsContainer.invisible()
            binding.infoContainer.gone()
            binding.statsContainer.gone()
            binding.descriptionText.gone()
            binding.descriptionLabel.gone()
            binding.loadingView.root.gone()

            binding.startButton.text =
                getString(R.string.info_start_private_lesson)
        }
    }
}

/*
 * Turns the inflated reader root view into a FragmentReaderBinding. It looks up each child id in a
 * fixed order, casts each view to its expected widget type and collects the results as positional
 * constructor arguments. The shared id variable is set before each lookup so that a failure
 * message names the id that was just missed. The first absent required view aborts with a
 * NullPointerException, and later ids are never checked. Some ids are only checked for presence,
 * the definition panel's children are looked up under that panel, and the reader content view is
 * handed to FragmentReaderBindingChild.bind.
 */
package com.torritra.feature.reader

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBindings as ViewBinder
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import databinding.FragmentReaderBinding
import databinding.FragmentReaderBindingChild
import databinding.FragmentReaderBindingChild2

/**
 * Implemented as a Function1, so an instance can be passed wherever a View-to-binding function is
 * expected and can be called like one, for example ReaderFragmentBinding()(root).
 */
class ReaderFragmentBinding : Function1<View, FragmentReaderBinding> {
  /**
   * p0 is the root that everything is looked up from and is also the first constructor argument; a
   * null result for any required id below ends the call with an exception rather than returning a
   * partial binding.
   */
  override fun invoke(p0: View): FragmentReaderBinding {
    // Holds the id of the lookup in progress; the throw expressions read it, so it must be
    // assigned before each required lookup or the message would name the previous view.
    var id: Int
    // Used only for the definitionContent container, whose children are looked up under it rather
    // than under p0.
    var view: View?
    id = R.id.arrowUp
    // Pattern used for every required view: a null lookup throws with the full resource name, such
    // as the package followed by :id/arrowUp. A view of another class fails the as cast with
    // ClassCastException instead, because as T? admits only null or T.
    val arrowUp = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.block
    val block = ViewBinder.findChildView(p0, id) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.cancel
    val cancel = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.closeDefinition
    val closeDefinition = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.closeTranslation
    val closeTranslation = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.completedBottomSheet
    val completedBottomSheet = ViewBinder.findChildView(p0, id) as MaterialCardView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    val contentAudio = ViewBinder.findChildView(p0, R.id.contentAudio) as FragmentContainerView?
    id = R.id.contentBooks
    // Presence check only: the cast result is compared with null and then discarded, so the layout
    // must still contain contentBooks even though no field keeps it; the same holds for the other
    // bare if checks below.
    if (ViewBinder.findChildView(p0, id) as FragmentContainerView? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.contentDocuments
    if (ViewBinder.findChildView(p0, id) as FragmentContainerView? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.contentFeatured
    if (ViewBinder.findChildView(p0, id) as FragmentContainerView? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.contentReader
    // No cast here, so the plain View is accepted whatever its class.
    val contentReader = ViewBinder.findChildView(p0, id) ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    // The result of FragmentReaderBindingChild.bind goes into the binding, not contentReader
    // itself.
    val fragmentReaderBindingChild = FragmentReaderBindingChild.bind(contentReader)
    id = R.id.container
    val container = ViewBinder.findChildView(p0, id) as RelativeLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.content
    // StaticLayoutTextView, ReaderProgressBar and ReaderPlayerView are classes from this package,
    // so the layout must declare those exact classes or these casts throw.
    val content = ViewBinder.findChildView(p0, id) as StaticLayoutTextView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.definitionContent
    // Kept in view rather than checked at once, so that the definition panel's children can be
    // looked up under it before its binding is built.
    view = ViewBinder.findChildView(p0, id)
    val viewBinding: FragmentReaderBindingChild2 = if (view != null) {
      // Children of the definition panel are searched under view, and their error messages use
      // view's resources.
      id = R.id.definitionAuto
      val definitionAuto = ViewBinder.findChildView(view, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(id)))
      id = R.id.definitionHeader
      if (ViewBinder.findChildView(view, id) as RelativeLayout? == null) {
        throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(id)))
      }
      id = R.id.definitionPlaceholder
      if (ViewBinder.findChildView(view, id) as LinearLayout? == null) {
        throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(id)))
      }
      // Unchecked cast: the definitionContent container must itself be a LinearLayout or this
      // throws ClassCastException; it is passed as both the first and the third argument of
      // FragmentReaderBindingChild2.
      val definitionLayout = view as LinearLayout
      FragmentReaderBindingChild2(
        definitionLayout,
        definitionAuto,
        definitionLayout
      )
    } else {
      // Reached only when definitionContent is missing; id was last set at that lookup and only
      // the if branch reassigns it, so the message names definitionContent.
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }

    id = R.id.progressBar
    // This is the ReaderProgressBar that PageChangeListener resets and advances while the pager
    // scrolls.
    val progressBar = ViewBinder.findChildView(p0, id) as ReaderProgressBar? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readerPager
    val readerPager = ViewBinder.findChildView(p0, id) as ViewPager2? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingControls
    val readingControls = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingFocusModeCard
    // The discarded cast still enforces the class, so a view with this id that is not a
    // FrameLayout throws ClassCastException even though only its presence is needed.
    if (ViewBinder.findChildView(p0, id) as FrameLayout? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.readingFocusModeContent
    val readingFocusModeContent = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingFocusModePanel
    if (ViewBinder.findChildView(p0, id) as LinearLayout? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.readingFocusModePlay
    val readingFocusModePlay = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingFocusModeProgress
    val readingFocusModeProgress = ViewBinder.findChildView(p0, id) as CircularProgressIndicator? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingFontScale
    val readingFontScale = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingFontScaleIcon
    val readingFontScaleIcon = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.titleCompleted
    val titleCompleted = ViewBinder.findChildView(p0, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingTitleContainer
    val readingTitleContainer = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingTitle
    val readingTitle = ViewBinder.findChildView(p0, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.readingUpNext
    val readingUpNext = ViewBinder.findChildView(p0, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.scrollDownButton
    val scrollDownButton = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.scrollDownText
    val scrollDownText = ViewBinder.findChildView(p0, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.scrollUpButton
    if (ViewBinder.findChildView(p0, id) as LinearLayout? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.tabView
    val tabView = ViewBinder.findChildView(p0, id) as ComposeView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.tabViewContainer
    val tabViewContainer = ViewBinder.findChildView(p0, id) as FrameLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.textView
    val textView = ViewBinder.findChildView(p0, id) as ComposeView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.textViewContainer
    val textViewContainer = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.videoView
    val videoView = ViewBinder.findChildView(p0, id) as ReaderPlayerView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordContent
    val wordContent = ViewBinder.findChildView(p0, id) as ComposeView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordPlaceholder
    val wordPlaceholder = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordPlaceholderLayout
    val wordPlaceholderLayout = ViewBinder.findChildView(p0, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordPreview
    val wordPreview = ViewBinder.findChildView(p0, id) as ComposeView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordProgressBar
    val wordProgressBar = ViewBinder.findChildView(p0, id) as FrameLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.wordSheet
    if (ViewBinder.findChildView(p0, id) as ComposeView? == null) {
      throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    }
    id = R.id.youtubeContainer
    val youtubeContainer = ViewBinder.findChildView(p0, id) as RelativeLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    id = R.id.youtubeView
    val youtubeView = ViewBinder.findChildView(p0, id) as YouTubePlayerView? ?: throw NullPointerException("Missing required view with ID: ".plus(p0.getResources().getResourceName(id)))
    // Arguments are positional and must follow FragmentReaderBinding's constructor order exactly;
    // several neighbours share a type, such as the ImageViews and ComposeViews, so swapping two of
    // them would still compile yet bind fields to the wrong views.
    return FragmentReaderBinding(
      p0,
      arrowUp,
      block,
      cancel,
      closeDefinition,
      closeTranslation,
      completedBottomSheet,
      fragmentReaderBindingChild,
      container,
      content,
      viewBinding,
      progressBar,
      readerPager,
      readingControls,
      readingFocusModeContent,
      readingFocusModePlay,
      readingFocusModeProgress,
      readingFontScale,
      readingFontScaleIcon,
      titleCompleted,
      readingTitleContainer,
      readingTitle,
      readingUpNext,
      scrollDownButton,
      scrollDownText,
      tabView,
      tabViewContainer,
      textView,
      textViewContainer,
      videoView,
      wordContent,
      wordPlaceholder,
      wordPlaceholderLayout,
      wordPreview,
      wordProgressBar,
      youtubeContainer,
      youtubeView
    )
  }
}

package com.torritra.core.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.viewbinding.ViewBinding
import com.torritra.MainActivity
import com.torritra.core.model.settings.Theme

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** A view that takes touches again, or no longer (the reader page's controls). */
fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

fun View.setHeight(height: Int) {
    layoutParams = layoutParams.also { it.height = height }
}

/** Pixels for [pixels] density-independent pixels. */
fun dpToPx(context: Context, pixels: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels.toFloat(), context.resources.displayMetrics)

@JvmName("contextDpToPx")
fun Context.dpToPx(dp: Int): Float = dpToPx(this, dp)

fun Context.dp(dp: Int): Float = dpToPx(this, dp)

fun Context.convertDpToPixel(dp: Int): Float = dpToPx(this, dp)

/** Pixels for [sp] scaled pixels. */
fun Context.spToPx(sp: Int): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

/** The colour that the theme's attribute [attr] names. */
fun Context.getThemeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // An attribute that the theme doesn't hold (the code names some by number) takes the theme's
    // text colour, so that what it tints still shows.
    if (!theme.resolveAttribute(attr, value, true)) theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

fun Context.getColorFromAttr(@AttrRes attr: Int): Int = getThemeColor(attr)

@JvmName("contextResolveColor")
fun Context.resolveColor(@AttrRes attr: Int): Int = getThemeColor(attr)

fun resolveColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)

val Context.uiModeIsNight: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** The theme that shows now: dark in night mode. */
fun Context.appTheme(): Theme = ViewUtils.currentTheme(this)

/** Hides the home's bottom tabs while this screen shows. */
fun Fragment.hideBottomNavigation() {
    (activity as? MainActivity)?.hideBottomNavigation()
}

/** Navigates only when the current destination knows the action, so a double tap can't crash. */
fun NavController.navigateSafely(directions: NavDirections, navOptions: NavOptions?) {
    if (currentDestination?.getAction(directions.actionId) != null || graph.findNode(directions.actionId) != null) {
        navigate(directions.actionId, directions.arguments, navOptions)
    }
}

fun NavController.navigateSafe(directions: NavDirections, navOptions: NavOptions?) = navigateSafely(directions, navOptions)

/** The view helpers as the screens call them from Java-style code. */
object ViewUtils {
    fun show(view: View) = view.show()
    fun hide(view: View) = view.hide()
    fun isVisible(view: View): Boolean = view.isVisible()
    fun setHeight(view: View, height: Int) = view.setHeight(height)
    fun dpToPx(context: Context, pixels: Int): Float = com.torritra.core.ui.dpToPx(context, pixels)
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)
    fun themeColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)
    fun resolveColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)
    fun currentTheme(context: Context): Theme = if (context.uiModeIsNight) Theme.Dark else Theme.Light
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T) = fragment.viewBinding(bind)
    fun navigate(navController: NavController, directions: NavDirections, navOptions: NavOptions?) =
        navController.navigate(directions.actionId, directions.arguments, navOptions)
    fun navigateSafely(navController: NavController, directions: NavDirections, navOptions: NavOptions?) =
        navController.navigateSafely(directions, navOptions)
    fun navigateSafe(navController: NavController, directions: NavDirections, navOptions: NavOptions?) =
        navController.navigateSafely(directions, navOptions)
    fun findFragmentManager(fragment: Fragment): FragmentManager = fragment.childFragmentManager
    fun resizedImageUrl(imageUrl: String?, originalImageUrl: String?, size: ImageSize): String? =
        com.torritra.feature.search.scaledImageUrl(imageUrl, originalImageUrl, size)
    fun parentOf(fragment: Fragment): Fragment = fragment.requireParentFragment()
    fun isKeyboardVisible(view: View): Boolean =
        ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) == true

    /** Shows the drawable [resId] in [view] at [alpha], its corners rounded by [cornerRadius] dp. */
    fun loadImage(view: ImageView, @DrawableRes resId: Int, alpha: Float, cornerRadius: Int) {
        view.setImageResource(resId)
        view.alpha = alpha
        val radius = dpToPx(view.context, cornerRadius)
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        view.clipToOutline = true
    }
}

/** More view helpers as the screens call them from Java-style code. */
object ViewExtensions {
    fun visible(view: View) = view.visible()
    fun gone(view: View) = view.gone()
    fun invisible(view: View) = view.invisible()
    fun isVisible(view: View): Boolean = view.isVisible()
    fun dpToPx(context: Context, pixels: Int): Float = com.torritra.core.ui.dpToPx(context, pixels)
    fun colorFromAttr(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)
}

/** The colour that the theme's attribute [attr] names, at [alpha] (0-255). */
fun Context.colorFromAttr(@AttrRes attr: Int, alpha: Int): Int {
    // Used for backgrounds: an attribute that the theme doesn't hold takes the theme's background.
    val known = theme.resolveAttribute(attr, TypedValue(), true)
    return androidx.core.graphics.ColorUtils.setAlphaComponent(getThemeColor(if (known) attr else android.R.attr.colorBackground), alpha)
}

/** Lays [color] behind the [fragment]'s screen. */
fun applyColor(color: Int, fragment: Fragment) {
    fragment.view?.setBackgroundColor(color)
}

/** Whether the device's administrator restricts this app (a restricted profile). */
fun isRestrictedMode(fragment: Fragment): Boolean {
    val context = fragment.requireContext()
    val userManager = context.getSystemService(android.os.UserManager::class.java)
    return userManager?.getApplicationRestrictions(context.packageName)?.isEmpty == false
}

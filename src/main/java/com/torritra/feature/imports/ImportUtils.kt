package com.torritra.feature.imports

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.torritra.core.common.util.UrlValidator
import com.torritra.feature.imports.data.UserImportSourceType
import java.util.Locale

/** What the type screen hands to the import screen: the source and what the link or share gave. */
data class ImportRequest(val type: UserImportSourceType, val url: String, val text: String, val fromShare: Boolean)

/** Opens the import screen for [request]. */
fun NavController.navigateTo(request: ImportRequest, options: NavOptions?) = navigate(
    R.id.userImportFragment,
    bundleOf("type" to request.type.name, "url" to request.url, "text" to request.text),
    options,
)

object ImportUtils {
    /** The language of [code] in the user's own language. */
    fun displayName(context: Context, code: String): String =
        Locale(code).getDisplayLanguage(context.resources.configuration.locales[0]).replaceFirstChar { it.titlecase() }

    fun isValidUrl(url: String): Boolean = UrlValidator.isWebUrl(url)
}

fun String.isHttpUrl(): Boolean = UrlValidator.isWebUrl(this)

/** Text recognition reads the Latin, Chinese, Japanese, Korean and Devanagari scripts, not these languages' scripts. */
fun String.supportsOcr(): Boolean = this !in setOf("ar", "fa", "he", "ru", "uk", "el", "be", "bg", "sr", "ka", "hy", "th")

/** A message with a button that tries again. */
@Composable
fun UserImportMessage(message: String, background: Color, modifier: Modifier?, textAlign: TextAlign, onRetry: () -> Unit) {
    Text(text = message, modifier = modifier ?: Modifier, textAlign = textAlign, style = MaterialTheme.typography.bodyLarge)
    TextButton(onClick = onRetry) { Text(text = androidx.compose.ui.res.stringResource(R.string.common_retry)) }
}

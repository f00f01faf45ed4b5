package libraryui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.torritra.R

/** Opens the web page at [url] in the device's browser (the graph's web page destination). */
class WebViewDirections(private val url: String) : NavDirections {
    override val actionId: Int get() = R.id.webViewActivity
    override val arguments: Bundle get() = bundleOf("url" to url)
}

package bundleutil

import android.os.Bundle
import androidx.core.os.bundleOf

/** Bundles of analytics parameters. */
object Bundles {
    fun of(key: String, value: String?): Bundle = bundleOf(key to value)
}

package search

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import com.torritra.R

/** Opens the search in [activity]'s home with [query] typed in. */
object SearchLauncher {
    fun open(activity: FragmentActivity, query: String, filter: String?, requestCode: Int) {
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.searchFragment, bundleOf("query" to query))
    }
}

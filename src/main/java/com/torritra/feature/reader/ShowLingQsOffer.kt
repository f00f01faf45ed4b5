/*
 * On each offer event, shows a LingQsOfferFragment in the persistenLayer container, tagged with
 * its class name, unless a fragment with that tag is already there.
 */
package com.torritra.feature.reader

import android.os.Bundle
import com.torritra.core.premium.LingQsOfferFragment
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.FragmentReplacer
import com.torritra.core.ui.ViewUtils

internal suspend fun showLingQsOffer(fragment: ReaderFragment) {
    fragment.viewModel.offerDelegate.lingQsOfferEvents().collectLatest {
        val manager = ViewUtils.findFragmentManager(fragment)
        val bundle = Bundle()
        // The tag lookup makes repeat events no-ops while an offer is attached, and a null manager
        // means nothing is shown.
        val fragmentOld = manager?.findFragmentByTag(LingQsOfferFragment::class.java.name) as LingQsOfferFragment?
        if (fragmentOld == null) {
            val offerFragment = LingQsOfferFragment().apply { arguments = bundle }
            if (manager != null) {
                FragmentReplacer.showFragment(
                    manager,
                    offerFragment,
                    R.id.persistenLayer,
                    LingQsOfferFragment::class.java.name,
                    true,
                )
            }
        }
    }
}

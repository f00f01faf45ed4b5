package com.torritra.feature.playlist

import owners.OwnerProducer

class FragmentProvider(
    private val ownerProducer: OwnerProducer
) : Function0<PlaylistFragment> {
    /**
     * Throws ClassCastException if the owner is not a PlaylistFragment.
     */
    override operator fun invoke(): PlaylistFragment =
        ownerProducer.owner as PlaylistFragment
}

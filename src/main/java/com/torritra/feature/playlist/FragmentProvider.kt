/*
 * Wraps an existing PlaylistFragment as a no-argument function that returns it.
 */
package com.torritra.feature.playlist

class FragmentProvider(
    private val ownerProducer: PlaylistFragment
) : Function0<PlaylistFragment> {
    override operator fun invoke(): PlaylistFragment =
        ownerProducer
}

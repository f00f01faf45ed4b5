/*
 * Tells Hilt to supply DeepLinkControllerImpl wherever DeepLinkController is injected, in the
 * app-wide component.
 */
package com.torritra.core.navigation

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class DeepLinkModule {
    @Binds
    abstract fun deepLinkController(controller: DeepLinkControllerImpl): DeepLinkController
}

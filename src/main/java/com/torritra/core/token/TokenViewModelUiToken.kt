/*
 * Pairs a token with whether its controller is active.
 */
package com.torritra.core.token

import com.torritra.core.model.token.UiToken

internal suspend inline fun uiToken(uiToken: UiToken, isControllerActive: Boolean) = uiToken to isControllerActive

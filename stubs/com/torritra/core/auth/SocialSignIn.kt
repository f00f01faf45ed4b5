// Stand-in for Google's and Facebook's sign-in services, which can't be had here (they need their
// apps and accounts on a device). Signing in gives at once an access token of the provider, which
// the backend stand-in takes as its own user's.
package com.torritra.core.auth

import java.util.UUID

enum class SocialSignIn {
    Google,
    Facebook;

    /** The access token of a sign-in with this provider. */
    fun signIn(): String = name.lowercase() + "-" + UUID.randomUUID()
}

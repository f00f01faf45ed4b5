// Part of the backend stand-in (BackendServer): sign-in by email magic link, a plain stand-in for
// the mail service. A known email gets a code, "sent" as a link that is printed and kept in
// BackendStore.outbox; the code signs in the user of the data file and gives their key.
package com.torritra.backend

import java.util.UUID

fun Routes.authRoutes() {
    post("auth/email/", open = true) { call ->
        val email = call.required("email").toString()
        if (!email.equals(call.store.user.email, ignoreCase = true)) {
            throw HttpError(400, mapOf("detail" to "No account with this email.", "non_field_errors" to listOf("No account with this email.")))
        }
        val code = UUID.randomUUID().toString().take(8)
        call.store.loginCodes[code] = email
        val link = "torritra://login?code=$code"
        call.store.outbox += link
        println("Backend: sign-in link for $email: $link")
        Unit
    }

    post("auth/email/code/", open = true) { call ->
        val code = call.required("code").toString()
        if (call.store.loginCodes.remove(code) == null) {
            val message = "This code is not valid or was used already."
            throw HttpError(400, mapOf("detail" to message, "non_field_errors" to listOf(message)))
        }
        val user = call.store.user
        mapOf(
            "keyIdentifier" to user.username, "token" to user.key, "key" to user.key,
            "is_free" to (user.tier["level"] as? Number ?: 0).toInt().let { it == 0 }, "new_user" to false,
        )
    }
}

// Part of the backend stand-in (BackendServer): sign-in by email magic link, a plain stand-in for
// the mail service. A known email gets a code, "sent" as a link that is printed and kept in
// BackendStore.outbox; the code signs in the user of the data file and gives their key. Sign-up
// keeps the account; its password signs in as the same user.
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
        login(call.store)
    }

    post("auth/login/", open = true) { call ->
        val name = call.required("username").toString()
        call.store.accounts.values.firstOrNull { (it["username"] == name || it["email"] == name) && it["password"] == call.body()["password"] }
            ?: throw HttpError(400, mapOf("non_field_errors" to listOf("Unable to log in with provided credentials.")))
        login(call.store)
    }

    post("auth/register/validate/", open = true) { call ->
        validation(call.store, call.required("username").toString(), call.required("email").toString())
    }

    post("auth/register/", open = true) { call ->
        val account = call.body()
        validation(call.store, account["username"].toString(), account["email"].toString()).takeIf { it.isNotEmpty() }
            ?.let { throw HttpError(400, it) }
        call.store.accounts[account["email"].toString()] = account
        Unit
    }

    // Google's and Facebook's sign-in are stand-ins (stubs/com/torritra/core/auth/SocialSignIn.kt)
    // whose tokens start with the provider's name: such a token signs in as the user.
    for (provider in listOf("google", "facebook")) {
        post("auth/$provider/", open = true) { call ->
            providerToken(call, provider)
            login(call.store)
        }
        post("auth/$provider/register/", open = true) { call ->
            providerToken(call, provider)
            call.store.accounts[call.body()["email"].toString()] = call.body()
            Unit
        }
    }

    post("auth/password/reset/", open = true) { call ->
        val email = call.required("email").toString()
        if (!email.equals(call.store.user.email, ignoreCase = true) && email !in call.store.accounts) {
            throw HttpError(400, mapOf("email" to listOf("No account with this email.")))
        }
        call.store.outbox += "password reset for $email"
        Unit
    }
}

private fun login(store: BackendStore): Map<String, Any?> = store.user.let { user ->
    mapOf(
        "keyIdentifier" to user.username, "token" to user.key, "key" to user.key,
        "is_free" to (user.tier["level"] as? Number ?: 0).toInt().let { it == 0 }, "new_user" to false,
    )
}

private fun providerToken(call: Call, provider: String) {
    if (!call.required("access_token").toString().startsWith("$provider-")) {
        throw HttpError(400, mapOf("detail" to "The $provider token is not valid.", "non_field_errors" to listOf("The $provider token is not valid.")))
    }
}

/** What is wrong with a sign-up's username and email: each field that is taken or malformed, with why. */
private fun validation(store: BackendStore, username: String, email: String): Map<String, Any?> {
    fun taken(field: String, value: String) = value.equals(if (field == "email") store.user.email else store.user.username, ignoreCase = true) ||
        store.accounts.values.any { value.equals(it[field]?.toString(), ignoreCase = true) }
    val usernameError = when {
        username.length < 2 -> "The username must have 2 or more symbols."
        taken("username", username) -> "This username is already taken."
        else -> null
    }
    val emailError = when {
        !email.contains('@') -> "Enter a valid email address."
        taken("email", email) -> "It looks like you already have an account with this email."
        else -> null
    }
    return listOf("username" to usernameError, "email" to emailError).filter { it.second != null }
        .associate { (field, message) -> field to mapOf("message" to listOf(message), "is_valid" to false) }
}

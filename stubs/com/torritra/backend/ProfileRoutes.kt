// Part of the backend stand-in (BackendServer): the user's profile, settings and subscription,
// and the public profiles of other users. The subscription is always the data file's, unpaid.
package com.torritra.backend

fun Routes.profileRoutes() {
    // The account: the tier's level and word limit (none for a paid tier), the cards made so far,
    // and the lessons whose audio was made with a voice.
    get("profile/") { call ->
        val user = call.store.user
        val account = mapOf(
            "level" to user.tier["level"], "wordsUsed" to call.store.cards.size, "wordsLimit" to user.tier["wordsLimit"],
            "ttsGenerationCount" to call.store.lessonVoices.size,
        )
        mapOf("id" to user.id, "username" to user.username, "account" to account) + call.store.profile
    }

    patch("profile/") { call ->
        val body = call.body()
        body.string("active_language")?.let { code ->
            if (call.store.data.languages.none { it.code == code }) throw HttpError(400, mapOf("active_language" to listOf("No language $code.")))
            // A language that the user starts becomes one of theirs.
            call.store.contexts.getOrPut(code) { mutableMapOf("repetitionLingQs" to 25, "emailLotd" to "", "siteLotd" to "") }
        }
        // The settings are a partial update: each review mode's fields join those kept before.
        val settings = merged(call.store.profile["settings"], body["settings"])
        call.store.profile.putAll(body.filterValues { it != null })
        settings?.let { call.store.profile["settings"] = it }
        Unit
    }

    get("profile/settings/") { call -> call.store.settings }

    patch("profile/settings/") { call ->
        call.store.settings.putAll(call.body().filterValues { it != null })
        call.store.settings
    }

    get("profile/referrals/") { call ->
        val referrals = call.store.data.referrals
        mapOf(
            "code" to "${call.store.user.username}-${call.store.user.id}",
            "accepted" to referrals.count { it.accepted }, "pending" to referrals.count { !it.accepted },
            "referrals" to referrals.filter { it.accepted }.map { mapOf("username" to it.username, "image" to it.photo) },
        )
    }

    // The extra cards offer: the server counts what it has granted and answers the total.
    post("profile/lingqs-offer/") { call ->
        val amount = call.body().int("amount") ?: throw HttpError(400, detail("No amount."))
        val total = (call.store.profile["extraLingQs"] as? Int ?: 0) + amount
        call.store.profile["extraLingQs"] = total
        mapOf("lingqs" to total)
    }

    get("profile/subscription/") { call ->
        mapOf("detail" to mapOf("tier" to call.store.user.tier, "isActive" to false, "platform" to null))
    }

    post("profile/devices/") { call ->
        call.store.devices[call.required("token").toString()] = call.body()
        Unit
    }

    get("users/{id}/") { call ->
        val id = call.intParam("id")
        val user = (call.store.data.users + call.store.user).firstOrNull { it.id == id } ?: throw HttpError(404, detail("No user $id."))
        user(user)
    }
}

fun user(user: DataUser): Map<String, Any?> = mapOf(
    "id" to user.id, "first_name" to user.firstName, "last_name" to user.lastName,
    "photo" to user.photo, "username" to user.username, "role" to user.role,
)

/** [update]'s maps merged into [kept]'s, level by level; null when [update] is no map. */
private fun merged(kept: Any?, update: Any?): Map<String, Any?>? {
    if (update !is Map<*, *>) return null
    val result = LinkedHashMap<String, Any?>()
    (kept as? Map<*, *>)?.forEach { (key, value) -> result[key.toString()] = value }
    update.forEach { (key, value) -> result[key.toString()] = merged(result[key.toString()], value) ?: value }
    return result
}

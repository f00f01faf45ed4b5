// Part of the backend stand-in (BackendServer): the user's notifications and the library's notices,
// from the data file, with what the user marked read or saw.
package com.torritra.backend

fun Routes.notificationRoutes() {
    get("{language}/notifications/") { call ->
        val notifications = call.store.data.notifications.filter { it.language == call.language }.sortedBy { it.daysAgo }
        call.paged(notifications) {
            mapOf(
                "pk" to it.id, "language" to it.language, "notificationLanguage" to it.language, "type" to it.type,
                "title" to it.title, "message" to it.message, "isNew" to (it.id !in call.store.readNotifications),
                "timestamp" to call.store.day(-it.daysAgo).toString(),
            )
        }
    }

    post("{language}/notifications/read/") { call ->
        val ofLanguage = call.store.data.notifications.filter { it.language == call.language }.map { it.id }
        if (call.body()["all"] == true) {
            call.store.readNotifications += ofLanguage
        } else {
            val ids = (call.required("ids") as List<*>).map { (it as Number).toInt() }
            if (!ofLanguage.containsAll(ids)) throw HttpError(400, mapOf("ids" to listOf("Not all are notifications of ${call.language}.")))
            call.store.readNotifications += ids
        }
        Unit
    }

    get("{language}/notices/") { call ->
        val today = call.store.today()
        call.store.data.notices.filter {
            it.language == call.language && it.id !in call.store.seenNotices && today in call.store.day(it.startDay)..call.store.day(it.endDay)
        }.map {
            mapOf(
                "id" to it.id, "title" to it.title, "noticeType" to it.noticeType,
                "startDate" to call.store.day(it.startDay).toString(), "endDate" to call.store.day(it.endDay).toString(),
            )
        }
    }

    post("{language}/notices/seen/") { call ->
        call.store.seenNotices += (call.required("notices") as List<*>).map { (it as Number).toInt() }
        Unit
    }
}

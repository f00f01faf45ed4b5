package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton

/** The user's playlists of lessons, and the lessons' audio downloaded for playing. */
@Singleton
class PlaylistRepository @Inject constructor(
    private val api: ApiService,
    private val lessonDao: LessonDao,
) {
    /** Adds the lesson to the language's default playlist, the favourites. */
    suspend fun addLessonToFavorites(lessonId: Int, language: String) {
        val favorites = api.playlists(language).first { it.isDefault }
        api.addToPlaylist(language, favorites.pk, mapOf("lessonId" to lessonId)).orThrow()
    }

    /** Takes the lesson out of the playlist whose pk is [playlistId] (issue 10). */
    suspend fun removeFromPlaylist(lessonId: Int, language: String, playlistId: String) {
        api.removeFromPlaylist(language, playlistId.toInt(), lessonId).orThrow()
    }

    suspend fun updateDownloadStatus(language: String, lessonId: Int, isDownloaded: Boolean, progress: Int) =
        lessonDao.upsertDownload(LessonDownloadEntity(language, lessonId, isDownloaded, progress))

    /** How far the lesson's audio is downloaded; null when it never was. */
    suspend fun getLessonProgress(lessonId: Int, language: String): LessonDownloadEntity? =
        lessonDao.getDownload(lessonId, language)
}

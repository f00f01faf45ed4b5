package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.dao.PlaylistDao
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.database.entity.PlaylistEntity
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.network.ApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** The user's playlists of lessons, and the lessons' audio downloaded for playing. */
@Singleton
class PlaylistRepository @Inject constructor(
    private val api: ApiService,
    private val lessonDao: LessonDao,
    private val playlistDao: PlaylistDao,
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

    // The playlists screen (issue 18): the language's playlists, kept in the playlists table as the
    // server lists them, and their lessons.

    /** The language's playlists in the server's order, the default one first. */
    fun observePlaylists(language: String): Flow<List<Playlist>?> = playlistDao.getPlaylistsByLanguageFlow(language)

    fun observeDefaultPlaylist(language: String): Flow<Playlist?> =
        observePlaylists(language).map { playlists -> playlists?.firstOrNull { it.isDefault } }

    suspend fun getPlaylist(playlistId: Int, language: String): Playlist? =
        playlistDao.getPlaylistFlow(language, playlistId).first()

    /** The playlist of [language] named [name], if there is one. */
    suspend fun findPlaylist(language: String, name: String): PlaylistEntity? =
        playlistDao.findPlaylistBySlugAsync(TextNormalizer.normalize(language, name.trim()))

    /** Takes the server's playlists of [language] into the table, and drops those it no longer has. */
    suspend fun updatePlaylists(language: String) {
        val folders = api.playlists(language)
        val entities = folders.mapIndexed { index, folder ->
            PlaylistEntity(TextNormalizer.normalize(language, folder.title), language, folder.title, folder.pk, folder.isDefault, folder.isFeatured, index)
        }
        playlistDao.insertPlaylistEntities(ArrayList(entities))
        playlistDao.deletePlaylistsNotIn(language, ArrayList(entities.map { it.pk }))
    }

    /** Creates the playlist on the server, linked to the course when one is given. */
    suspend fun createPlaylist(language: String, name: String, courseId: Int?, courseTitle: String?) {
        val link = if (courseId != null) mapOf("courseId" to courseId.toString(), "courseTitle" to courseTitle.orEmpty()) else emptyMap()
        api.createPlaylist(language, mapOf("title" to name) + link)
        updatePlaylists(language)
    }

    /** Renames the playlist named [oldName] to the name that the stored key [nameWithLanguage] holds. */
    suspend fun updatePlaylist(language: String, nameWithLanguage: String, oldName: String) {
        val playlist = findPlaylist(language, oldName) ?: return
        api.renamePlaylist(language, playlist.pk, mapOf("title" to nameWithLanguage.removePrefix(TextNormalizer.normalize(language, ""))))
        updatePlaylists(language)
    }

    suspend fun deletePlaylist(language: String, playlistId: Int) {
        api.deletePlaylist(language, playlistId).orThrow()
        updatePlaylists(language)
    }

    suspend fun addLesson(playlistId: Int, lessonId: Int, language: String) {
        api.addToPlaylist(language, playlistId, mapOf("lessonId" to lessonId)).orThrow()
    }

    /** The playlist's lessons, in the order they were added. */
    suspend fun playlistLessons(language: String, playlistId: Int): List<LibraryItem> =
        api.playlistLessons(language, playlistId, 1, 100).results.orEmpty()

    // Lesson complete (issue 36)

    /** The lesson as it stands in each of the user's playlists of [language] that hold it (its collection, the playlist's title). */
    fun lessonsInPlaylist(language: String, lessonId: Int): Flow<List<LessonReference>> = flow {
        emit(api.playlists(language).filter { folder -> playlistLessons(language, folder.pk).any { it.id == lessonId } }
            .map { LessonReference(id = lessonId, collectionTitle = it.title, status = null, title = null, image = null) })
    }
}

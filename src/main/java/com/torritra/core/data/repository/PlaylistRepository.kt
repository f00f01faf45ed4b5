package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.dao.PlaylistDao
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.database.entity.PlaylistEntity
import com.torritra.core.database.entity.PlaylistItemEntity
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import dto.LessonDto
import model.UnitDto
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.network.ApiService
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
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
        updateLessons(favorites.pk, language, "1")
    }

    /** Takes the lesson out of the playlist whose pk is [playlistId]. */
    suspend fun removeFromPlaylist(lessonId: Int, language: String, playlistId: String) {
        api.removeFromPlaylist(language, playlistId.toInt(), lessonId).orThrow()
        updateLessons(playlistId.toInt(), language, "1")
    }

    suspend fun updateDownloadStatus(language: String, lessonId: Int, isDownloaded: Boolean, progress: Int) =
        lessonDao.upsertDownload(LessonDownloadEntity(language, lessonId, isDownloaded, progress))

    /** How far the lesson's audio is downloaded; null when it never was. */
    suspend fun getLessonProgress(lessonId: Int, language: String): LessonDownloadEntity? =
        lessonDao.getDownload(lessonId, language)

    // The playlists screen: the language's playlists, kept in the playlists table as the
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
        entities.forEach { updateLessons(it.pk, language, "1") }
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
        updateLessons(playlistId, language, "1")
    }

    /** The playlist's lessons, in the order they were added. */
    suspend fun playlistLessons(language: String, playlistId: Int): List<LessonDto> =
        api.playlistLessons(language, playlistId, 1, 100).results.orEmpty()

    // The playlists tab's pieces: the playlist chosen last, the courses put whole into a
    // playlist, which playlists hold a lesson (the playlists' item rows), the downloads, and the
    // settings that change the tab's rows.

    @Inject lateinit var profileStore: ProfileStore
    @Inject lateinit var utilStore: UtilStore
    @Inject lateinit var preferenceStore: PreferenceStore

    /** The lessons of the courses in playlists, by course, as [updateCourseWithLessons] fetched them. */
    val courseLessons = MutableStateFlow<Map<Int, List<LessonDto>>>(emptyMap())

    /** The playlist chosen last in the active language (null: none, or it is gone), and each change of it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observePlaylist(): Flow<Playlist?> =
        combine(profileStore.profile(), utilStore.selectedPlaylists()) { profile, selected -> profile.language to selected[profile.language] }
            .distinctUntilChanged()
            .flatMapLatest { (language, pk) -> pk?.toIntOrNull()?.let { playlistDao.getPlaylistFlow(language, it) } ?: flowOf(null) }

    /** Keeps [playlist] as the one chosen in its language. */
    suspend fun selectPlaylist(playlist: Playlist) {
        val selected = utilStore.selectedPlaylists().first().mapNotNull { (language, pk) -> pk?.let { language to it } }.toMap()
        utilStore.saveSelectedPlaylists(selected + (playlist.language to playlist.pk.toString()))
    }

    /** The seconds that each lesson's audio was played to, which the tab's rows show. */
    fun observeListOptions(): Flow<Map<Int, Int>> = utilStore.observeTrackSeconds()

    /** Whether the user turned the playlist's downloads off. */
    fun observePlaylistSettings(): Flow<Boolean> = preferenceStore.disableDownloadsFlow()

    /** The lessons' audio downloads in [language]. */
    suspend fun getLessonDownloads(language: String): List<LessonDownloadEntity> = lessonDao.getDownloads(language)

    fun observeDownloads(language: String): Flow<List<LessonDownloadEntity>> = lessonDao.observeLanguageDownloads(language)

    /** The courses put whole into the playlist. */
    suspend fun playlistUnits(language: String, playlistId: Int): List<UnitDto> = api.playlistCourses(language, playlistId)

    /** Puts the whole course into the playlist ([sectionId] and [username] name the user's part of it, which is all of it here). */
    suspend fun addCourse(playlistId: Int, sectionId: Int, username: String?, courseId: String, language: String) {
        api.addCourseToPlaylist(language, playlistId, mapOf("courseId" to courseId.toInt())).orThrow()
    }

    /** Fetches the course's lessons into [courseLessons]. */
    suspend fun updateCourseWithLessons(courseId: Int, language: String) {
        val lessons = api.courseLessonList(language, courseId, 1, 200).results.orEmpty()
        courseLessons.update { it + (courseId to lessons) }
    }

    /** Keeps the ids of the playlist's lessons of [page] (pages of 100) as its item rows. */
    suspend fun updateLessons(playlistId: Int, language: String, page: String) {
        val playlist = playlistDao.getPlaylistByIdAndLanguage(playlistId, language) ?: return
        val ids = api.playlistLessons(language, playlistId, page.toInt(), 100).results.orEmpty().map { it.id }
        if (page == "1") playlistDao.clearPlaylistItems(playlistId, language)
        playlistDao.insertPlaylistItemList(ids.map { PlaylistItemEntity(it, playlistId, language, playlist.nameWithLanguage) })
    }

    /** The playlists of the active language whose item rows hold the lesson ([username]: the signed-in user's). */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeLessonPlaylists(username: String?, lessonId: Int): Flow<List<Playlist>> =
        flow { emit(profileStore.activeLanguage()) }.flatMapLatest { playlistDao.getLessonPlaylistsFlow(it, lessonId) }
    // Lesson complete

    /** The lesson as it stands in each of the user's playlists of [language] that hold it (its collection, the playlist's title). */
    fun lessonsInPlaylist(language: String, lessonId: Int): Flow<List<LessonReference>> = flow {
        emit(api.playlists(language).filter { folder -> playlistLessons(language, folder.pk).any { it.id == lessonId } }
            .map { LessonReference(id = lessonId, collectionTitle = it.title, status = null, title = null, image = null) })
    }
}

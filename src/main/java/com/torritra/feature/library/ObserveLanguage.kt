/*
 * Resets the library view model whenever the selected language pair changes. It clears the caches
 * and shelf state, cancels the jobs tracked by jobManager and shows loading. After a short pause
 * it starts keyed jobs that observe shelves and fetch streaks, goals, notices, blacklists and
 * topics for the new language.
 */
package com.torritra.feature.library

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import launcher.JobLauncher

internal suspend fun LibraryViewModel.observeLanguage() {
  // collectLatest cancels this block if a new pair arrives, so a quick switch abandons the delay
  // and any launches not yet made.
  languageUpdates.collectLatest { (language, learningLanguage) ->
    itemCache.clear()
    pageCache.clear()
    shelfSet.clear()
    sectionCache.clear()
    // observeShelvesFilter loads only this many shelves, so each new language starts by loading
    // three.
    visibleShelfCount.update { 3 }
    isFirstLoad.update { true }
    shelfTabs.clear()
    // Stop every job started for the previous language
    jobManager.jobs.values.forEach { range -> range.cancel() }
    updateViewState()
    loadingStatus.value = DataResource.Status.LOADING
    delay(500)
    JobLauncher.launchJob(
      viewModelScope,
      jobManager,
      dispatcher,
      language + "_shelves",
    ) { observeShelves(language, learningLanguage) }
    // This job is launched outside jobManager, so the cancel loop on a later language change does
    // not reach it.
    viewModelScope.launch {
      networkUpdateShelves()
    }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "streak") { getStreak() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "goals") { getGoals() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "language streak") { getLanguageStreak() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "notices") { getNotices() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "getBlacklistedCourses") { getBlacklistedCourses() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "getBlacklistedSources") { getBlacklistedSources() }

    loadLanguageData()

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "update notices") { updateNotices() }

    JobLauncher.launchJob(viewModelScope, jobManager, ioDispatcher, "update topics") { updateTopics() }
  }
}

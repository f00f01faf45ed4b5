package com.torritra.feature.dictionary

import com.torritra.core.session.UserSessionViewModelDelegate
import javax.inject.Inject

/** The language whose dictionaries a page shows: the one that the user learns now. */
class LanguageProvider @Inject constructor(private val session: UserSessionViewModelDelegate) {
    val languageCode: String get() = session.currentLanguageCode
}

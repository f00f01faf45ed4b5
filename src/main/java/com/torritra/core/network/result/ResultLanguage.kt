package com.torritra.core.network.result

import com.torritra.core.model.language.Language

/**
 * The server sends a language in the form of the Language model.
 */
typealias ResultLanguage = Language

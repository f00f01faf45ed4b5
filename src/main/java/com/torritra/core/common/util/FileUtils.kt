package com.torritra.core.common.util

import java.io.File

/** The app's files as the screens call them from Java-style code. */
object FileUtils {
    /** The files in [directory]; null when it isn't a directory that can be read. */
    fun listFiles(directory: File): Array<File>? = directory.listFiles()
}

package navargs

/** The reader's arguments (its lesson and course), as the navigation graph gives them. */
typealias ReaderArgs = com.torritra.feature.reader.ReaderFragmentArgs

/*
 * Compares two non-null strings in lexicographic order using String.compareTo.
 */
package com.torritra.core.token

internal object StringComparator : Comparator<String> {
    override fun compare(p0: String?, p1: String?): Int {
        return p0!!.compareTo(p1!!)
    }
}

/*
 * Defines two plain constants, Reader and Playlist; this Playlist is a different value from
 * PlayingFrom.Playlist and never equals it.
 */
package com.torritra.core.player

enum class PlayingSource { Reader, Playlist }

package com.torritra.feature.reader

/** What the reader's player is asked to do: play or pause from its controls, back to the start, five seconds back, and the audio's own start and pause that follow. */
enum class PlayerAction { Play, Pause, Replay, Rewind, PausePlayback, StartPlayback }

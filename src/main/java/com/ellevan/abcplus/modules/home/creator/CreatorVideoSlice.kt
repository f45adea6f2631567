package com.ellevan.abcplus.modules.home.creator

/** A slice of a source video with its start, end and speed. */
data class CreatorVideoSlice(
    val source: String,
    val start: Double,
    val end: Double,
    val speed: Double
)

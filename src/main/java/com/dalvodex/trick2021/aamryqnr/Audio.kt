/*
 * Immutable holder for an audio entry's name, duration, size and path, all strings assigned once
 * in init.
 */
package com.dalvodex.trick2021.aamryqnr

class Audio(name: String, duration: String, size: String, path: String) {
    val size: String
    val duration: String
    val path: String
    val name: String

    init {
        this.name = name
        this.duration = duration
        this.size = size
        this.path = path
    }
}

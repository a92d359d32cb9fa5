package com.dalvodex.trick2021.models

/**
 * A recording file; status 1 marks the recording chosen for the call, 0 any other.
 */
class AudioItem(val path: String?, val status: Int?)

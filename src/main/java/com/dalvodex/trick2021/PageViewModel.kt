/*
 * Holds a section index and exposes greeting text derived from it, recomputed whenever the index
 * changes.
 */
package com.dalvodex.trick2021

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {

    private val _index = MutableLiveData<Int>()
    val text: LiveData<String> = Transformations.map(_index) {
        "Hello world from section: $it"
    }

    fun setIndex(index: Int) {
        // Must run on the main thread; index 3 yields "Hello world from section: 3".
        _index.value = index
    }
}

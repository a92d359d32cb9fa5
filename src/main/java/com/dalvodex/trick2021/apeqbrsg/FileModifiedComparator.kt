/*
 * Sorts files by last-modified time, oldest first; any element that is not a File makes the cast
 * throw.
 */
package com.dalvodex.trick2021.apeqbrsg

import java.io.File
import java.util.Comparator

class FileModifiedComparator<T> : Comparator<T> {
    override fun compare(file1: T, file2: T): Int {
        return compareValues((file1 as File).lastModified(), (file2 as File).lastModified())
    }
}

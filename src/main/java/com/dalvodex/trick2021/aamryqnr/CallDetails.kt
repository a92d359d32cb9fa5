/*
 * Immutable call entry with numeric id and device, plus name, number, date, image and audio path
 * as strings assigned once in init.
 */
package com.dalvodex.trick2021.aamryqnr

class CallDetails(id: Int, name: String, number: String, date: String, device: Int, image: String, audioPath: String) {
    val id: Int
    val name: String
    val number: String
    val date: String
    val device: Int
    val audioPath: String
    val image: String

    init {
        this.id = id
        this.name = name
        this.number = number
        this.date = date
        this.device = device
        this.image = image
        this.audioPath = audioPath
    }
}

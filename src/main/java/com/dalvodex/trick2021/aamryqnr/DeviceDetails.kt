/*
 * Immutable device entry holding an id, an Int image and a display name.
 */
package com.dalvodex.trick2021.aamryqnr

class DeviceDetails(id: Int, image: Int, name: String) {
    val id: Int
    val name: String
    val image: Int

    init {
        this.id = id
        this.name = name
        this.image = image
    }
}

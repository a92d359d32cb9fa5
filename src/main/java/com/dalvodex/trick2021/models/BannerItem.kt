package com.dalvodex.trick2021.models

/**
 * A preset character: its name and an android.resource URI string of its image.
 */
class BannerItem(val name: String, val image: String)

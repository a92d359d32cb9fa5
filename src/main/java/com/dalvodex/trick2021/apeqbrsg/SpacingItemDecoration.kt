/*
 * Converts the dp spacing to pixels once, at construction, and gives every item the same offsets.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts left, top, right and bottom spacing, given in dp, around every item.
 */
class SpacingItemDecoration(context: Context, left: Int, top: Int, right: Int, bottom: Int) :
    RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    /**
     * Each side is scaled by the screen density and truncated, so 5 dp at density 1.5 gives 7 px,
     * not 8.
     */
    private val spacing = Rect((left * density).toInt(), (top * density).toInt(), (right * density).toInt(), (bottom * density).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing)
    }
}
